// Stand-in for the ad server (an outside service, not rebuilt): a small HTTPS server on 127.0.0.1 that answers the
// ad SDK's banner requests for the content units it is given with an ad built from the request, serves the ad's
// image (a plain placeholder) and takes the tracking requests. Any other content unit gets the no-ad answer (an
// empty text/html page). start() points the SDK's ad host at it and lets this process trust its certificate.
package adserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import com.velrolia.sdk_core.TrackingEventType
import com.velrolia.sdk_core.internal.entities.PlacementType
import com.velrolia.sdk_core.internal.network.UrlBuilder
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import javax.net.ssl.HttpsURLConnection
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import kotlinx.serialization.json.addJsonObject
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

class LocalAdServer(private val contentUnits: Set<String>, private val log: (String) -> Unit = ::println) {
    private val certificate = HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build()
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Every request received, as path?query. */
    val requests = CopyOnWriteArrayList<String>()
    val base: String get() = "https://127.0.0.1:${server.address.port}"

    fun start(): LocalAdServer {
        server.httpsConfigurator = HttpsConfigurator(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext())
        server.createContext("/") { exchange -> try { answer(exchange) } finally { exchange.close() } }
        server.start()
        val trusted = HandshakeCertificates.Builder().addPlatformTrustedCertificates()
            .addTrustedCertificate(certificate.certificate).build()
        HttpsURLConnection.setDefaultSSLSocketFactory(trusted.sslSocketFactory())
        System.setProperty(UrlBuilder.AD_HOST_PROPERTY, "127.0.0.1:${server.address.port}")
        log("ad server: listening on $base for content units $contentUnits")
        return this
    }

    fun stop() {
        System.clearProperty(UrlBuilder.AD_HOST_PROPERTY)
        server.stop(0)
    }

    private fun answer(exchange: HttpExchange) {
        val uri = exchange.requestURI
        requests += uri.toString()
        log("ad server: ${exchange.requestMethod} $uri")
        val query = uri.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        when {
            uri.path.endsWith("/banner") && query["sid"] in contentUnits ->
                send(exchange, "application/json", ad(uri.path.split("/")[1], query).toByteArray())
            uri.path.endsWith("/banner") -> send(exchange, "text/html", ByteArray(0))
            uri.path == "/ad.png" -> send(exchange, "image/png", image)
            else -> send(exchange, "text/plain", ByteArray(0))
        }
    }

    private fun send(exchange: HttpExchange, contentType: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.write(body)
    }

    /** An ad of the first type the request asks for, for its content unit, with its image and trackers on this server. */
    private fun ad(networkId: String, query: Map<String, String>): String {
        val contentUnit = query.getValue("sid")
        val click = "$base/click?sid=$contentUnit"
        return buildJsonObject {
            put("ad_type", query["prf[_sdk_adtype]"].orEmpty().substringBefore(","))
            put("banner_id", "1")
            put("campaign_id", "1")
            put("click_url", click)
            put("contentunit_id", contentUnit)
            put("height", 250)
            put("width", 300)
            put("log_id", requests.size.toString())
            put("network_id", networkId.toIntOrNull() ?: 0)
            put("placement_type", PlacementType.INLINE.value)
            putJsonObject("webviewConfig") { put("hardwareAccelerated", true) }
            putJsonObject("options") {}
            putJsonArray("files") {
                addJsonObject {
                    put("url", "$base/ad.png")
                    put("name", "banner")
                    putJsonObject("options") { put("click_url", click) }
                }
            }
            putJsonObject("body") {
                putJsonArray("eventtrackers") {
                    TrackingEventType.entries.forEach { type ->
                        addJsonObject {
                            put("event", type.value)
                            put("method", 1)
                            put("url", "$base/track?event=${type.value}&sid=$contentUnit")
                        }
                    }
                }
                putJsonObject("link") { put("url", click) }
                put("privacy", "$base/privacy")
                putJsonObject("ext") { putJsonObject("adData") { put("contentunit", contentUnit) } }
            }
        }.toString()
    }

    private companion object {
        /** The placeholder creative: a plain orange 300x250 image. */
        val image: ByteArray = ByteArrayOutputStream().also { out ->
            val picture = BufferedImage(300, 250, BufferedImage.TYPE_INT_RGB)
            picture.createGraphics().apply { color = Color(255, 140, 0); fillRect(0, 0, 300, 250); dispose() }
            ImageIO.write(picture, "png", out)
        }.toByteArray()
    }
}

// STAND-IN for the player's configuration server (the maker's, not reachable from here): a small HTTP server on
// 127.0.0.1 over a folder. GET /native/config/<configId>.json answers <folder>/config/<configId>.json the way the
// player's fetcher expects it, as Base64 text of the XXTEA-encrypted JSON under the key string that the fetcher
// passes; GET /media/<name> answers <folder>/media/<name> as it is. useForPlayerConfig points the fetcher's
// placeholder host at this server through the system property oasis.configBaseUrl.
package localserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import org.xxtea.XXTEA

class ConfigServer(private val root: File) : Closeable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange -> exchange.use { answer(it) } }
        start()
    }

    /** http://127.0.0.1:PORT/ */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    fun useForPlayerConfig() {
        System.setProperty(BASE_URL_PROPERTY, "${baseUrl}native/config/")
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val config = Regex("/native/config/([\\w.-]+)\\.json").matchEntire(path)?.let { File(root, "config/${it.groupValues[1]}.json") }
        val media = Regex("/media/([\\w.-]+)").matchEntire(path)?.let { File(root, "media/${it.groupValues[1]}") }
        val body = when {
            config != null && config.isFile -> XXTEA.encryptToBase64String(config.readText(), FETCHER_KEY).toByteArray()
            media != null && media.isFile -> media.readBytes()
            else -> null
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        exchange.responseHeaders.add("Content-Type", if (config != null) "text/plain" else "application/octet-stream")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    override fun close() = server.stop(0)

    companion object {
        const val BASE_URL_PROPERTY = "oasis.configBaseUrl"
        /** The key string that OasisConfigurationFetcher decrypts with. */
        const val FETCHER_KEY = "<XXTEA_KEY_PLACEHOLDER>"
    }
}

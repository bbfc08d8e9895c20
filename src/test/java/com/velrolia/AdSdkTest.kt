/*
 * Tests the ad SDK's path from an HTTP response to a rendered ad. AdResponseHandler checks the
 * status and the content type before it decodes JSON. AdLoader turns wrong placements and failures
 * into error codes. UrlBuilder merges global parameters into the request URL. AdState picks a
 * renderer from the decoded ad. Before each test, configure() installs a fresh AdService around
 * FakeClient, so the ads and events the tests trigger reach the fake instead of the network. Ads
 * come from the JSON template in response(). AdState maps states on the main looper, so the tests
 * pump that looper with waitFor before they assert.
 */
package com.velrolia

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import com.velrolia.sdk_core.AdError
import com.velrolia.sdk_core.AdException
import com.velrolia.sdk_core.AdService
import com.velrolia.sdk_core.Advertisement
import com.velrolia.sdk_core.ErrorCode
import com.velrolia.sdk_core.EventHandler
import com.velrolia.sdk_core.TagRequest
import com.velrolia.sdk_core.TrackingEventType
import com.velrolia.sdk_core.cache.DriveCache
import com.velrolia.sdk_core.internal.HttpClientInterface
import com.velrolia.sdk_core.internal.entities.AdRequestGlobalParameters
import com.velrolia.sdk_core.internal.entities.AdvertisementParameters
import com.velrolia.sdk_core.internal.entities.DSA
import com.velrolia.sdk_core.internal.entities.ExternalUID
import com.velrolia.sdk_core.internal.entities.GDPR
import com.velrolia.sdk_core.internal.entities.GlobalParameters
import com.velrolia.sdk_core.internal.entities.TrackRequest
import com.velrolia.sdk_core.internal.entities.TrackingGlobalParameters
import com.velrolia.sdk_core.internal.entities.UserId
import com.velrolia.sdk_core.internal.model.AdMetaData
import com.velrolia.sdk_core.internal.model.FullResultData
import com.velrolia.sdk_core.internal.network.AdLoader
import com.velrolia.sdk_core.internal.network.AdResponseHandler
import com.velrolia.sdk_core.internal.network.UrlBuilder
import com.velrolia.sdk_presentation_compose.AdState
import com.velrolia.sdk_presentation_compose.render.image.ImageAdRenderer
import com.velrolia.sdk_presentation_compose.render.interstitial.InterstitialAdRenderer
import com.velrolia.sdk_presentation_compose.render.interstitial.InterstitialCloseButtonAdRenderer
import com.velrolia.sdk_presentation_compose.render.webview.WebViewAdRenderer
import java.io.IOException
import java.net.URL
import java.net.UnknownHostException
import java.security.cert.Certificate
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdSdkTest {
    /**
     * Unknown keys are skipped so that bodies with fields the models do not declare still decode.
     * The same instance feeds AdResponseHandler and result(), so both decode alike.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Replaced in configure() before each test, so answers and recorded events never carry over
     * from one test to the next.
     */
    private lateinit var client: FakeClient

    @Before
    fun configure() {
        client = FakeClient()
        DriveCache.init()
        // The service is installed globally around this test's client. The impression test relies
        // on Advertisement objects created later sending their event requests through it.
        AdService.configure(AdService(RuntimeEnvironment.getApplication(), client, EventHandler(), CoroutineScope(Dispatchers.IO)))
    }

    @Test
    fun theResponseIsCheckedBeforeItIsDecoded() {
        // The accepted case: a 200 with a JSON content type yields the decoded ad type and content
        // unit id, and keeps the raw body as jsonString.
        val handler = AdResponseHandler(json)
        val body = response()
        val accepted = handler.handleResponse(Connection(200, "application/json", body))
        assertEquals(listOf("nativeimg", "4711", body), listOf(accepted.adResponse.adType, accepted.adResponse.contentUnitId, accepted.jsonString))
        // A 302 carrying text/json is still decoded, so that status and that JSON media type both
        // pass the check.
        assertEquals("nativeimg", handler.handleResponse(Connection(302, "text/json", body)).adResponse.adType)
        // Returns the AdError of the thrown AdException, or null when handling succeeds, so each
        // failure case compares a single code.
        fun error(connection: Connection) = try {
            handler.handleResponse(connection); null
        } catch (e: AdException) {
            e.adError
        }
        // Parameters after the media type, such as a charset, do not fail the content-type check.
        assertEquals("nativeimg", handler.handleResponse(Connection(200, "application/json; charset=utf-8", body)).adResponse.adType)
        // XML with status 200 is rejected as INVALID_CONTENT_TYPE. HTML or an empty type with an
        // empty body instead reads as BANNER_NOT_FOUND.
        assertEquals(AdError.INVALID_CONTENT_TYPE, error(Connection(200, "application/xml", body)))
        assertEquals(AdError.BANNER_NOT_FOUND, error(Connection(200, "text/html", "")))
        assertEquals(AdError.BANNER_NOT_FOUND, error(Connection(200, "", "")))
        // The status class decides the code: 404 gives CLIENT_ISSUE, 503 gives SERVER_ISSUE and
        // 100 gives UNKNOWN_STATUS_CODE.
        assertEquals(AdError.CLIENT_ISSUE, error(Connection(404, "text/html", "")))
        assertEquals(AdError.SERVER_ISSUE, error(Connection(503, "text/html", "")))
        assertEquals(AdError.UNKNOWN_STATUS_CODE, error(Connection(100, "text/html", "")))
        // A JSON type with an empty body fails in decoding. Renaming log_id also fails:
        // ignoreUnknownKeys skips the renamed key, but the model still needs log_id.
        assertEquals(AdError.DECODING, error(Connection(200, "application/json", "")))
        assertEquals(AdError.DECODING, error(Connection(200, "application/json", body.replace("\"log_id\"", "\"logid\""))))
    }

    @Test
    fun theLoaderTakesOnlyTheAskedPlacementAndMapsFailuresToErrorCodes() {
        // Counts calls of the success callback, which must run only for a delivered ad.
        var delivered = 0
        // Installs the answer on the fake client, then runs a fresh AdLoader to completion on this
        // thread.
        fun load(answer: () -> FullResultData): Advertisement.State {
            client.answer = answer
            return runBlocking { AdLoader(client, parameters()).loadAdvertisement { delivered++ } }
        }
        // The default inline nativeimg ad succeeds and calls the callback exactly once.
        assertTrue(load { result(response()) } is Advertisement.State.Success)
        assertEquals(1, delivered)
        // The same ad with placement_type interstitial instead of inline is refused with
        // WRONG_PLACEMENT_TYPE.
        assertEquals(AdError.WRONG_PLACEMENT_TYPE, errorOf(load { result(response(placement = "interstitial")) }))
        // UnknownHostException maps to UNKNOWN_HOST. An AdException keeps its own code. Any other
        // IOException falls back to DEFAULT.
        assertEquals(AdError.UNKNOWN_HOST, errorOf(load { throw UnknownHostException("adsdk.adhost.example") }))
        assertEquals(AdError.SERVER_ISSUE, errorOf(load { throw AdException(AdError.SERVER_ISSUE) }))
        assertEquals(AdError.DEFAULT, errorOf(load { throw IOException("reset") }))
        // None of the failure cases calls the success callback, so the count stays at 1.
        assertEquals(1, delivered)
    }

    @Test
    fun theRendererIsChosenByAdTypeOrForCustomNativeByAdName() {
        // Builds a loaded AdState from the template with the given ad_type and ad_name, skipping
        // the network.
        fun stateFor(type: String, name: String = "") = loadedState(response(type = type, name = name))
        assertTrue(stateFor("nativeimg").adRenderer is ImageAdRenderer)
        assertTrue(stateFor("generic").adRenderer is WebViewAdRenderer)
        assertTrue(stateFor("interstitial").adRenderer is InterstitialAdRenderer)
        // For customnative, ad_name chooses the renderer: interstitial_close gives the
        // close-button interstitial.
        assertTrue(stateFor("customnative", "interstitial_close").adRenderer is InterstitialCloseButtonAdRenderer)
        // A field the response model does not declare is skipped, as by the other renderers.
        assertTrue(loadedState(response(type = "customnative", name = "interstitial_close").replace("\"log_id\"", "\"extra\":1,\"log_id\"")).adRenderer is InterstitialCloseButtonAdRenderer)
        // A customnative name with no renderer leaves adRenderer null and puts AdState into an
        // UNKNOWN_RENDERER error.
        val unknown = stateFor("customnative", "nativeimg_video")
        assertEquals(null, unknown.adRenderer)
        assertEquals(AdError.UNKNOWN_RENDERER, (unknown.state as AdState.State.Error).adException.adError)
    }

    @Test
    fun failuresEndInErrorStates() {
        // An ad that is already in the Error state reaches AdState with its exception unchanged.
        val ad = Advertisement(parameters()).apply { setState(Advertisement.State.Error(AdException(AdError.TIMED_OUT))) }
        val failed = AdState(ad).also { state -> waitFor { state.state is AdState.State.Error } }
        assertEquals(AdError.TIMED_OUT, (failed.state as AdState.State.Error).adException.adError)
        // The image ad, whose bitmap the fake client never delivers, is expected to end in a
        // DECODING error.
        val image = loadedState(response())
        waitFor { image.state is AdState.State.Error }
        assertEquals(AdError.DECODING, (image.state as AdState.State.Error).adException.adError)
        // The web view ad is expected to end in a DECODING error as well.
        val page = loadedState(response(type = "generic"))
        waitFor { page.state is AdState.State.Error }
        assertEquals(AdError.DECODING, (page.state as AdState.State.Error).adException.adError)
    }

    @Test
    fun globalParametersGoIntoTheAdRequestUnlessTheRequestSetsItsOwn() {
        // App-wide values. The URL builder adds them to every ad request unless the request's own
        // parameters replace them.
        val global = AdRequestGlobalParameters().apply {
            gdpr = GDPR("CONSENT", true)
            externalUID = ExternalUID("user-1", false)
            isOptOutEnabled = false
            userIds = listOf(UserId(UserId.Type("netid"), "n-1"))
            dsa = DSA(DSA.Required.REQUIRED, DSA.PubRender.WILL_NOT_RENDER, DSA.DataToPubs.SEND)
            isSHBEnabled = true
        }
        // The second argument becomes the first path segment, so "7" gives the path /7/banner.
        val plain = Uri.parse(UrlBuilder.buildUrl(parameters(profiles = hashMapOf("devicetype" to "phone")), "7", global))
        assertEquals("/7/banner", plain.path)
        // sid comes from the content unit id. prf[_sdk_adtype] lists the requested nativeimg and
        // interstitial with customnative added between them. Profile entries appear as prf[key].
        assertEquals("4711", plain.getQueryParameter("sid"))
        assertEquals("nativeimg,customnative,interstitial", plain.getQueryParameter("prf[_sdk_adtype]"))
        assertEquals("interstitial", plain.getQueryParameter("prf[_sdk_customnative_adrenderer]"))
        assertEquals("phone", plain.getQueryParameter("prf[devicetype]"))
        // Booleans go out as 1 or 0: consent given gives gdpr=1, a non-stable uid gives
        // uid_stable=0 and disabled opt-out gives optout=0. User ids appear as userid[type].
        assertEquals("CONSENT", plain.getQueryParameter("gdpr_consent"))
        assertEquals("1", plain.getQueryParameter("gdpr"))
        assertEquals("user-1", plain.getQueryParameter("external_uid"))
        assertEquals("0", plain.getQueryParameter("uid_stable"))
        assertEquals("0", plain.getQueryParameter("optout"))
        assertEquals("n-1", plain.getQueryParameter("userid[netid]"))
        // From the global values, shb true gives 1, and REQUIRED, WILL_NOT_RENDER and SEND give 2,
        // 0 and 2.
        assertEquals(listOf("1", "2", "0", "2"), listOf("shb", "dsarequired", "dsapubrender", "dsadatatopubs").map { plain.getQueryParameter(it) })
        // The request's own shb=false and DSA replace the global ones: 0, then SUPPORTED 1,
        // WILL_RENDER 2 and OPTIONAL 1.
        val own = Uri.parse(UrlBuilder.buildUrl(parameters(shb = false, dsa = DSA(DSA.Required.SUPPORTED, DSA.PubRender.WILL_RENDER, DSA.DataToPubs.OPTIONAL)), "7", global))
        assertEquals(listOf("0", "1", "2", "1"), listOf("shb", "dsarequired", "dsapubrender", "dsadatatopubs").map { own.getQueryParameter(it) })
        // With no global parameters and no profiles, only these four parameters are left in the
        // query.
        val none = Uri.parse(UrlBuilder.buildUrl(parameters(), "7", null))
        assertEquals(setOf("sid", "wpt", "prf[_sdk_adtype]", "prf[_sdk_customnative_adrenderer]"), none.queryParameterNames)
    }

    @Test
    fun eachImpressionTrackerIsRequestedOnceWhenTheAdArrives() {
        // The template holds two trackers with event 1, one with event 2 and one with event 3.
        client.answer = { result(response()) }
        val ad = Advertisement(parameters())
        runBlocking { ad.loadAdvertisement() }
        // Notifying IMPRESSION after the load must not request the impression trackers a second
        // time.
        ad.checkAndNotifyEvents(TrackingEventType.IMPRESSION)
        ad.checkAndNotifyEvents(TrackingEventType.VIEWABLE_MRC50)
        waitFor { client.events.size >= 3 }
        // Gives any late duplicate requests time to arrive before the exact comparison.
        Thread.sleep(100)
        // Sorted because the requests may complete in any order. The event-3 tracker is never
        // requested.
        assertEquals(listOf("https://t/i1", "https://t/i2", "https://t/v50"), client.events.sorted())
    }

    /**
     * Fills the ad by hand instead of loading it. adResponse must be set before AdMetaData is
     * built from it, or the !! throws.
     */
    private fun loadedState(body: String): AdState {
        val ad = Advertisement(parameters())
        ad.fullResultData = result(body)
        ad.adResponse = ad.fullResultData!!.adResponse
        ad.adMetaData = AdMetaData(ad.adResponse!!)
        ad.setState(Advertisement.State.Success(ad))
        // Waits until AdState has chosen a renderer or given up with an error.
        return AdState(ad).also { state -> waitFor { state.adRenderer != null || state.state is AdState.State.Error } }
    }

    /**
     * A state that is not Error fails the test here with a ClassCastException.
     */
    private fun errorOf(state: Advertisement.State): ErrorCode = (state as Advertisement.State.Error).adException.adError

    /** Runs the main looper, where AdState maps the ad's states, until done or 5 s have passed. */
    private fun waitFor(done: () -> Boolean) {
        // On timeout the loop just ends, and the next assertion reports the failure.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The pause lets work on the IO dispatcher move on between looper passes.
            Thread.sleep(10)
        }
    }

    /**
     * Pairs the decoded response with its raw body, the same shape the handler returns.
     */
    private fun result(body: String) = FullResultData(json.decodeFromString(body), body)

    /**
     * "4711" matches the template's contentunit_id. shb and dsa default to null, which leaves them
     * to the global parameters.
     */
    private fun parameters(profiles: HashMap<String, String> = hashMapOf(), shb: Boolean? = null, dsa: DSA? = null) =
        AdvertisementParameters("4711", listOf("nativeimg", "interstitial"), profiles = profiles, serverSideHeaderBidding = shb, dsa = dsa)

    /**
     * The ad template. Only the ad type, the name and the placement can vary; the trackers, file
     * and sizes stay fixed.
     */
    private fun response(type: String = "nativeimg", name: String = "", placement: String = "inline") = """
        {"ad_type":"$type","banner_id":"9","ad_name":"$name","campaign_id":"3","click_url":"https://c/","contentunit_id":"4711",
         "height":250,"width":300,"log_id":"l","network_id":7,"placement_type":"$placement",
         "webviewConfig":{"hardwareAccelerated":true},"options":{},
         "files":[{"url":"https://img/ad.png","name":"banner","options":{"click_url":"https://c/"}}],
         "body":{"eventtrackers":[{"event":1,"method":1,"url":"https://t/i1"},{"event":2,"method":1,"url":"https://t/v50"},
           {"event":1,"method":1,"url":"https://t/i2"},{"event":3,"method":1,"url":"https://t/v100"}],
           "link":{"url":"https://c/"},"privacy":"https://p/","ext":{"adData":{"k":"v"}}}}
    """.trimIndent()

    /** An HTTPS connection that answers with the given status, content type and body. */
    private class Connection(private val code: Int, private val type: String, private val body: String) :
        HttpsURLConnection(URL("https://adsdk.adhost.example/7/banner")) {
        // Only these members answer. connect and disconnect do nothing, so no socket is ever
        // opened.
        override fun getResponseCode() = code
        override fun getContentType() = type
        override fun getResponseMessage() = "status $code"
        override fun getInputStream() = body.byteInputStream()
        override fun getCipherSuite() = ""
        override fun getLocalCertificates(): Array<Certificate> = emptyArray()
        override fun getServerCertificates(): Array<Certificate> = emptyArray()
        override fun connect() {}
        override fun disconnect() {}
        override fun usingProxy() = false
    }

    /** The ad service's HTTP client: answers ad requests with [answer], records event requests, loads no image (after a while). */
    private class FakeClient : HttpClientInterface {
        /**
         * By default, a load whose test sets no answer fails with an IOException.
         */
        var answer: () -> FullResultData = { throw IOException("no answer") }
        /**
         * Copy-on-write because event requests add to it from IO threads while the test thread
         * reads it.
         */
        val events = CopyOnWriteArrayList<String>()
        @Deprecated("GlobalParameters will be removed")
        override val globalParameters = GlobalParameters()
        override val adRequestGlobalParameters = AdRequestGlobalParameters()
        override val trackingGlobalParameters = TrackingGlobalParameters()
        /**
         * Bitmap downloads always fail, and only after 100 ms, so image ads load first and then
         * fail.
         */
        override suspend fun downloadBitmap(urlString: String) = Result.failure<Bitmap>(IOException("offline")).also { delay(100) }
        override suspend fun checkAndSetCookies(timeoutAfterSeconds: UInt?) {}
        override suspend fun getAdvertisement(advertisementParameters: AdvertisementParameters) = answer()
        override suspend fun trackUser(trackRequest: TrackRequest) = Result.success(Unit)
        override suspend fun tagUser(tagRequests: List<TagRequest>) = Result.success(Unit)
        /**
         * Records every event URL and always reports success.
         */
        override suspend fun sendEventRequest(url: String) = Result.success(Unit).also { events += url }
    }
}

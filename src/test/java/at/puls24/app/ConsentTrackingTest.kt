/*
 * Drives the consent-management dialog and the tracking channel of a started MainActivity through
 * FlutterHost, then checks what reaches the IOL sessions, the Adjust SDK and the default shared
 * preferences. Each test first runs start, which resets both IOL sessions, routes Adjust calls
 * into adjustCalls and waits for the tracker service's setup. Consent is given by calling
 * showCmpSettings and then posting the page's messages, and tracking only starts once the sessions
 * report active.
 */
package at.puls24.app

import android.content.Intent
import androidx.preference.PreferenceManager
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustFactory
import com.adjust.sdk.IActivityHandler
import de.daltalix.lib.IOLSession
import de.daltalix.lib.IOLSessionType
import de.daltalix.lib.IOLVideoEvent.IOLVideoEventType
import de.daltalix.lib.IOLViewEvent.IOLViewEventType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ConsentTrackingTest {
    /** What the Adjust SDK is handed, "trackEvent TOKEN" and "partner KEY=VALUE", through its activity handler hook. */
    private val adjustCalls = CopyOnWriteArrayList<String>()
    private lateinit var host: FlutterHost
    /**
     * Both getters return the session kept per type by IOLSession itself, so its state outlives a
     * single test.
     */
    private val oewa get() = IOLSession.getSessionForType(IOLSessionType.OEWA)
    private val ivw get() = IOLSession.getSessionForType(IOLSessionType.SZM)

    @Before
    fun start() {
        // Logged events and running sessions are cleared because the sessions are shared between
        // tests.
        listOf(oewa, ivw).forEach { it.loggedEvents.clear(); it.terminateSession() }
        AdjustFactory.setActivityHandler(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IActivityHandler::class.java)) { _, method, args ->
            when (method.name) {
                "trackEvent" -> adjustCalls += "trackEvent " + (args[0] as AdjustEvent).eventToken
                "addSessionPartnerParameter" -> adjustCalls += "partner ${args[0]}=${args[1]}"
            }
            // A proxy cannot return null for a primitive boolean return type, so such methods get
            // false and all others get null.
            if (method.returnType == Boolean::class.javaPrimitiveType) false else null
        } as IActivityHandler)
        host = FlutterHost()
        // The tests depend on the tracker service having finished its setup, which it reports by
        // logging "setup complete".
        host.waitFor(20000) { ShadowLog.getLogsForTag("EasyTrackerService").any { it.msg == "setup complete" } }
    }

    private fun vendor(id: String, consent: Boolean) =
        """{"id":"$id","name":"$id","type":"custom","consent":{"status":$consent},"legitimateInterestConsent":{"status":false}}"""

    /** Opens the settings dialog and lets the page send the TCF data, the vendors, then topic; returns the channel's answer. */
    private fun consent(topic: String, vararg vendors: String, tcData: String? = null): FlutterHost.Answer {
        // The 300 ms timeout lets the call return before the page has answered, and the Answer
        // still receives the later reply.
        val answer = host.call("at.puls24/cmp", "showCmpSettings", timeoutMs = 300)
        // The TCF data is posted before the vendors and the topic, so it is in place when the
        // topic closes the dialog.
        tcData?.let { host.postToPage("NativeWebView", """{"topic":"cmp:inAppTCData","data":$it}""") }
        host.postToPage("NativeWebView", """{"topic":"cmp:vendors","data":{"data":[${vendors.joinToString(",")}]}}""")
        host.postToPage("NativeWebView", """{"topic":"$topic"}""")
        return answer
    }

    /**
     * waitFor gives up silently after its timeout, so the assertion after it is what fails the
     * test.
     */
    private fun awaitStarted(vararg sessions: IOLSession) {
        host.waitFor(10000) { sessions.all { it.active } }
        assertTrue("tracking enabled", sessions.all { it.active })
    }

    /**
     * Only 50 ms is allowed because these tests check the trackers and never the replies.
     */
    private fun track(method: String, arguments: Any?) = host.call("at.puls24/easytracker", method, arguments, timeoutMs = 50)

    private fun mediaEvents() = host.appCalls.filter { it.startsWith("at.puls24/easytracker mediaEvent") }

    @Test
    fun confirmedConsentAnswersWithTheVendorsAndEnablesTracking() {
        val answer = consent("cmp:confirmed", vendor("daltalix", false), vendor("adjust", false),
            tcData = """{"cmpId":7,"cmpVersion":2,"tcfPolicyVersion":4,"purposeOneTreatment":true}""")
        // The vendors are sent with consent false, yet after cmp:confirmed the reply is expected
        // to report consent true for the first of them.
        host.waitFor(5000) { answer.kind != null }
        // Other SDKs read the IAB TCF numbers with the integer getter.
        val tcf = PreferenceManager.getDefaultSharedPreferences(host.activity)
        // Booleans are stored as integers, so purposeOneTreatment true is read back as 1.
        // UseNonStandardStacks is not in the data and reads back as 0, and -2 would mean the key
        // is missing.
        assertEquals(listOf(7, 2, 4, 1, 0), listOf("CmpSdkID", "CmpSdkVersion", "PolicyVersion", "PurposeOneTreatment", "UseNonStandardStacks")
            .map { tcf.getInt("IABTCF_$it", -2) })

        val reply = JSONObject(answer.value as String)
        val vendors = reply.getJSONArray("vendorList")
        assertEquals(listOf("daltalix", "adjust"), (0 until vendors.length()).map { vendors.getJSONObject(it).getString("id") })
        assertTrue(vendors.getJSONObject(0).getJSONObject("consent").getBoolean("status"))
        assertTrue(reply.has("tcString"))
        awaitStarted(oewa, ivw)
        assertEquals("puls24-oewa", oewa.offerId)
        assertEquals("puls24-ivw", ivw.offerId)
    }

    @Test
    fun trackingCallsReachTheTrackersAsTheScriptsCommands() {
        consent("cmp:saved", vendor("daltalix", true), vendor("adjust", true))
        awaitStarted(oewa, ivw)

        track("setContext", mapOf("section" to "news"))
        track("trackScreen", mapOf("eventName" to "home", "payload" to mapOf("marketingCode" to "news_home")))
        track("trackEvent", mapOf("eventName" to "app_open"))
        track("trackMediaEvent", mapOf("eventName" to "Content Begin", "payload" to """{"marketingCode":"video_news"}"""))
        // Each session should log two events, one for the screen and one for the media event, and
        // the trackEvent call adds none of its own.
        host.waitFor(10000) { oewa.loggedEvents.size >= 2 && ivw.loggedEvents.size >= 2 && mediaEvents().isNotEmpty() }

        for (session in listOf(oewa, ivw)) {
            // trackScreen becomes Appeared and "Content Begin" becomes Play, each carrying the
            // payload's marketingCode.
            assertEquals(listOf(IOLViewEventType.Appeared to "news_home", IOLVideoEventType.Play to "video_news"),
                session.loggedEvents.map { it.type to it.code })
        }
        // setContext reaches Adjust as a session partner parameter, and app_open as an event with
        // the token abc123.
        assertTrue(adjustCalls.containsAll(listOf("partner section=news", "trackEvent abc123")))
        assertTrue(ShadowLog.getLogsForTag("EasyTracker").any { "EchoTracker <oewa>" in it.msg && "trackViewEvent" in it.msg })
        // The media event is also sent on to Dart with its payload kept as a JSON string.
        val mediaEvent = JSONObject(mediaEvents().single().substringAfter("mediaEvent "))
        assertEquals("Content Begin", mediaEvent.getString("eventName"))
        assertEquals("""{"marketingCode":"video_news"}""", mediaEvent.getString("payload"))
    }

    @Test
    fun resultCodesDecideWhetherAndWhenTheCallIsAnswered() {
        fun replies(code: Int, ifNeeded: Boolean = false): Boolean {
            val answer = FlutterHost.Answer()
            CmpService.getOnCmpResultListener(answer, ifNeeded).onResult(code, Intent().putExtra("extra_url", "https://example.org/privacy"))
            return answer.kind == "success"
        }
        // For codes 101 to 107 without ifNeeded, only 102, 103, 105 and 107 are expected to answer
        // with success.
        assertEquals(listOf(false, true, true, false, true, false, true), (101..107).map { replies(it) })
        assertTrue(replies(101, ifNeeded = true))
        assertEquals(Intent.ACTION_VIEW, shadowOf(host.activity).nextStartedActivity.action)

        val answer = FlutterHost.Answer()
        val listener = CmpService.getOnCmpResultListener(answer, false)
        // 107 answers first; value is cleared so that any reply to the following 102 would be
        // visible.
        listener.onResult(107)
        answer.value = null
        listener.onResult(102)
        assertNull("only the first reply counts", answer.value)
    }

    @Test
    fun vendorConsentDecidesWhichTrackersRunAndNoVendorsStopsThem() {
        consent("cmp:saved", vendor("daltalix", true), vendor("adjust", false))
        awaitStarted(oewa)
        track("trackEvent", mapOf("eventName" to "app_open"))
        // The test waits a fixed time because it checks that nothing happens, and there is no
        // event to wait for.
        host.idle(500)
        assertTrue(adjustCalls.isEmpty())

        // A save with an empty vendor list is expected to end the running OEWA session.
        consent("cmp:saved")
        host.waitFor(10000) { !oewa.active }
        assertFalse(oewa.active)
    }

    @Test
    fun positionChangeAndMalformedMediaEventsAreDropped() {
        consent("cmp:saved", vendor("daltalix", true))
        awaitStarted(oewa)

        track("trackMediaEvent", mapOf("eventName" to "Position Change", "payload" to """{"marketingCode":"v"}"""))
        // This payload is cut off, so it fails to decode, and the failure is logged.
        track("trackMediaEvent", mapOf("eventName" to "Pause", "payload" to """{"marketingCode":"""))
        host.idle(500)

        assertTrue(mediaEvents().isEmpty())
        assertTrue(oewa.loggedEvents.isEmpty())
        assertTrue(ShadowLog.getLogsForTag("EasyTrackerServiceTrack").any { it.msg.startsWith("Failed to decode payloadJson") })
    }
}

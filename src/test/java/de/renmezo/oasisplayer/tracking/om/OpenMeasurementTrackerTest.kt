/*
 * Checks how OpenMeasurementTracker turns player events into OM ad sessions, reading the result
 * from the lines the Omid classes record. Each test writes the OM JS into a temporary folder, or
 * leaves it out, and serves that folder with ConfigServer. It builds a tracker whose configuration
 * points at the script URL, then feeds it events through sessionsAfter, all with the same JSON
 * payload. sessionsAfter sends one event at a time and drives the Robolectric main looper until
 * the recorded line count grows. It returns only the sessions created after a given index, because
 * Omid keeps every session of the process.
 */
package de.renmezo.oasisplayer.tracking.om

import android.os.Looper
import com.iab.omid.library.sevenone.Omid
import com.iab.omid.library.sevenone.adsession.AdSession
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.config.model.OpenMeasurementConfiguration
import java.nio.file.Files
import localserver.ConfigServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The tracker's session rules, with the OM JS on the local server and the OM SDK stand-in recording. */
@RunWith(RobolectricTestRunner::class)
class OpenMeasurementTrackerTest {
    /**
     * One payload goes with every event, and the expected lines show how it maps. Duration 10
     * becomes "start 10.0 0.0": the volume is 0.0, not 0.5, because isMuted is true. The offset
     * 00:05:00 becomes MIDROLL, and the error message ends up in "error VIDEO decode failed".
     * ${'$'}id puts a literal $id key into the raw string.
     */
    private val payload = """{"duration": 10, "isMuted": true, "volume": 0.5, "error": {"message": "decode failed"},
        "adCursor": {"vmapTimeOffset": "00:05:00", "adPodIndex": 0},
        "adResource": {"vast": {"ad": [{"${'$'}id": "ad-7", "inline": {"adverifications": {"verification": [
            {"javascriptresource": {"value": "https://verifier.example/omid.js"}}]}}}]}}}"""

    /** Sends the events one by one, each once the one before was handled (or 1.5 s passed); the new sessions. */
    private fun sessionsAfter(tracker: OpenMeasurementTracker, before: Int, vararg events: String): List<AdSession> {
        for (event in events) {
            // Counts only lines on sessions after index before, so sessions left by earlier tests
            // in the same process cannot hide progress.
            val handled = Omid.getSessions().drop(before).sumOf { it.events.size }
            tracker.track(event, JsonObjectWrapper(payload))
            val end = System.currentTimeMillis() + 1500
            // Idling the main looper runs whatever the tracker posted there. The short sleep lets
            // other threads finish. An event that adds no line waits out the full 1.5 s.
            while (System.currentTimeMillis() < end && Omid.getSessions().drop(before).sumOf { it.events.size } == handled) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        return Omid.getSessions().drop(before)
    }

    @Test
    fun resumeFollowsOnlyAPauseAndAnAdErrorEndsTheSessionSoTheNextAdStartsANewOne() {
        // The script goes to media/omsdk.js under the served folder, the same path the
        // configuration below asks the server for.
        val folder = Files.createTempDirectory("om").toFile().apply { resolve("media").mkdirs() }
        folder.resolve("media/omsdk.js").writeText("var omidSdk = 1;")
        ConfigServer(folder).use { server ->
            val tracker = OpenMeasurementTracker(RuntimeEnvironment.getApplication(),
                OpenMeasurementConfiguration(true, "puls24", "${server.baseUrl}media/omsdk.js"), "1.0")
            // Omid's session list lasts for the whole process, so counting starts from its size
            // here.
            val before = Omid.getSessions().size

            val first = sessionsAfter(tracker, before, "AdLoaded", "AdVideoStart", "AdPlaying", "AdPaused",
                "AdPlaying", "AdPlaying", "AdError").single()
            // The first AdPlaying has no pause before it and adds no line. The one after AdPaused
            // gives resume, and the third adds nothing again. AdError records the error and then
            // finish, so this session takes no more events.
            assertEquals(listOf("start", "loaded MIDROLL autoplay", "start 10.0 0.0", "pause", "resume",
                "error VIDEO decode failed", "finish"), first.events)

            // before + 1 skips the finished first session, and single() fails unless the second
            // AdLoaded opened exactly one new session.
            val second = sessionsAfter(tracker, before + 1, "AdLoaded", "AdVideoComplete").single()
            assertEquals(listOf("start", "loaded MIDROLL autoplay", "complete", "finish"), second.events)
        }
    }

    @Test
    fun withoutTheOmScriptNoSessionStarts() {
        ConfigServer(Files.createTempDirectory("om").toFile()).use { server ->
            val tracker = OpenMeasurementTracker(RuntimeEnvironment.getApplication(),
                OpenMeasurementConfiguration(true, "puls24", "${server.baseUrl}media/missing.js"), "1.0")
            val before = Omid.getSessions().size

            // With the script missing, no session appears, so each of the three events waits out
            // the full 1.5 s.
            assertEquals(listOf<AdSession>(), sessionsAfter(tracker, before, "AdLoaded", "AdImpression", "AdVideoComplete"))
        }
    }
}

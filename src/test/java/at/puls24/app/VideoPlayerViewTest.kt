/*
 * Tests the video player view's channel traffic in two settings: real playback over the local
 * example server, and the rules for what the view sends, over a player whose core never arrives.
 * The first two tests create view 7 through FlutterHost, send playVideo on its in channel and read
 * the onPositionUpdate calls recorded on its out channel, which positions turns into numbers.
 * PlayerWithoutCore builds the view directly on an environment whose core client provider suspends
 * forever. Its UI state is therefore set by hand through a UiHolder, and every request for a
 * client is counted.
 */
package at.puls24.app

import de.renmezo.oasisplayer.oasiscore.OasisCoreClient
import de.renmezo.oasisplayer.oasisui.UiHolder
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.player_api.OasisEnvironment
import de.renmezo.oasisplayer.player_api.PlayerConfiguration
import de.renmezo.oasisplayer.player_api.environemnt.OasisCoreClientProvider
import de.renmezo.oasisplayer.widget.video.PlayerView
import io.flutter.plugin.common.MethodChannel
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.awaitCancellation
import localserver.ConfigServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoPlayerViewTest {
    /**
     * The restart test passes an empty base URL, because no core ever loads the source there.
     */
    private fun clip(baseUrl: String) = mapOf("id" to "clip-1", "contentType" to "vod",
        "sources" to listOf(mapOf("url" to "${baseUrl}media/clip.mp4", "mimetype" to "video/mp4")))

    @Test
    fun playVideoPlaysTheContentAndReportsARisingPosition() {
        ConfigServer(File("examples")).use { server ->
            server.useForPlayerConfig()
            val host = FlutterHost()
            val view = host.createView("at.puls24/videoplayer", 7, mapOf("showUi" to false, "onlyTriggeredAdsInStream" to false))!!.view as PlayerView
            // playVideo answers true. With showUi false, the default UI stays off.
            assertEquals(true, host.call("at.puls24/videoplayer-7-in", "playVideo", clip(server.baseUrl)).value)
            assertEquals(false, view.showDefaultUi)
            host.waitFor(10000) { positions(host, "at.puls24/videoplayer-7-out").size >= 3 }
            val positions = positions(host, "at.puls24/videoplayer-7-out")
            // Positions must rise strictly from each report to the next, for example 0.5, 1.0,
            // 1.5. The assertion message lists them on failure.
            assertTrue("positions $positions", positions.size >= 3 && positions.zipWithNext().all { (a, b) -> b > a })
            assertEquals(true, host.call("at.puls24/videoplayer-7-in", "isPlaying").value)
            // The state JSON is escaped inside the recorded call, hence the backslashes.
            assertTrue(host.appCalls.any { it.startsWith("at.puls24/videoplayer-7-out onStateUpdate") && "\\\"isPlaying\\\":true" in it })
        }
    }

    @Test
    fun playbackGoesOnWhenTheAppComesBackFromTheBackground() {
        ConfigServer(File("examples")).use { server ->
            server.useForPlayerConfig()
            val host = FlutterHost()
            host.createView("at.puls24/videoplayer", 7, mapOf("showUi" to false, "onlyTriggeredAdsInStream" to false))
            host.call("at.puls24/videoplayer-7-in", "playVideo", clip(server.baseUrl))
            fun positions() = positions(host, "at.puls24/videoplayer-7-out")
            host.waitFor(10000) { positions().size >= 2 }
            val before = positions().size
            // Half a second in the background. Reports from before are dropped by their count.
            host.toBackgroundAndBack(500)
            // Three distinct positions after coming back, with the last above the first, show that
            // playback resumed rather than a paused position being repeated.
            host.waitFor(10000) { positions().drop(before).distinct().size >= 3 }
            val after = positions().drop(before)
            assertTrue("positions after coming back $after", after.distinct().size >= 3 && after.last() > after.first())
        }
    }

    /** A player view over an environment whose core clients never come, its UI state set by the test. */
    private inner class PlayerWithoutCore {
        val host = FlutterHost()
        val uiHolder = UiHolder()
        /**
         * Raised by get. Since get never returns, each count is one attempt to obtain a core.
         */
        var clientRequests = 0
        private val environment = OasisEnvironment(host.activity, MainScope(), PlayerConfiguration("test"),
            object : OasisCoreClientProvider {
                // awaitCancellation suspends until the calling coroutine is cancelled, so the view
                // never gets a core.
                override suspend fun get(): OasisCoreClient {
                    clientRequests++
                    awaitCancellation()
                }

                override suspend fun destroy() {}
            }, uiHolderProvider = { uiHolder })
        private val messenger = host.activity.flutterEngine.dartExecutor.binaryMessenger
        /**
         * In and out channels on the activity's messenger, so the host records the view's calls
         * under those names.
         */
        val view = VideoPlayerView(host.activity, 1, host.activity, environment, MethodChannel(messenger, "in"),
            MethodChannel(messenger, "out"), mapOf("showUi" to false, "onlyTriggeredAdsInStream" to false))

        /** What the view sent: the method, or "on" with its event. */
        fun sent(): List<String> = host.appCalls.map { it.removePrefix("out ") }.map { if (it.startsWith("on ")) it else it.substringBefore(" ") }

        fun call(method: String, arguments: Any? = null) {
            host.call("in", method, arguments)
            // The 300 ms lets the view handle the call and send its answers before the test reads
            // them.
            host.idle(300)
        }
    }

    @Test
    fun aStateUpdateGoesOutOnlyWhenAComparedFieldChangesAndAPositionUpdateOnlyWhenThePositionDoes() {
        val player = PlayerWithoutCore()
        // Clears what the view sent while being set up, so only the four updates below count.
        player.host.appCalls.clear()
        player.uiHolder.setState(UiStateData(position = 1.0))
        player.uiHolder.setState(UiStateData(position = 1.0, volume = 0.5))
        player.uiHolder.setState(UiStateData(position = 1.0, isPlaying = true))
        player.uiHolder.setState(UiStateData(position = 2.0, isPlaying = true))
        // Trace: position 1.0 sends a position update only. Adding volume 0.5 sends nothing, so
        // volume is not a compared field. isPlaying true sends a state update, and no position
        // update since the position is still 1.0. Position 2.0 sends a position update only.
        assertEquals(listOf("onPositionUpdate", "onStateUpdate", "onPositionUpdate"), player.sent())
    }

    @Test
    fun restartSendsDestroyedThenReadyAndPlaysAgainOnTheSameEnvironmentAndDisposeSendsDestroyed() {
        val player = PlayerWithoutCore()
        player.call("playVideo", clip(""))
        // playVideo made the first request for a core client.
        assertEquals(1, player.clientRequests)
        player.host.appCalls.clear()
        player.call("restart")
        // Restart reports destroyed then ready and asks the same environment for a new client,
        // hence the second request.
        assertEquals(listOf("on \"destroyed\"", "on \"ready\""), player.sent().filter { it.startsWith("on ") })
        assertEquals(2, player.clientRequests)
        player.host.appCalls.clear()
        // dispose reports destroyed once more.
        player.view.dispose()
        player.host.idle(300)
        assertEquals(listOf("on \"destroyed\""), player.sent().filter { it.startsWith("on ") })
    }

    /**
     * Each recorded call is the channel, the method and a JSON string whose decoded value is
     * itself JSON. optDouble gives NaN when the position is missing, and such reports are dropped.
     */
    private fun positions(host: FlutterHost, channel: String): List<Double> = host.appCalls
        .filter { it.startsWith("$channel onPositionUpdate ") }
        .mapNotNull { JSONObject(FlutterHost.fromJson(it.substringAfter("onPositionUpdate ")) as String).optDouble("position").takeIf { p -> !p.isNaN() } }
}

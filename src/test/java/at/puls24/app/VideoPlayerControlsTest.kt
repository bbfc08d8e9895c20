package at.puls24.app

import de.renmezo.oasisplayer.player_api.OasisEnvironment
import java.io.File
import localserver.ConfigServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The player view's View-based controls (examples/viewui/config turns the Compose ones off), used as a finger would. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerControlsTest {
    @Test
    fun theControlsOverThePlayingVideoReachThePlayer() {
        ConfigServer(File("examples/viewui")).use { server ->
            server.useForPlayerConfig()
            val host = FlutterHost()
            host.createView("at.puls24/videoplayer", 1, mapOf("showUi" to true, "onlyTriggeredAdsInStream" to false))
            host.call("at.puls24/videoplayer-1-in", "playVideo", mapOf("id" to "clip-1", "contentType" to "vod",
                "subtitles" to listOf(mapOf("label" to "Deutsch", "language" to "de"), mapOf("label" to "English", "language" to "en")),
                "sources" to listOf(mapOf("url" to "${server.baseUrl}media/clip.mp4", "mimetype" to "video/mp4"))))
            fun ask(method: String) = host.call("at.puls24/videoplayer-1-in", method).value
            host.waitFor(10000) { ask("isPlaying") == true }

            assertTrue(host.tap("playPauseButton"))
            host.idle(300)
            assertEquals(true, ask("isPaused"))
            host.tap("playPauseButton")
            host.idle(300)
            assertEquals(true, ask("isPlaying"))

            assertTrue(host.touch("seekbar", 0.5f))
            host.waitFor(3000) { host.appCalls.last { "onPositionUpdate" in it }.position() >= 14.0 }
            assertTrue(host.appCalls.last { "onPositionUpdate" in it }.position() in 14.0..17.0)

            host.tap("fullscreenButton")
            host.idle(500)
            assertEquals(true, ask("isFullscreen"))
            host.tap("fullscreenButton")
            host.idle(500)
            assertEquals(false, ask("isFullscreen"))

            // The player's log tells what reached its playback.
            OasisEnvironment.isLoggingEnabled = true
            assertTrue(host.tap("Subtitles") && host.tap("English"))
            OasisEnvironment.isLoggingEnabled = false
            assertTrue(ShadowLog.getLogs().any { "Subtitle selected" in it.msg && "\"language\":\"en\"" in it.msg })
        }
    }

    private fun String.position() = Regex("""\\"position\\":([0-9.]+)""").find(this)?.groupValues?.get(1)?.toDouble() ?: 0.0
}

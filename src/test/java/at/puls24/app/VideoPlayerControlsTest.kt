/*
 * Exercises the player view's View-based controls by finding, tapping and dragging them through
 * FlutterHost. Results are checked by asking the player over view 1's in channel or by reading the
 * calls it sent to the app. playing is the common frame: it serves a folder (by default the View
 * UI example), creates view 1 with its UI shown, sends playVideo with content built from the
 * server's base URL, and runs the body with the host as receiver. Each test first waits for a
 * state the player reports and only then acts, because loading runs asynchronously.
 */
package at.puls24.app

import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.TextView
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.container.BottomContainerAdapter
import de.renmezo.oasisplayer.oasisui.radio.AudioUiView
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.OasisEnvironment
import de.renmezo.oasisplayer.player_api.RecommendationsProvider
import de.renmezo.oasisplayer.widget.video.PlayerView
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import localserver.ConfigServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The player view's View-based controls (examples/viewui/config turns the Compose ones off), used as a finger would. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerControlsTest {
    /**
     * The extra pairs are added after the defaults, and map plus keeps the right-hand value, so an
     * extra key overrides a default. Example: clip(base, "title" to "X", file = "audio.m4a") gives
     * id audio.m4a, contentType vod, one source base + media/audio.m4a typed video/mp4, and title
     * X. An extra "id" replaces the file name as the id.
     */
    private fun clip(server: String, vararg extra: Pair<String, Any?>, file: String = "clip.mp4") = mapOf("id" to file,
        "contentType" to "vod", "sources" to listOf(mapOf("url" to "${server}media/$file", "mimetype" to "video/mp4"))) + extra

    /**
     * The base URL of the running test's server, set by playing so test bodies can build further
     * clips.
     */
    private lateinit var server: String

    /** Starts the app with the configuration over folder, creates player view 1 and plays content (given the server's address) in it. */
    private fun playing(content: (String) -> Map<String, Any?>, folder: File = File("examples/viewui"),
                        test: FlutterHost.(PlayerView) -> Unit) = ConfigServer(folder).use { server ->
        server.useForPlayerConfig()
        this.server = server.baseUrl
        val host = FlutterHost()
        // The !! fails the test if createView made no view. The cast is what the test body
        // receives as its PlayerView.
        val view = host.createView("at.puls24/videoplayer", 1, mapOf("showUi" to true, "onlyTriggeredAdsInStream" to false))!!.view
        host.call("at.puls24/videoplayer-1-in", "playVideo", content(server.baseUrl))
        host.test(view as PlayerView)
    }

    /**
     * Sends a getter such as isPlaying to view 1 and returns the answer's value, for example true
     * or false.
     */
    private fun FlutterHost.ask(method: String) = call("at.puls24/videoplayer-1-in", method).value

    @Test
    fun theControlsOverThePlayingVideoReachThePlayer() = playing({ clip(it) }) {
        // Up to 10 s for playback to begin. Each play/pause tap then gets 300 ms to reach the
        // player.
        waitFor(10000) { ask("isPlaying") == true }
        assertTrue(tap("playPauseButton"))
        idle(300)
        assertEquals(true, ask("isPaused"))
        tap("playPauseButton")
        idle(300)
        assertEquals(true, ask("isPlaying"))

        // Touches the seek bar at half its width. With the 30 s clip that is about 15 s, hence the
        // accepted range of 14 to 17 s, which leaves room for playback going on after the seek.
        assertTrue(touch("seekbar", 0.5f))
        // Reads the last position the app was sent. position() gives 0.0 when nothing parses, so
        // the wait simply goes on.
        waitFor(3000) { appCalls.last { "onPositionUpdate" in it }.position() >= 14.0 }
        assertTrue(appCalls.last { "onPositionUpdate" in it }.position() in 14.0..17.0)

        // The image of the fullscreen button on screen (entering and leaving fullscreen lays out new controls).
        fun icon() = shadowOf(((shown("fullscreenButton") as ImageSwitcher).currentView as ImageView).drawable).createdFromResId
        // createdFromResId names the drawable resource actually shown, so the icon swap is checked
        // as well as the fullscreen state.
        assertEquals(R.drawable.ic_fullscreen, icon())
        tap("fullscreenButton")
        idle(500)
        assertEquals(true, ask("isFullscreen"))
        assertEquals(R.drawable.ic_fullscreen_exit, icon())
        tap("fullscreenButton")
        idle(500)
        assertEquals(false, ask("isFullscreen"))
        assertEquals(R.drawable.ic_fullscreen, icon())
    }

    @Test
    fun theMenusOfferTheContentsTracksAndEachChoiceReachesThePlayer() = playing({ clip(it,
        "subtitles" to listOf(mapOf("label" to "Deutsch", "language" to "de"), mapOf("label" to "English", "language" to "en")),
        "audioTracks" to listOf(mapOf("label" to "Deutsch", "language" to "de"), mapOf("label" to "Original", "language" to "en"))) }) {
        waitFor(10000) { ask("isPlaying") == true }
        // The player's log tells what reached its playback.
        OasisEnvironment.isLoggingEnabled = true
        // Each tap reports whether a view with that text was found. Off being shown proves the
        // subtitle menu opened.
        assertTrue(tap("Subtitles"))
        assertNotNull(shown("Off"))
        assertTrue(tap("English"))
        assertTrue(tap("Audio tracks") && tap("Original"))
        idle(300)
        // The 300 ms idle above lets both choices reach playback and be logged before logging goes
        // off again.
        OasisEnvironment.isLoggingEnabled = false
        // The subtitle entry carries the track as JSON, so it is matched by the English track's
        // language. The audio entry is matched by its label.
        assertTrue(ShadowLog.getLogs().any { "Subtitle selected" in it.msg && "\"language\":\"en\"" in it.msg })
        assertTrue(ShadowLog.getLogs().any { "AudioTrack selected" in it.msg && "Original" in it.msg })
    }

    @Test
    fun theLoadingViewShowsWhileTheNextSourceLoads() = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
        playing({ clip(it) }) {
            waitFor(10000) { ask("isPlaying") == true }
            // A server that takes the request and never answers keeps the next source loading.
            call("at.puls24/videoplayer-1-in", "playVideo", mapOf("id" to "slow", "contentType" to "vod",
                "sources" to listOf(mapOf("url" to "http://127.0.0.1:${silent.localPort}/clip.mp4", "mimetype" to "video/mp4"))))
            // While the next source loads, the spinner shows in place of the controls, so no seek
            // bar is present.
            waitFor(3000) { shown("loadingSpinner") != null }
            assertNotNull(shown("loadingSpinner"))
            assertNull(shown("seekbar"))
        }
    }

    @Test
    fun aFileThatIsNoVideoShowsTheErrorViewWithItsMessage() = playing({ clip(it, file = "broken.mp4") }) {
        // broken.mp4 is served but is not playable video. The error view with its message replaces
        // the play controls.
        waitFor(10000) { shown("errorMessage") != null }
        assertTrue((shown("errorMessage") as TextView).text.isNotBlank())
        assertNull(shown("playPauseButton"))
    }

    @Test
    fun aLivestreamShowsTheLiveViewWithItsBackToLiveButton() = playing({ clip(it, "contentType" to "live") }) {
        waitFor(10000) { shown("liveIndicator") != null }
        assertNotNull(shown("backToLiveButton"))
        assertNull(shown("seekbar"))
    }

    @Test
    fun aPrerollShowsTheAdViewThenTheContentsControls() {
        // A copy of the View UI example, so the preroll written into its media folder leaves the
        // shared examples untouched.
        val folder = Files.createTempDirectory("viewui-ad").toFile()
        File("examples/viewui").copyRecursively(folder)
        // The VAST file is written inside the content lambda because it needs the server's base
        // URL for the ad's media file. playing calls the lambda before sending playVideo.
        playing({ server ->
            File(folder, "media/preroll.xml").writeText("""<VAST version="4.1"><Ad id="ad-1"><InLine><Creatives><Creative><Linear>
                <Duration>00:00:02</Duration><MediaFiles><MediaFile type="video/mp4"><![CDATA[${server}media/ad.mp4]]></MediaFile>
                </MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>""")
            clip(server, "adUrl" to "${server}media/preroll.xml")
        }, folder) {
            waitFor(10000) { shown("adPlayingLabel") != null }
            assertEquals("Advertisement", (shown("adPlayingLabel") as TextView).text)
            // The seconds left of the 2 s ad count down beside it.
            assertTrue((shown("adRemainingDurationLabel") as TextView).text.toString() in setOf("2 s", "1 s"))
            assertNull(shown("seekbar"))
            // Once the 2 s ad ends, the content's controls replace the ad view.
            waitFor(10000) { shown("seekbar") != null }
            assertNull(shown("adPlayingLabel"))
        }
    }

    @Test
    fun thePlaylistShowsAddedContentAndChoosingAnItemPlaysIt() = playing({ clip(it, "title" to "First clip") }) { view ->
        waitFor(10000) { ask("isPlaying") == true }
        // The app's view turns the bottom container off; the View UI's own adapter shows the playlist.
        val controls = view.defaultUi!!
        controls.bottomContainerAdapter = controls.serviceLocator.get<BottomContainerAdapter>()
        val second = clip(server, "id" to "clip-2", "title" to "Second clip")
        // addContent takes a ContentResource, so the map built by clip is turned into JSON and
        // parsed into one.
        view.oasisPlayer!!.addContent(ContentResource.fromJson(FlutterHost.toJson(second)))
        waitFor(3000) { shown("Second clip") != null }
        assertNotNull(shown("First clip"))
        // The collapsed container shows only its handle below the controls; a drag (here the adapter) expands it.
        controls.bottomContainerAdapter!!.expand()
        idle(500)
        assertTrue(tap("Second clip"))
        // Index 1 is the second playlist item. The wait also requires playing, so the test goes on
        // only once the new item runs.
        waitFor(5000) { view.oasisPlayer!!.getPlaylistIndex() == 1 && ask("isPlaying") == true }
        assertEquals(1, view.oasisPlayer!!.getPlaylistIndex())
    }

    @Test
    fun theNextVideoTeaserShowsTheNextContentNearTheEndAndChoosingItPlaysIt() = playing({ clip(it, "title" to "First clip") }) { view ->
        waitFor(10000) { ask("isPlaying") == true }
        view.oasisPlayer!!.addContent(ContentResource.fromJson(FlutterHost.toJson(clip(server, "id" to "clip-2", "title" to "Second clip"))))
        // 21 s of the 30 s clip: under the teaser's 10 s; it shows while the controls are hidden.
        view.oasisPlayer!!.seekTo(21.0)
        waitFor(6000) { shown("Second clip") != null }
        assertNotNull(shown("Second clip"))
        // The teaser is tapped by its name, and the playlist moves to the second item within 2 s.
        assertTrue(tap("nextVideoTeaser"))
        waitFor(2000) { view.oasisPlayer!!.getPlaylistIndex() == 1 }
        assertEquals(1, view.oasisPlayer!!.getPlaylistIndex())
    }

    @Test
    fun whenTheLastClipEndsRecommendationsShowAndChoosingOnePlaysIt() = playing({ clip(it, "title" to "First clip") }) { view ->
        // The app hands in no provider; a library caller would, as here with another clip of the server.
        view.oasisPlayer!!.recommendationsProvider = object : RecommendationsProvider {
            override suspend fun provideRecommendations(forResource: ContentResource) =
                listOf(ContentResource.fromJson(FlutterHost.toJson(clip(server, "id" to "clip-rec", "title" to "Recommended clip"))))
        }
        waitFor(10000) { ask("isPlaying") == true }
        // 29 s of the 30 s clip: the last clip ends about a second later, which brings up what the
        // provider returned.
        view.oasisPlayer!!.seekTo(29.0)
        waitFor(10000) { shown("Recommended clip") != null }
        assertTrue(tap("Recommended clip"))
        // The state JSON is escaped inside the recorded call, hence the backslashes in the match.
        // The match holds once the playlist begins with the recommended clip.
        val playsIt = { appCalls.last { "onStateUpdate" in it }.contains("""playlist\":[{\"id\":\"clip-rec""") }
        waitFor(5000) { playsIt() && ask("isPlaying") == true }
        assertTrue(playsIt())
        // Once the chosen clip plays, the recommendations are gone from the screen.
        assertNull(shown("Recommended clip"))
    }

    @Test
    fun audioOnlyContentShowsTheAudioViewWhosePlayPauseReachesThePlayer() = playing({ clip(it, "title" to "Radio hour", file = "audio.m4a") }) {
        waitFor(10000) { shown("Radio hour") != null }
        // The player's tracks hold audio and no video: the audio view shows the title instead of the VOD view's seek bar.
        assertTrue(shown("Radio hour")!!.parent is AudioUiView)
        // The audio file is still sent with clip's video/mp4 mimetype, so the view is chosen from
        // the tracks rather than the declared type.
        assertNull(shown("seekbar"))
        assertTrue(tap("playPauseButton"))
        idle(300)
        assertEquals(true, ask("isPaused"))
    }

    /**
     * Extracts the number after the escaped position key in a recorded call. For example,
     * ...\"position\":14.2... gives 14.2. Returns 0.0 when there is no match.
     */
    private fun String.position() = Regex("""\\"position\\":([0-9.]+)""").find(this)?.groupValues?.get(1)?.toDouble() ?: 0.0
}

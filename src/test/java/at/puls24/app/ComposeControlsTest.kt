package at.puls24.app

import android.app.UiModeManager
import android.content.res.Configuration
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import java.io.File
import localserver.ConfigServer
import de.renmezo.oasisplayer.oasisui.container.BottomContainerAdapter
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.OasisEnvironment
import de.renmezo.oasisplayer.player_api.RecommendationsProvider
import de.renmezo.oasisplayer.widget.video.PlayerView
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ComposeControlsTest {
    /** Starts the app, plays the example clip (or what extra changes) in a player view and returns the view's Compose controls. */
    private fun playing(host: FlutterHost, server: ConfigServer, vararg extra: Pair<String, Any?>,
                        before: (PlayerView) -> Unit = {}): ComposeView {
        val view = host.createView("at.puls24/videoplayer", 1, mapOf("showUi" to true, "onlyTriggeredAdsInStream" to false))!!.view
        before(view as PlayerView)
        host.call("at.puls24/videoplayer-1-in", "playVideo", clip(server, "clip-1", "First clip") + extra)
        host.waitFor(10000) { host.call("at.puls24/videoplayer-1-in", "isPlaying").value == true }
        host.idle(300)
        return composeView(view)!!
    }

    private fun clip(server: ConfigServer, id: String, title: String) = mapOf("id" to id, "title" to title, "contentType" to "vod",
        "sources" to listOf(mapOf("url" to "${server.baseUrl}media/clip.mp4", "mimetype" to "video/mp4")))

    private fun player(controls: View) = generateSequence(controls.parent) { it.parent }.filterIsInstance<PlayerView>().first()

    private fun isPaused(host: FlutterHost) = host.call("at.puls24/videoplayer-1-in", "isPaused").value

    @Test
    fun aTapOnThePlayPauseButtonOfTheComposeControlsPausesAndResumesThePlayer() = ConfigServer(File("examples")).use { server ->
        server.useForPlayerConfig()
        val host = FlutterHost()
        val controls = playing(host, server)
        // The app sets no close callback, so the action bar has no close button.
        assertFalse(host.composeShows("close"))
        // The controls show while the video plays; their play/pause button sits in the middle of the player.
        tap(controls)
        host.idle(300)
        assertEquals(true, isPaused(host))
        tap(controls)
        host.idle(300)
        assertEquals(false, isPaused(host))
    }

    @Test
    fun draggingTheSeekBarOfTheComposeControlsSeeksThePlayer() = ConfigServer(File("examples")).use { server ->
        server.useForPlayerConfig()
        val host = FlutterHost()
        val controls = playing(host, server)
        // The seek bar runs along the bottom of the player; the clip is 30 s long.
        val y = controls.height - 30 * controls.resources.displayMetrics.density
        val time = SystemClock.uptimeMillis()
        controls.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, controls.width * 0.1f, y, 0))
        for (step in 1..10) {
            val x = controls.width * (0.1f + 0.05f * step)
            controls.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        controls.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, controls.width * 0.6f, y, 0))
        host.idle(1000)
        val position = host.appCalls.last { it.startsWith("at.puls24/videoplayer-1-out onPositionUpdate") }
            .substringAfter("\\\"position\\\":").substringBefore(",").toDouble()
        assertTrue("position $position", position in 15.0..25.0)
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-television")
    fun onATelevisionTheTvControlsPauseAndResumeThePlayerOnTheDPadCenter() = ConfigServer(File("examples")).use { server ->
        server.useForPlayerConfig()
        val host = FlutterHost()
        shadowOf(host.activity.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        // The TV screens need the TV plugin's play/pause view model.
        val controls = playing(host, server)
        controls.getChildAt(0).requestFocus()
        // Once the controls have hidden (3 s), the player area has the focus and takes the remote's keys.
        host.idle(3500)
        pressCenter(host)
        assertEquals(true, isPaused(host))
        pressCenter(host)
        assertEquals(false, isPaused(host))
    }

    /** In the playing content's menus (two subtitles, two audio tracks) English and Original are chosen; the player's log tells what reached its playback. */
    private fun choosingFromTheMenus(host: FlutterHost, server: ConfigServer, asBottomSheet: Boolean) {
        playing(host, server,
            "subtitles" to listOf(mapOf("label" to "Deutsch", "language" to "de"), mapOf("label" to "English", "language" to "en")),
            "audioTracks" to listOf(mapOf("label" to "Deutsch", "language" to "de"), mapOf("label" to "Original", "language" to "en")))
        OasisEnvironment.isLoggingEnabled = true
        assertTrue(host.tap("Subtitles"))
        assertEquals(asBottomSheet, host.composeShows("Drag handle"))
        assertTrue(host.composeShows("Off"))
        assertTrue(host.tap("English"))
        assertTrue(host.tap("Audio tracks") && host.tap("Original"))
        host.idle(300)
        OasisEnvironment.isLoggingEnabled = false
        assertTrue(ShadowLog.getLogs().any { "Subtitle selected" in it.msg && "\"language\":\"en\"" in it.msg })
        assertTrue(ShadowLog.getLogs().any { "AudioTrack selected" in it.msg && "Original" in it.msg })
    }

    @Test
    fun inPortraitTheMenusOpenAsABottomSheetAndEachChoiceReachesThePlayer() = ConfigServer(File("examples")).use { server ->
        server.useForPlayerConfig()
        choosingFromTheMenus(FlutterHost(), server, asBottomSheet = true)
    }

    @Test
    @Config(qualifiers = "land")
    fun inLandscapeTheMenusOpenAsAPopupAndEachChoiceReachesThePlayer() = ConfigServer(File("examples")).use { server ->
        server.useForPlayerConfig()
        val host = FlutterHost()
        // An open popup asks for the next frame in each frame (it follows its anchor): frames come with the clock, as on
        // a device, not back to back, or the main looper would never be idle.
        ShadowChoreographer.setPostFrameCallbackDelay(16)
        choosingFromTheMenus(host, server, asBottomSheet = false)
    }

    @Test
    fun aLivestreamShowsTheLiveControlsWhoseBackToLiveReturnsToTheLiveEdge() = ConfigServer(File("examples")).use { server ->
        server.useForPlayerConfig()
        val host = FlutterHost()
        playing(host, server, "contentType" to "live",
            "sources" to listOf(mapOf("url" to "${server.baseUrl}media/live.m3u8", "mimetype" to "application/x-mpegURL")))
        // The stream starts at its live edge; seeking back leaves it.
        assertFalse(host.composeShows("Back to live"))
        host.call("at.puls24/videoplayer-1-in", "seekTo", 8.0)
        host.waitFor(3000) { host.composeShows("Back to live") }
        assertFalse(host.composeShows("seekBar"))
        assertTrue(host.tap("Back to live"))
        val liveEdge = { host.appCalls.last { "onStateUpdate" in it || "onPositionUpdate" in it }.contains("\\\"isLiveEdge\\\":true") }
        host.waitFor(3000, liveEdge)
        assertTrue(host.appCalls.last(), liveEdge())
    }

    @Test
    fun theLoadingScreenShowsWhileTheNextSourceLoads() = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
        ConfigServer(File("examples")).use { server ->
            server.useForPlayerConfig()
            val host = FlutterHost()
            playing(host, server)
            // A server that takes the request and never answers keeps the next source loading.
            host.call("at.puls24/videoplayer-1-in", "playVideo", mapOf("id" to "slow", "contentType" to "vod",
                "sources" to listOf(mapOf("url" to "http://127.0.0.1:${silent.localPort}/clip.mp4", "mimetype" to "video/mp4"))))
            host.waitFor(3000) { host.composeShows("loading") }
            assertTrue(host.composeShows("loading"))
            assertFalse(host.composeShows("seekBar"))
        }
    }

    @Test
    fun aFileThatIsNoVideoShowsTheErrorScreenWithItsMessage() = ConfigServer(File("examples")).use { server ->
        server.useForPlayerConfig()
        val host = FlutterHost()
        host.createView("at.puls24/videoplayer", 1, mapOf("showUi" to true, "onlyTriggeredAdsInStream" to false))
        host.call("at.puls24/videoplayer-1-in", "playVideo", mapOf("id" to "broken", "contentType" to "vod",
            "sources" to listOf(mapOf("url" to "${server.baseUrl}media/broken.mp4", "mimetype" to "video/mp4"))))
        host.waitFor(10000) { host.composeShows("errorMessage") }
        assertTrue(host.composeShows("This video cannot be played right now."))
        assertFalse(host.composeShows("playPauseButton"))
    }

    @Test
    fun aPrerollShowsTheAdCountdownAndTheSkipButtonEndsTheAdAndStartsTheContent() = ConfigServer(File("examples")).use { server ->
        server.useForPlayerConfig()
        val host = FlutterHost()
        val view = host.createView("at.puls24/videoplayer", 1, mapOf("showUi" to true, "onlyTriggeredAdsInStream" to false))!!.view
        host.call("at.puls24/videoplayer-1-in", "playVideo", clip(server, "clip-1", "First clip") + ("adUrl" to "${server.baseUrl}media/preroll.xml"))
        host.waitFor(10000) { host.composeShows("Advertisement") }
        // The 2 s ad counts down its remaining whole seconds.
        assertTrue(host.composeShows("2 s") || host.composeShows("1 s"))
        assertFalse(host.composeShows("Skip ad"))
        allViews(view).filterIsInstance<OasisControlsView>().single().debugOptions = OasisControlsView.DebugOptions(showSkipAdsButton = true)
        host.idle(100)
        assertTrue(host.tap("Skip ad"))
        // The ad ends at once and the content plays (the ad alone would take 2 s).
        val content = { host.appCalls.last { "onPositionUpdate" in it }.let { "\\\"isAd\\\":false" in it && "\\\"isPlaying\\\":true" in it } }
        host.waitFor(1200, content)
        assertTrue(host.appCalls.takeLast(3).joinToString("\n"), content())
        assertFalse(host.composeShows("Advertisement"))
    }

    @Test
    fun thePlaylistPanelShowsAddedContentAndChoosingAnItemPlaysIt() = ConfigServer(File("examples")).use { server ->
        server.useForPlayerConfig()
        val host = FlutterHost()
        val controls = playing(host, server)
        val view = player(controls)
        // The app's view turns the bottom container off; with the controls' own adapter, Compose draws its sliding panel.
        view.defaultUi!!.bottomContainerAdapter = view.defaultUi!!.serviceLocator.get<BottomContainerAdapter>()
        view.oasisPlayer!!.addContent(ContentResource.fromJson(FlutterHost.toJson(clip(server, "clip-2", "Second clip"))))
        // Robolectric decodes no video, so no size comes to set the player's height: the panel lies open over the player.
        host.waitFor(3000) { host.composeShows("Second clip") }
        assertTrue(host.composeShows("First clip"))
        assertTrue(host.tap("Second clip"))
        host.waitFor(5000) { view.oasisPlayer!!.getPlaylistIndex() == 1 && host.call("at.puls24/videoplayer-1-in", "isPlaying").value == true }
        assertEquals(1, view.oasisPlayer!!.getPlaylistIndex())
    }

    @Test
    fun atThePlaylistEndTheRecommendationsShowAndChoosingOnePlaysIt() = ConfigServer(File("examples")).use { server ->
        server.useForPlayerConfig()
        val host = FlutterHost()
        val recommended = ContentResource.fromJson(FlutterHost.toJson(clip(server, "clip-next", "Next clip")))
        // A library caller hands in the provider; the core asks it once the playlist's last content has loaded.
        val view = player(playing(host, server) {
            it.oasisPlayer!!.recommendationsProvider = object : RecommendationsProvider {
                override suspend fun provideRecommendations(forResource: ContentResource) = listOf(recommended)
            }
        })
        view.oasisPlayer!!.seekTo(28.0)
        host.waitFor(8000) { host.composeShows("Next clip") }
        assertTrue(host.tap("Next clip"))
        // The chosen recommendation replaces the playlist and plays (the countdown alone would take 8 s).
        val next = { host.appCalls.last { "onPositionUpdate" in it }.let { "\\\"playlist\\\":[{\\\"id\\\":\\\"clip-next\\\"" in it && "\\\"isPlaying\\\":true" in it } }
        host.waitFor(5000, next)
        assertTrue(host.appCalls.last { "onPositionUpdate" in it }, next())
    }

    @Test
    fun audioOnlyContentShowsTheAudioControlsWhosePlayPausePausesThePlayer() = ConfigServer(File("examples")).use { server ->
        server.useForPlayerConfig()
        val host = FlutterHost()
        val controls = playing(host, server, "id" to "audio-1", "title" to "Radio hour",
            "sources" to listOf(mapOf("url" to "${server.baseUrl}media/audio.m4a", "mimetype" to "audio/mp4")))
        // The audio controls show the title in place of the seek bar, their play/pause in the middle of the player.
        assertTrue(host.composeShows("Radio hour"))
        tap(controls)
        host.idle(300)
        assertEquals(true, isPaused(host))
    }

    private fun composeView(view: View): ComposeView? = allViews(view).filterIsInstance<ComposeView>().firstOrNull()

    private fun allViews(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else emptyList()

    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, view.width / 2f, view.height / 2f, 0))
        }
    }

    private fun pressCenter(host: FlutterHost) {
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            host.activity.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_DPAD_CENTER))
        }
        host.idle(800)
    }
}

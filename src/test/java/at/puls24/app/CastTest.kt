/*
 * Tests casting through the app's player view, with CastReceiverStandIn playing one cast device:
 * the tests drive it through its static calls and read what reached the receiver. Before and after
 * each test the device is reset and the cast instance replaced, so each test's start configures a
 * fresh one. The tests cover which cast dialog opens, a pause while a session connects, loading
 * content on a connected receiver, and the pause of the expanded and mini controls.
 */
package at.puls24.app

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.mediarouter.app.MediaRouteChooserDialog
import androidx.mediarouter.app.MediaRouteControllerDialog
import androidx.mediarouter.media.MediaRouter
import de.renmezo.oasisplayer.cast.OasisCast
import de.renmezo.oasisplayer.cast.OasisCastPlaybackState
import de.renmezo.oasisplayer.oasisui.minicontrols.MiniControlsView
import java.io.File
import localserver.ConfigServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Casting through the app's start and its player view, with CastReceiverStandIn playing the cast device. */
@RunWith(RobolectricTestRunner::class)
class CastTest {
    /**
     * The creation parameters every test's player view gets.
     */
    private val viewParams = mapOf("showUi" to false, "onlyTriggeredAdsInStream" to false)

    @Before
    fun device() {
        // Resets the device first, so the start finds no session or listener left by an earlier
        // test.
        CastReceiverStandIn.reset()
        // The cast instance lives per process too: a mock in its place lets the start configure a fresh one.
        OasisCast.test()
        // androidx's media router lives per process, while Robolectric renews the platform's router each test.
        MediaRouter::class.java.getDeclaredField("sGlobal").apply { isAccessible = true }.set(null, null)
    }

    /** Later tests start with no cast device and a cast instance that their start configures afresh. */
    @After
    fun noDevice() {
        CastReceiverStandIn.reset()
        OasisCast.test()
    }

    /**
     * A clip with one source, in the form that playVideo takes; its title later comes back from
     * the receiver's media data and from the mini controls.
     */
    private fun clip(baseUrl: String) = mapOf("id" to "clip-1", "contentType" to "vod", "title" to "Clip",
        "sources" to listOf(mapOf("url" to "${baseUrl}media/clip.mp4", "mimetype" to "video/mp4")))

    @Test
    fun castDialogChoosesADeviceWithoutSessionAndControlsTheConnectedOne() {
        val host = FlutterHost()
        host.createView("at.puls24/videoplayer", 1, viewParams)
        CastReceiverStandIn.devicesAvailable()

        // With devices available but no session, the dialog offers the device list; once
        // connected, the same call opens the controls of the connected route.
        host.call("at.puls24/videoplayer-1-in", "showCastDialog")
        assertTrue(ShadowDialog.getLatestDialog() is MediaRouteChooserDialog)

        CastReceiverStandIn.connect("Living Room")
        host.call("at.puls24/videoplayer-1-in", "showCastDialog")
        assertTrue(ShadowDialog.getLatestDialog() is MediaRouteControllerDialog)
    }

    @Test
    fun pauseIsSkippedWhileASessionConnects() {
        // Serves the examples directory for the player's configuration; use closes the server when
        // the block ends, even when an assert fails.
        ConfigServer(File("examples")).use { server ->
            server.useForPlayerConfig()
            val host = FlutterHost()
            host.createView("at.puls24/videoplayer", 2, viewParams)
            host.call("at.puls24/videoplayer-2-in", "playVideo", clip(server.baseUrl))
            host.waitFor(10000) { host.call("at.puls24/videoplayer-2-in", "isPlaying").value == true }

            CastReceiverStandIn.devicesAvailable()
            // Leaves the session in CONNECTING: no onSessionStarted follows.
            CastReceiverStandIn.connecting("Living Room")
            host.call("at.puls24/videoplayer-2-in", "pause")
            // Half a second gives a delayed pause time to act; the player must still be playing.
            host.idle(500)
            assertEquals(true, host.call("at.puls24/videoplayer-2-in", "isPlaying").value)

            // Once the connecting session ends, the same pause reaches the local player.
            CastReceiverStandIn.disconnect()
            host.call("at.puls24/videoplayer-2-in", "pause")
            host.waitFor(3000) { host.call("at.puls24/videoplayer-2-in", "isPaused").value == true }
            assertEquals(true, host.call("at.puls24/videoplayer-2-in", "isPaused").value)
        }
    }

    @Test
    fun connectedSessionGetsTheContentAndTheExpandedControlsDriveIt() {
        val host = FlutterHost()
        host.createView("at.puls24/videoplayer", 3, viewParams)
        CastReceiverStandIn.devicesAvailable()
        // Connected before playVideo, so the content goes to the receiver instead of the local
        // player; the clip's address needs no server behind it.
        CastReceiverStandIn.connect("Living Room")

        // The view's playVideo sets the content and plays: on a connected receiver both go there.
        host.call("at.puls24/videoplayer-3-in", "playVideo", clip("http://127.0.0.1/"))

        // Exactly one load is expected; the clip's id becomes the content id, and its title
        // travels in the custom data.
        val media = CastReceiverStandIn.loads.single().mediaInfo!!
        assertEquals("clip-1", media.contentId)
        assertEquals("Clip", JSONObject(media.customData.toString()).getString("title"))
        val cast = OasisCast.getInstance()
        // The state comes from the status that load reported, PLAYING.
        assertEquals(OasisCastPlaybackState.Playing, cast.currentState.playbackState)

        // The expanded controls, the activity that the cast options name, show the receiver's media; their pause drives it.
        @Suppress("UNCHECKED_CAST")
        val expanded = Robolectric.buildActivity(Class.forName(cast.expandedActivityName!!) as Class<Activity>).setup().get()
        host.idle(300)
        expanded.findViewById<View>(de.renmezo.oasisplayer.R.id.playPauseButton).performClick()
        host.idle(300)

        // "play" comes from playVideo and "pause" from the button; the load is kept apart, in
        // loads.
        assertEquals(listOf("play", "pause"), CastReceiverStandIn.commands)
        assertEquals(OasisCastPlaybackState.Paused, cast.currentState.playbackState)
        // Pausing leaves the expanded controls open.
        assertFalse(expanded.isFinishing)
    }

    @Test
    fun miniControlsShowTheCastClipAndTheirPlayPausePausesTheReceiver() {
        val host = FlutterHost()
        host.createView("at.puls24/videoplayer", 4, viewParams)
        // The mini controls are added to the host's activity before the session starts, and then
        // show the cast clip.
        val mini = MiniControlsView(host.activity)
        host.activity.addContentView(mini, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        CastReceiverStandIn.devicesAvailable()
        CastReceiverStandIn.connect("Living Room")
        host.call("at.puls24/videoplayer-4-in", "playVideo", clip("http://127.0.0.1/"))
        host.idle(300)

        assertTrue(mini.isShown)
        assertEquals("Clip", mini.findViewById<TextView>(de.renmezo.oasisplayer.R.id.title).text)
        mini.findViewById<View>(de.renmezo.oasisplayer.R.id.playPauseButton).performClick()
        host.idle(300)
        // The mini controls send the same commands as the expanded ones.
        assertEquals(listOf("play", "pause"), CastReceiverStandIn.commands)
        assertEquals(OasisCastPlaybackState.Paused, OasisCast.getInstance().currentState.playbackState)
    }
}

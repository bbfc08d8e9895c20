/*
 * Drives the player library's background radio service under Robolectric, against the examples
 * folder served locally. start builds the service with an intent carrying a player configuration
 * and a content resource, then runs create and a first start command. Each test uses the playback
 * notification's first action title as its signal of the player's state: Pause while playing, Play
 * while paused. Commands reach the player in three ways: notification actions replayed as start
 * commands, a media controller built from the token that OasisRadioController hands its listeners,
 * and mini controls added to the activity. stop runs after every test and closes the server.
 */
package at.puls24.app

import android.app.NotificationManager
import android.content.Intent
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.view.ViewGroup
import android.widget.TextView
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.minicontrols.MiniControlsView
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.PlayerConfiguration
import de.renmezo.oasisplayer.player_api.VideoMimeType
import de.renmezo.oasisplayer.player_api.VideoSource
import de.renmezo.oasisplayer.radio.OasisRadioController
import de.renmezo.oasisplayer.radio.OasisRadioService
import java.io.File
import localserver.ConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The radio service plays a content resource in the background, driven from its notification and media session. */
@RunWith(RobolectricTestRunner::class)
class RadioServiceTest {
    /**
     * Each test instance gets its own server over the examples folder, closed in stop.
     */
    private val server = ConfigServer(File("examples")).apply { useForPlayerConfig() }
    private val host = FlutterHost()
    private val notifications = host.activity.getSystemService(NotificationManager::class.java)
    private lateinit var radio: ServiceController<OasisRadioService>

    /** A service left running would go on playing and posting into the next test. */
    @After
    fun stop() {
        // radio is lateinit and a test may end before start. A null oasisPlayer means the service
        // was already destroyed or never made a player, so destroy is skipped then.
        if (::radio.isInitialized && radio.get().oasisPlayer != null) radio.destroy()
        host.idle(100)
        server.close()
    }

    private fun start() {
        val station = ContentResource(id = "radio-1", contentType = "live", title = "Radio", subtitle = "Morning show",
            sources = listOf(VideoSource("${server.baseUrl}media/clip.mp4", VideoMimeType.MP4)))
        // The action and the two extra keys are the strings the service reads. A start without the
        // extras is the case of the last test.
        radio = Robolectric.buildService(OasisRadioService::class.java, Intent(host.activity, OasisRadioService::class.java)
            .setAction("setContentAction")
            .putExtra("playerConfigurationKey", PlayerConfiguration("puls24"))
            .putExtra("contentResourceKey", station))
        // startCommand(0, 1) passes no flags and start id 1. Taps later deliver their intents with
        // start id 2.
        radio.create().startCommand(0, 1)
    }

    /** The notification's actions: play or pause first, then stop. */
    private fun actions() = shadowOf(notifications).getNotification(OasisRadioService.PLAYBACK_NOTIFICATION_ID)
        ?.actions.orEmpty().toList()

    /** Waits until the first action is TITLE and stays so for 300 ms (a stall while buffering shows Play a moment). */
    private fun awaitAction(title: String) {
        // One 10 s deadline for all rounds. Each round waits for the title, idles 300 ms and
        // checks again, so a title that flips back sends the loop round once more within the same
        // budget.
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            host.waitFor(end - System.currentTimeMillis()) { actions().firstOrNull()?.title == title }
            host.idle(300)
            if (actions().firstOrNull()?.title == title) return
        }
        // Reached only on timeout, so the failure message shows the title actually on screen.
        assertEquals(title, actions().firstOrNull()?.title)
    }

    /** Taps a notification action: its pending intent starts the service with the action's command. */
    private fun tap(title: String) {
        val action = actions().first { it.title == title }
        // The pending intent is not fired here. Its saved intent is delivered to the same service
        // controller as a new start command.
        radio.withIntent(shadowOf(action.actionIntent).savedIntent).startCommand(0, 2)
    }

    @Test
    fun startedWithAStationItPlaysWithANotificationWhosePausePlayAndStopAct() {
        start()
        awaitAction("Pause")
        // Playing has put the service in the foreground with a notification.
        assertNotNull(shadowOf(radio.get()).lastForegroundNotification)
        // The player's tracking events are broadcast to this app alone.
        val tracking = shadowOf(host.activity.application).broadcastIntents.filter { it.action == "TRACKING_INTENT_ACTION" }
        // isNotEmpty is needed because all() is true on an empty list.
        assertTrue(tracking.isNotEmpty() && tracking.all { it.`package` == host.activity.packageName })
        assertEquals("Radio", shadowOf(notifications).getNotification(OasisRadioService.PLAYBACK_NOTIFICATION_ID)
            .extras.getString("android.title"))

        tap("Pause")
        awaitAction("Play")
        tap("Play")
        awaitAction("Pause")

        tap("Stop")
        // Stop makes the service stop itself. The test then destroys it as the system would, after
        // which the player and the notification must be gone.
        assertTrue(shadowOf(radio.get()).isStoppedBySelf)
        radio.destroy()
        assertNull(radio.get().oasisPlayer)
        assertNull(shadowOf(notifications).getNotification(OasisRadioService.PLAYBACK_NOTIFICATION_ID))
    }

    @Test
    fun mediaControllerPauseAndPlayReachThePlayer() {
        var token: MediaSessionCompat.Token? = null
        // Added before start so the listener is in place when the service publishes its session
        // token.
        OasisRadioController.addListener { token = it }
        start()
        awaitAction("Pause")
        // checkNotNull fails the test if no token arrived by the time playback began. The compat
        // controller works through the platform MediaController, whose transport controls
        // MediaSessionStandIn posts to the session's callback.
        val controller = MediaControllerCompat(host.activity, checkNotNull(token))

        controller.transportControls.pause()
        awaitAction("Play")
        controller.transportControls.play()
        awaitAction("Pause")
    }

    @Test
    fun miniControlsShowTheStationAndTheirPlayPauseAndStopDriveIt() {
        val mini = MiniControlsView(host.activity)
        host.activity.addContentView(mini, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        start()
        awaitAction("Pause")
        // Waits up to 5 s for the mini controls to appear for the running station.
        host.waitFor(5000) { mini.isShown }
        assertEquals("Radio", mini.findViewById<TextView>(R.id.title).text)
        assertEquals("Morning show", mini.findViewById<TextView>(R.id.subtitle).text)

        // assertTrue checks that tap found a playPauseButton to tap. Later taps leave the check to
        // awaitAction.
        assertTrue(host.tap("playPauseButton"))
        awaitAction("Play")
        host.tap("playPauseButton")
        awaitAction("Pause")

        host.tap("stopButton")
        assertTrue(shadowOf(radio.get()).isStoppedBySelf)
        // The service's end ends its session, and the controls go.
        radio.destroy()
        // Waits up to 3 s for the controls to hide once the session has ended.
        host.waitFor(3000) { !mini.isShown }
        assertFalse(mini.isShown)
    }

    @Test
    fun aStartWithoutPlayerConfigurationCreatesNoPlayer() {
        // The intent has the action but neither the configuration nor the content extra.
        radio = Robolectric.buildService(OasisRadioService::class.java,
            Intent(host.activity, OasisRadioService::class.java).setAction("setContentAction"))
        radio.create().startCommand(0, 1)

        assertNull(radio.get().oasisPlayer)
        // No player means no playback notification either.
        assertTrue(actions().isEmpty())
    }
}

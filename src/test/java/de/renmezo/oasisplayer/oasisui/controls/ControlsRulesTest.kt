/*
 * Tests the rules behind the View-based controls. A ControlsViewModelImpl is built with fake
 * UiActions that record each call as text in sent, so each test sets a UiStateData, dispatches
 * actions and compares what reached the player. Timed behaviour, such as auto-hide and fades, is
 * driven by advancing the main looper's clock with idle. Other tests call pure rules directly:
 * which screen a state shows, the menu items ActionBarViewModel derives from the current content,
 * the time formats and the visibility helpers.
 */
package de.renmezo.oasisplayer.oasisui.controls

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.oasisui.OasisUiConfigurationHolder
import de.renmezo.oasisplayer.oasisui.OasisUiDebugOptionsHolder
import de.renmezo.oasisplayer.oasisui.UiActions
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.ViewPlayerHolder
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarViewModel
import de.renmezo.oasisplayer.oasisui.actionbar.Selection
import de.renmezo.oasisplayer.oasisui.actionbar.toMenuItem
import de.renmezo.oasisplayer.oasisui.formatTimeForLive
import de.renmezo.oasisplayer.oasisui.formatTimeForVOD
import de.renmezo.oasisplayer.oasisui.textOrGone
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState
import de.renmezo.oasisplayer.oasisui.servicelocator.ServiceLocator
import de.renmezo.oasisplayer.player.OasisAudioTrack
import de.renmezo.oasisplayer.player.Subtitle
import de.renmezo.oasisplayer.player_api.ContentResource
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The rules under the View-based controls: what each control sends the player, when they hide, menus, times. */
@RunWith(RobolectricTestRunner::class)
class ControlsRulesTest {
    /**
     * Every UiActions call is recorded here as text, in the order it was made.
     */
    private val sent = mutableListOf<String>()
    private val controls = ControlsViewModelImpl(OasisUiDebugOptionsHolder(), ViewPlayerHolder(ServiceLocator())).apply {
        actions = object : UiActions {
            override fun play() { sent += "play" }
            override fun seekTo(position: Double) { sent += "seekTo $position" }
            override fun enterFullscreen() { sent += "enterFullscreen" }
            override fun exitFullscreen() { sent += "exitFullscreen" }
            override fun selectSubtitle(subtitle: Subtitle?) { sent += "subtitle ${subtitle?.id}" }
            override fun selectAudioTrack(audioTrack: OasisAudioTrack?) { sent += "audio ${audioTrack?.id}" }
        }
    }
    /**
     * Two subtitles and two audio tracks, so both menus become lists. The first argument is the id
     * the actions report.
     */
    private val clip = ContentResource(title = "Clip", subtitles = listOf(Subtitle("Deutsch", "de"), Subtitle("English", "en")),
        audioTracks = listOf(OasisAudioTrack("Deutsch", "de"), OasisAudioTrack("Original", "en")))

    /**
     * Moves the main looper's clock forward, running delayed tasks such as the hide timer and fade
     * animations.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun fullscreenToggleBackToLiveAndSubtitlesOffFollowTheState() {
        controls.setState(UiStateData(isFullscreen = false))
        // What each action sends depends on the state set just before it.
        controls.dispatch(ControlsAction.ToggleFullscreen)
        controls.setState(UiStateData(isFullscreen = true))
        controls.dispatch(ControlsAction.ToggleFullscreen)
        // Outside a livestream, BackToLive sends nothing.
        controls.dispatch(ControlsAction.BackToLive)
        controls.setState(UiStateData(isLivestream = true))
        // In a livestream, BackToLive seeks to 0.0 and then plays.
        controls.dispatch(ControlsAction.BackToLive)
        controls.dispatch(ControlsAction.DisableSubtitles)
        assertEquals(listOf("enterFullscreen", "exitFullscreen", "seekTo 0.0", "play", "subtitle null"), sent)
    }

    @Test
    fun controlsHideAfterTheDelayWhilePlayingButStayDuringAnAd() {
        controls.setState(UiStateData(isReadyForPlayback = true, isPlaying = true))
        controls.dispatch(ControlsAction.Show)
        // While playback is ready and playing, the controls hide between 2900 and 3100 ms after
        // being shown.
        idle(2900)
        assertTrue(controls.flow.value.isVisible)
        idle(200)
        assertFalse(controls.flow.value.isVisible)

        // During an ad, neither the timer nor an explicit Hide hides the controls.
        controls.setState(UiStateData(isReadyForPlayback = true, isPlaying = true, isAd = true))
        idle(3100)
        controls.dispatch(ControlsAction.Hide)
        assertTrue(controls.flow.value.isVisible)
    }

    @Test
    fun menusOfferTheContentsTracksAndEachChoiceReachesThePlayer() {
        // The action bar builds its menus from the state held by controls.
        val bar = ActionBarViewModel(controls, OasisUiConfigurationHolder(), OasisUiDebugOptionsHolder())
        val resources = RuntimeEnvironment.getApplication().resources
        // subtitleId matches the English subtitle's id, so that subtitle is the selected one.
        controls.setState(UiStateData(playlist = listOf(clip), playlistIndex = 0, subtitleId = "English"))
        // The destructuring relies on the audio menu coming before the subtitle menu.
        val (audio, subtitles) = runBlocking { bar.flow.first() }.menuItems.map { it.toMenuItem(resources, bar)!! }

        // The subtitle menu adds an Off entry, and only the selected item carries an icon.
        assertEquals(listOf("Deutsch", "English", "Off"), subtitles.subItems!!.map { it.title })
        assertEquals(Selection.Text("English"), subtitles.selection)
        assertEquals(listOf(false, true, false), subtitles.subItems!!.map { it.icon != null })
        // Off sends a null subtitle, and the last audio item sends the Original track.
        subtitles.subItems!!.last().clickAction!!()
        audio.subItems!!.last().clickAction!!()
        assertEquals(listOf("subtitle null", "audio Original"), sent)

        // One subtitle is a switch, one audio track no menu at all.
        controls.setState(UiStateData(playlist = listOf(clip.copy(subtitles = clip.subtitles!!.take(1),
            audioTracks = clip.audioTracks!!.take(1))), playlistIndex = 0))
        val only = runBlocking { bar.flow.first() }.menuItems.map { it.toMenuItem(resources, bar)!! }.single()
        // A single subtitle becomes a switch, which is off here because no subtitleId is set.
        assertEquals(Selection.Switch(false), only.selection)
        // Turning the switch on selects that one subtitle.
        only.clickAction!!()
        assertEquals("subtitle Deutsch", sent.last())
    }

    @Test
    fun theScreenFollowsTheStateWithErrorsAndLoadingFirst() {
        val none = RecommendationState()
        // The screen type depends on both the player state and the recommendation state.
        fun type(state: UiStateData, recommendations: RecommendationState = none) = OasisControlsView.ControlsType.fromState(state, recommendations)
        val ready = UiStateData(isReadyForPlayback = true)
        // Order of checks: an error wins first, then an ad before playback is ready shows Loading.
        // Once ready, an ad wins over live, and live wins over recommendations.
        assertEquals(OasisControlsView.ControlsType.Error, type(UiStateData(error = OasisError(OasisErrorType.PLAYBACK))))
        assertEquals(OasisControlsView.ControlsType.Loading, type(UiStateData(isAd = true)))
        assertEquals(OasisControlsView.ControlsType.Ad, type(ready.copy(isAd = true, isLivestream = true)))
        assertEquals(OasisControlsView.ControlsType.Live, type(ready.copy(isLivestream = true)))
        // Only visible recommendations replace the VoD screen.
        assertEquals(OasisControlsView.ControlsType.Recommendations, type(ready, RecommendationState(isVisible = true)))
        assertEquals(OasisControlsView.ControlsType.VoD, type(ready))
    }

    @Test
    fun timesReadInSecondsMinutesOrHours() {
        val context = RuntimeEnvironment.getApplication()
        // With a context, the time is written in units: seconds, minutes, or hours with minutes.
        assertEquals("42 s", 42.0.formatTimeForVOD(context))
        assertEquals("10 min", 600.0.formatTimeForVOD(context))
        assertEquals("3 h 30 min", 12600.0.formatTimeForVOD(context))
        // The durations of the playlist, teaser and recommendations, and the live timeshift behind the edge.
        assertEquals("1:05", 65.0.formatTimeForVOD())
        assertEquals("1:01:01", 3661.0.formatTimeForVOD())
        // Live times are given in milliseconds behind the edge, prefixed with an en dash. Minutes
        // are padded to two digits even without hours.
        assertEquals("\u201301:05", 65_000L.formatTimeForLive())
        assertEquals("\u20131:01:01", 3_661_000L.formatTimeForLive())
    }

    @Test
    fun aHiddenContainerFadesOutAndIsGoneUnlessItKeepsItsPlaceAndEmptyTextIsGone() {
        // The locator supplies the context the views are created with.
        val locator = OasisControlsView.createUiServiceLocator(RuntimeEnvironment.getApplication())
        val gone = View(locator.get<Context>())
        val kept = View(locator.get<Context>())
        // One helper uses the default hiding behaviour, and the other keeps its view's place.
        val helpers = listOf(ControlsVisibilityHelper(gone), ControlsVisibilityHelper(kept, goneWhenHidden = false))
        helpers.forEach { it.setVisible(false) }
        // 400 ms lets the fade run to its end.
        idle(400)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(gone.visibility, kept.visibility))
        // The view that keeps its place stays VISIBLE but fully transparent.
        assertEquals(0f, kept.alpha)
        helpers.forEach { it.setVisible(true) }
        idle(400)
        // Showing again makes both views visible and restores full alpha.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, 1f), listOf(gone.visibility, kept.visibility, gone.alpha))

        val label = TextView(locator.get<Context>())
        // Blank text counts as empty and hides the label.
        label.textOrGone = " "
        assertEquals(View.GONE, label.visibility)
        // Non-blank text is set and shows the label.
        label.textOrGone = "Live"
        assertEquals(View.VISIBLE to "Live", label.visibility to label.text.toString())
    }
}

/*
 * The screen is chosen only by the type in the triple's first element; the Context and View it
 * carries are not read here. On TV the loading and recommendations screens are swapped for TV
 * versions. Only the Live, VoD and Audio screens take controlsAlpha, so the fade does not reach
 * the others. The VoD branch also changes the thumbnail view model as a side effect each time it
 * is composed.
 */
package de.renmezo.oasisplayer.oasisui.controls

import android.content.Context
import android.view.View
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.tv.foundation.lazy.list.TvLazyListState
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.ad.AdCountdownState
import de.renmezo.oasisplayer.oasisui.compose.action_bar.ActionBar
import de.renmezo.oasisplayer.oasisui.compose.ad.AdControlsUi
import de.renmezo.oasisplayer.oasisui.compose.ad.AdCountdown
import de.renmezo.oasisplayer.oasisui.compose.audio.AudioControlsUi
import de.renmezo.oasisplayer.oasisui.compose.error.ErrorUi
import de.renmezo.oasisplayer.oasisui.compose.live.LiveControlsUi
import de.renmezo.oasisplayer.oasisui.compose.loading.LoadingUi
import de.renmezo.oasisplayer.oasisui.compose.loading.TvLoadingUi
import de.renmezo.oasisplayer.oasisui.compose.recommendations.RecommendationsUi
import de.renmezo.oasisplayer.oasisui.compose.tv.TvRecommendationsUi
import de.renmezo.oasisplayer.oasisui.compose.vod.Disclaimer
import de.renmezo.oasisplayer.oasisui.compose.vod.NextVideoTeaser
import de.renmezo.oasisplayer.oasisui.compose.vod.VodControlsUi
import de.renmezo.oasisplayer.oasisui.disclaimer.DisclaimerState
import de.renmezo.oasisplayer.oasisui.error.ErrorState
import de.renmezo.oasisplayer.oasisui.nextvideoteaser.NextVideoTeaserState
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState
import de.renmezo.oasisplayer.oasisui.seekbar.SeekbarState
import de.renmezo.oasisplayer.oasisui.seekbar.ThumbnailState
import de.renmezo.oasisplayer.oasisui.vod.JumpControlsState
import de.renmezo.oasisplayer.oasisui.vod.PlaylistState
import de.renmezo.oasisplayer.widget.control.PlayPauseState
import de.renmezo.oasisplayer.widget.control.TvPlayPauseState

/**
 * The Compose screen for the current controls type. Each screen is drawn from the view models'
 * states, and what the user does goes back to the view model that owns it, through the view's
 * action handlers. The bottom margin is kept in pixels and converted with the current density.
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
internal fun mediaControls(
    view: OasisControlsView,
    controls: Triple<OasisControlsView.ControlsType, Context, View?>,
    controlsState: ControlsState,
    configurationState: OasisControlsView.Configuration,
    actionBarState: ActionBarState,
    jumpControlsState: JumpControlsState,
    seekbarState: SeekbarState,
    playPauseState: PlayPauseState,
    tvPlayPauseState: TvPlayPauseState,
    thumbnailState: ThumbnailState,
    disclaimerState: DisclaimerState,
    adCountdownState: AdCountdownState,
    playlistState: PlaylistState,
    nextVideoTeaserState: NextVideoTeaserState,
    recommendationState: RecommendationState,
    tvListState: TvLazyListState,
    listState: LazyListState,
    controlsAlpha: Float,
    marginBottom: Int,
) {
    // The density is read from the composition, so a density change recomposes and converts the
    // margins again.
    val density = LocalDensity.current
    // For example, a marginBottom of 84 px at density 2.0 becomes 42 dp.
    val bottomContainerMargin = with(density) { marginBottom.toDp() }
    // The view's scroll adjustment is in pixels as well and goes only to the VoD and
    // recommendations screens.
    val scrollSpaceAdjustment = with(density) { view.scrollSpaceAdjustment.toDp() }
    // These handlers are created anew on every recomposition rather than remembered, so screens
    // receive fresh instances each time.
    val controlsPublisher = ControlsActionHandler(view)
    val playPausePublisher = PlayPauseActionHandler(view)
    val actionBarPublisher = ActionBarActionHandler(view)
    // This one action bar lambda is shared by the Live, Ad, VoD and Error screens and by the phone
    // loading screen; the Audio screen receives it too.
    val actionBarContent: @Composable RowScope.() -> Unit = {
        ActionBar(actionBarState, recommendationState, configurationState, actionBarPublisher)
    }
    // Only the Live and VoD screens receive the disclaimer content.
    val disclaimerContent: @Composable RowScope.() -> Unit = { Disclaimer(disclaimerState) }
    when (controls.first) {
        OasisControlsView.ControlsType.Loading -> if (view.isTv) {
            TvLoadingUi(bottomContainerMargin)
        } else {
            // The phone loading screen also gets the fullscreen flag and the controls handler; the
            // TV one gets only the margin.
            LoadingUi(bottomContainerMargin, controlsState.isFullscreen, configurationState, controlsPublisher)
        }

        OasisControlsView.ControlsType.Live -> LiveControlsUi(
            controlsState, Modifier.alpha(controlsAlpha), configurationState, playPauseState, tvPlayPauseState,
            playPausePublisher, TvPlayPauseActionHandler(view), controlsPublisher, actionBarContent, disclaimerContent,
            bottomContainerMargin, actionBarState, actionBarPublisher, view.isTv
        )

        // The ad screen gets no alpha modifier, so it stays fully opaque while the helper fades
        // other screens, and the test tag lets UI tests find it.
        OasisControlsView.ControlsType.Ad -> AdControlsUi(
            Modifier.focusable(false).testTag("controls"), controlsState, playPauseState, configurationState,
            playPausePublisher, controlsPublisher, actionBarContent, view.isTv
        )

        // This assignment runs on every composition of the VoD branch, not only when the type
        // switches to VoD.
        OasisControlsView.ControlsType.VoD -> {
            // No seek bar view reports its place on screen in Compose.
            view.thumbnailViewModel.horizontalRangeOnScreenSupplier = null
            // Seeking state comes from seekbarState, both playlist list states are passed so the
            // phone and TV playlists keep their scroll positions, and the bottom container
            // controller is asked on every composition.
            VodControlsUi(
                controlsState, Modifier.alpha(controlsAlpha), configurationState, playPauseState, tvPlayPauseState,
                playPausePublisher, TvPlayPauseActionHandler(view), playlistState, PlaylistActionHandler(view),
                controlsPublisher, SeekbarActionLambda(view), actionBarPublisher, actionBarState, jumpControlsState,
                JumpControlsActionLambda(view), thumbnailState, actionBarContent, disclaimerContent,
                adCountdownContent = { AdCountdown(adCountdownState) },
                nextVideoTeaserContent = {
                    NextVideoTeaser(Modifier.testTag("nextVideoTeaser"), nextVideoTeaserState, NextVideoTeaserActionLambda(view))
                },
                nextVideoTeaserState = nextVideoTeaserState,
                nextVideoTeaserPublisher = NextVideoTeaserActionLambda(view),
                isTv = view.isTv,
                isUserSeeking = seekbarState.isUserSeeking,
                seekHeadPositionMillis = seekbarState.seekHeadPositionMillis,
                bottomContainerMargin = bottomContainerMargin,
                playlistLazyState = listState,
                tvPlaylistLazyState = tvListState,
                scrollSpaceAdjustment = scrollSpaceAdjustment,
                playerViewHeight = view.playerViewHeight,
                useDefaultBottomContainer = view.bottomContainerController.shouldUseDefaultComposeBottomContainer(),
            )
        }

        // When the state holds no error this branch draws nothing, leaving the error screen empty.
        OasisControlsView.ControlsType.Error -> controlsState.error?.let { error ->
            ErrorUi(ErrorState.getErrorState(view.context, error), actionBarContent, actionBarState, actionBarPublisher, view.isTv)
        }

        OasisControlsView.ControlsType.Audio -> AudioControlsUi(
            Modifier.alpha(controlsAlpha).testTag("controls"), controlsState, configurationState, playPauseState,
            playPausePublisher, controlsPublisher, actionBarContent, bottomContainerMargin
        )

        // The TV recommendations screen gets no fullscreen flag; the phone one does.
        OasisControlsView.ControlsType.Recommendations -> if (view.isTv) {
            TvRecommendationsUi(recommendationState, scrollSpaceAdjustment, RecommendationActionHandler(view))
        } else {
            RecommendationsUi(recommendationState, scrollSpaceAdjustment, controlsState.isFullscreen, RecommendationActionHandler(view))
        }
    }
}

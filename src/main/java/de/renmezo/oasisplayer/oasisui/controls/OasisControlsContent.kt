/*
 * Renders the player's media controls in Compose. It collects every view-model flow of the given
 * OasisControlsView as state, keeps a local alpha and a bottom margin, and passes all of them to
 * mediaControls inside OasisTheme. A ComposeBottomContainerControlsHelper is built once for the
 * composition, attached, and stored on the view. The helper then writes margin and alpha changes
 * back into composition state. A change of controls type resets the alpha to fully opaque.
 */
package de.renmezo.oasisplayer.oasisui.controls

import android.content.Context
import android.view.View
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.tv.foundation.lazy.list.rememberTvLazyListState
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.ad.AdCountdownState
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.utils.ComposeBottomContainerControlsHelper
import de.renmezo.oasisplayer.oasisui.disclaimer.DisclaimerState
import de.renmezo.oasisplayer.oasisui.seekbar.ThumbnailState
import de.renmezo.oasisplayer.oasisui.vod.PlaylistState
import de.renmezo.oasisplayer.utils.getDimensionFromThemeAttribute
import de.renmezo.oasisplayer.widget.control.TvPlayPauseState
import kotlinx.coroutines.launch

@Composable
internal fun OasisControlsContent(
    context: Context,
    oasisControlsView: OasisControlsView,
    controls: Triple<OasisControlsView.ControlsType, Context, View?>
) {
    val themeContext = context
    val view = oasisControlsView
    // The theme dimension is truncated to whole pixels, so 56.7 becomes 56.
    val peekHeight = themeContext.getDimensionFromThemeAttribute(
        R.attr.oasisBottomContainerPeekHeight
    ).toInt()
    val controlsState by view.controlsViewModel.flow.collectAsState()
    // Flows collected with an explicit default are plain Flows. The others are StateFlows, and
    // their current value seeds the state.
    val actionBarState by view.actionBarViewModel.flow.collectAsState(ActionBarState())
    val jumpControlsState by view.jumpControlsViewModel.flow.collectAsState()
    val configurationState by view.configurationViewHolder.flow.collectAsState()
    val adCountdownState by view.adCountdownViewModel.flow.collectAsState(AdCountdownState())
    val disclaimerState by view.disclaimerViewModel.flow.collectAsState(DisclaimerState())
    val thumbnailState by view.thumbnailViewModel.flow.collectAsState(ThumbnailState())
    val nextVideoTeaserState by view.nextVideoTeaserViewModel.flow.collectAsState()
    val recommendationState by view.recommendationViewModel.flow.collectAsState()
    val seekbarState by view.seekbarViewModel.flow.collectAsState()
    val playlistState by view.playlistViewModel.flow.collectAsState(PlaylistState())
    val playPauseState by view.playPauseViewModel.flow.collectAsState()
    // The TV view model is optional, and TV play/pause falls back to Hidden when it is absent.
    val tvPlayPauseState = view.tvPlayPauseViewModel?.flow?.collectAsState()?.value
        ?: TvPlayPauseState.Hidden
    val listState = rememberLazyListState()
    val tvListState = rememberTvLazyListState()
    // Starts opaque. The helper's alpha callback and the LaunchedEffect below both change it.
    var controlsAlpha by remember { mutableFloatStateOf(1f) }
    // The helper is created once, together with the margin state it keeps up to date.
    val marginBottom by remember {
        // Because the block is remembered, the helper and its attach run only on the first
        // composition. Returning the margin state means later writes from the callback recompose
        // readers of marginBottom.
        val margin = mutableIntStateOf(0)
        val helper = ComposeBottomContainerControlsHelper(
            scope = view.scope,
            container = view.binding.container,
            marginBottomCallback = { margin.value = it },
            alphaCallback = { alpha ->
                view.scope.launch {
                    // Every alpha change first launches a Show dispatch on the view's scope, then
                    // stores the alpha locally.
                    view.controlsViewModel.dispatch(ControlsAction.Show)
                }
                controlsAlpha = alpha
            },
            bottomContainerPeekHeight = peekHeight
        )
        helper.onAttachedToWindow()
        // Stored on the view so code that holds the view can reach the same helper instance.
        view.bottomContainerControlsHelper = helper
        margin
    }
    // Keyed on the controls type, this runs on first composition and again whenever that type
    // changes, forcing alpha back to 1.
    LaunchedEffect(controls.first) {
        controlsAlpha = 1f
    }
    OasisTheme {
        // Arguments are positional, so their order must match mediaControls' parameter list.
        mediaControls(
            view,
            controls,
            controlsState,
            configurationState,
            actionBarState,
            jumpControlsState,
            seekbarState,
            playPauseState,
            tvPlayPauseState,
            thumbnailState,
            disclaimerState,
            adCountdownState,
            playlistState,
            nextVideoTeaserState,
            recommendationState,
            tvListState,
            listState,
            controlsAlpha,
            marginBottom
        )
    }
}

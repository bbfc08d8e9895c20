/*
 * Composes the player controls screen for whichever controls type is held in the first element of
 * `controls`, choosing among loading, live, ad, video-on-demand, error, audio and recommendations
 * UIs. Every piece of changing data comes in as a Compose `State`, `MutableIntState` or
 * `MutableFloatState` held in a constructor field, so reading `.value`, `intValue` or `floatValue`
 * during composition makes the enclosing scope recompose when that holder changes. User input from
 * each UI is forwarded as lambdas to `view.oasisActionSink` or to methods on `view`. Each branch
 * opens and closes its own replaceable group with a distinct key, and every start must be matched
 * by an end before `invoke` returns, or the composer's group structure breaks. Nested action bar,
 * disclaimer, ad countdown and teaser slots are passed as `composableLambda` wrappers that read
 * their state only when they run.
 */
package de.renmezo.oasisplayer.oasisui.controls

import android.content.Context
import android.view.View
import androidx.compose.foundation.focusable
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.tv.foundation.lazy.list.TvLazyListState
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.ad.AdCountdownState
import de.renmezo.oasisplayer.oasisui.compose.ad.AdControlsUi
import de.renmezo.oasisplayer.oasisui.compose.audio.AudioControlsUi_egy_3UM
import de.renmezo.oasisplayer.oasisui.compose.error.ErrorUi
import de.renmezo.oasisplayer.oasisui.compose.live.LiveControlsUi_WsuR4So
import de.renmezo.oasisplayer.oasisui.compose.loading.LoadingUi_AjpBEmI
import de.renmezo.oasisplayer.oasisui.compose.loading.TvLoadingUi_kHDZbjc
import de.renmezo.oasisplayer.oasisui.compose.recommendations.RecommendationsUi_DzVHIIc
import de.renmezo.oasisplayer.oasisui.compose.tv.TvRecommendationsUi_uFdPcIQ
import de.renmezo.oasisplayer.oasisui.compose.vod.VodControlsUi_aN5chQE
import de.renmezo.oasisplayer.oasisui.disclaimer.DisclaimerState
import de.renmezo.oasisplayer.oasisui.error.ErrorState
import de.renmezo.oasisplayer.oasisui.nextvideoteaser.NextVideoTeaserState
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState
import de.renmezo.oasisplayer.oasisui.seekbar.SeekbarState
import de.renmezo.oasisplayer.oasisui.seekbar.ThumbnailState
import de.renmezo.oasisplayer.oasisui.vod.JumpControlsState
import de.renmezo.oasisplayer.oasisui.vod.PlaylistState
import de.renmezo.oasisplayer.widget.control.PlayPauseAction
import de.renmezo.oasisplayer.widget.control.PlayPauseState
import de.renmezo.oasisplayer.widget.control.TvPlayPauseState
import kotlin.Triple

/**
 * Content lambda of `updateCurrentView()` that composes the controls UI matching the current
 * [OasisControlsView.ControlsType].
 */
internal class UpdateCurrentViewContent(
    private val controls: Triple<OasisControlsView.ControlsType, Context, View>,
    private val view: OasisControlsView,
    private val tvPlayPauseState: TvPlayPauseState,
    private val playlistLazyState: LazyListState,
    private val tvPlaylistLazyState: TvLazyListState,
    private val bottomContainerMarginDelegate: MutableIntState,
    private val stateDelegate: State<ControlsState>,
    private val configurationStateDelegate: State<OasisControlsView.Configuration>,
    private val controlsAlphaDelegate: MutableFloatState,
    private val playPauseStateDelegate: State<PlayPauseState>,
    private val actionBarStateDelegate: State<ActionBarState>,
    private val recommendationStateDelegate: State<RecommendationState>,
    private val disclaimerStateDelegate: State<DisclaimerState>,
    private val playlistStateDelegate: State<PlaylistState>,
    private val seekBarStateDelegate: State<SeekbarState>,
    private val jumpControlsStateDelegate: State<JumpControlsState>,
    private val thumbnailStateDelegate: State<ThumbnailState>,
    private val nextVideoTeaserStateDelegate: State<NextVideoTeaserState>,
    private val adCountdownStateDelegate: State<AdCountdownState>,
) : Function2<Composer, Int, Unit> {
    /**
     * Entry point called by the Compose runtime with the current `Composer` and the `changed`
     * flags. It either skips all of its content or emits exactly one branch of the `when` below,
     * wrapped in optional trace events. The suppressed warnings match the single large `when` with
     * nested phone/TV branches.
     */
    @Suppress("CyclomaticComplexMethod", "LongMethod", "NestedBlockDepth")
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // When the changed flags match this pattern and the composer reports that skipping is
        // allowed, the body is not run and the previously composed content stays as it is. Any
        // other flag pattern recomposes the branch.
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Trace events are only emitted while a trace is recording, and the matching
            // `traceEventEnd` at the bottom is guarded by the same check, so start and end stay
            // paired.
            if (isTraceInProgress()) traceEventStart(658000143, changed, -1, "de.renmezo.oasisplayer.oasisui.controls.OasisControlsView.updateCurrentView.<anonymous>.<anonymous>.<anonymous> (OasisControlsView.kt:486)")
            // Exactly one branch runs per composition. Switching the type replaces the whole group
            // for the old branch, because each branch uses a different group key.
            when (controls.first) {
                OasisControlsView.ControlsType.Loading -> {
                    composer.startReplaceableGroup(-1712848138)
                    // Phone and TV loading screens are separated into inner groups with their own
                    // keys, so a change of `view.isTv` swaps the entire subtree instead of reusing
                    // slots.
                    if (!view.isTv) {
                        composer.startReplaceableGroup(-1712848097)
                        sourceInformationMarkerStart(composer, 2023513938, "CC:CompositionLocal.kt#9igjgp")
                        // `LocalDensity` is read from the composition, so converting pixels to dp
                        // follows the density of the current screen.
                        val density = composer.consume(LocalDensity)
                        sourceInformationMarkerEnd(composer)
                        LoadingUi_AjpBEmI(
                            density.run {
                                // Turns the stored bottom margin from pixels into dp by dividing
                                // by the density. For example, 96 px at density 3.0 gives 32.dp.
                                bottomContainerMarginDelegate.intValue.toDp()
                            },
                            stateDelegate.value.isFullscreen,
                            configurationStateDelegate.value,
                            { view.oasisActionSink.onFullscreenToggleClicked(it) },
                            composer,
                            512,
                            0,
                        )
                        // Closes the phone loading group opened above. It must come before the
                        // outer group's end.
                        composer.endReplaceableGroup()
                    } else {
                        composer.startReplaceableGroup(-1712847369)
                        sourceInformationMarkerStart(composer, 2023513938, "CC:CompositionLocal.kt#9igjgp")
                        val density = composer.consume(LocalDensity)
                        sourceInformationMarkerEnd(composer)
                        // The TV loading UI receives only the bottom margin. It gets no fullscreen
                        // flag, configuration or toggle callback, so the loading state offers no
                        // fullscreen action on TV.
                        TvLoadingUi_kHDZbjc(
                            density.run {
                                bottomContainerMarginDelegate.intValue.toDp()
                            },
                            composer,
                            0,
                            0,
                        )
                        composer.endReplaceableGroup()
                    }
                    // Closes the outer Loading group, balancing the start at the top of this
                    // branch regardless of which inner path ran.
                    composer.endReplaceableGroup()
                }

                // Live playback controls, faded by the shared alpha value and wired to rewind,
                // play/pause and forward actions on the action sink.
                OasisControlsView.ControlsType.Live -> {
                    composer.startReplaceableGroup(-1712847023)
                    sourceInformationMarkerStart(composer, 2023513938, "CC:CompositionLocal.kt#9igjgp")
                    val density = composer.consume(LocalDensity)
                    sourceInformationMarkerEnd(composer)
                    // The action bar slot routes clicks through `view.onActionBarActionClicked`,
                    // which receives the sink call as `onAction`. The separate action lambda
                    // passed further down sends actions straight to the sink. The recommendation
                    // count passed to the action bar is the current size of the recommendations
                    // list.
                    LiveControlsUi_WsuR4So(
                        stateDelegate.value,
                        Modifier
                            .alpha(controlsAlphaDelegate.floatValue),
                        configurationStateDelegate.value,
                        playPauseStateDelegate.value,
                        tvPlayPauseState,
                        { view.oasisActionSink.onRewindClicked() },
                        { state -> view.oasisActionSink.onPlayPauseClicked(state) },
                        { view.oasisActionSink.onForwardClicked() },
                        composableLambda(composer, 1143959675, true) { _: Modifier, _: Composer, _: Int ->
                            ActionBar(
                                state = actionBarStateDelegate.value,
                                recommendationCount = recommendationStateDelegate.value.recommendations.size,
                                onActionClicked = { action ->
                                    view.onActionBarActionClicked(
                                        actionType = action,
                                        onAction = { view.oasisActionSink.onActionBarActionClicked(it) },
                                    )
                                },
                                isTv = view.isTv,
                            )
                        },
                        composableLambda(composer, 2000609818, true) { modifier: Modifier, _: Composer, _: Int ->
                            Disclaimer(
                                state = disclaimerStateDelegate.value,
                                modifier = modifier,
                            )
                        },
                        density.run {
                            // Same pixel-to-dp conversion of the bottom margin as in the loading
                            // branch, using the density read at the start of this branch.
                            bottomContainerMarginDelegate.intValue.toDp()
                        },
                        actionBarStateDelegate.value,
                        { action ->
                            view.oasisActionSink.onActionBarActionClicked(action)
                        },
                        view.isTv,
                        composer,
                        905970176,
                        64,
                        0,
                    )
                    // Ends the Live group.
                    composer.endReplaceableGroup()
                }

                // Ad controls use neither the alpha modifier nor the jump or playlist features.
                // The modifier makes the container itself non-focusable and tags it "controls" for
                // UI tests.
                OasisControlsView.ControlsType.Ad -> {
                    composer.startReplaceableGroup(-1712844543)
                    // Fullscreen toggling and play/pause go to the same sink methods as in the
                    // other branches. The action bar slot is built the same way as in the Live
                    // branch.
                    AdControlsUi(
                        Modifier
                            .focusable(false)
                            .testTag("controls"),
                        stateDelegate.value,
                        playPauseStateDelegate.value,
                        configurationStateDelegate.value,
                        { state -> view.oasisActionSink.onPlayPauseClicked(state) },
                        { view.oasisActionSink.onFullscreenToggleClicked(it) },
                        composableLambda(composer, -1406277081, true) { _: Modifier, _: Composer, _: Int ->
                            ActionBar(
                                state = actionBarStateDelegate.value,
                                recommendationCount = recommendationStateDelegate.value.recommendations.size,
                                onActionClicked = { action ->
                                    view.onActionBarActionClicked(
                                        actionType = action,
                                        onAction = { view.oasisActionSink.onActionBarActionClicked(it) },
                                    )
                                },
                                isTv = view.isTv,
                            )
                        },
                        view.isTv,
                        composer,
                        1576960,
                        0,
                    )
                    // Ends the Ad group.
                    composer.endReplaceableGroup()
                }

                // Video-on-demand controls: the richest branch, combining playlist, seek,
                // thumbnails, jump controls, disclaimer, ad countdown and next-video teaser.
                OasisControlsView.ControlsType.VoD -> {
                    composer.startReplaceableGroup(-1712842884)

                    // Runs on every composition of this branch, replacing the thumbnail view
                    // model's supplier with one that always yields null.
                    view.thumbnailViewModel.setHorizontalRangeOnScreenSupplier { null }

                    sourceInformationMarkerStart(composer, 2023513938, "CC:CompositionLocal.kt#9igjgp")
                    // Two `LocalDensity` reads are made here. The first converts the bottom
                    // margin, and the second converts the scroll space adjustment further down.
                    val density = composer.consume(LocalDensity)
                    sourceInformationMarkerEnd(composer)
                    sourceInformationMarkerStart(composer, 2023513938, "CC:CompositionLocal.kt#9igjgp")
                    val scrollDensity = composer.consume(LocalDensity)
                    sourceInformationMarkerEnd(composer)

                    // Playlist navigation, jump controls, teaser clicks and fullscreen toggles are
                    // each forwarded to their own sink method. `playlistLazyState` and
                    // `tvPlaylistLazyState` are held in fields, so the list scroll position is
                    // kept across recompositions of this branch.
                    VodControlsUi_aN5chQE(
                        stateDelegate.value,
                        Modifier
                            .alpha(controlsAlphaDelegate.floatValue),
                        configurationStateDelegate.value,
                        playPauseStateDelegate.value,
                        tvPlayPauseState,
                        { view.oasisActionSink.onPlayPauseClicked(it) },
                        { view.oasisActionSink.onFullscreenToggleClicked(it) },
                        playlistStateDelegate.value,
                        { view.oasisActionSink.onPlaylistItemClicked(it) },
                        { view.oasisActionSink.onPreviousPlaylistItemClicked() },
                        { view.oasisActionSink.onNextPlaylistItemClicked() },
                        { view.oasisActionSink.onActionBarActionClicked(it) },
                        actionBarStateDelegate.value,
                        jumpControlsStateDelegate.value,
                        { view.oasisActionSink.onJumpControlsAction(it) },
                        thumbnailStateDelegate.value,
                        composableLambda(composer, -1400438309, true) { _: Modifier, _: Composer, _: Int ->
                            ActionBar(
                                state = actionBarStateDelegate.value,
                                recommendationCount = recommendationStateDelegate.value.recommendations.size,
                                onActionClicked = { action ->
                                    view.onActionBarActionClicked(
                                        actionType = action,
                                        onAction = { view.oasisActionSink.onActionBarActionClicked(it) },
                                    )
                                },
                                isTv = view.isTv,
                            )
                        },
                        composableLambda(composer, 151216220, true) { modifier: Modifier, _: Composer, _: Int ->
                            Disclaimer(
                                state = disclaimerStateDelegate.value,
                                modifier = modifier,
                            )
                        },
                        composableLambda(composer, 1702870749, true) { modifier: Modifier, _: Composer, _: Int ->
                            AdCountdown(
                                state = adCountdownStateDelegate.value,
                                modifier = modifier,
                            )
                        },
                        composableLambda(composer, -1040442018, true) { modifier: Modifier, _: Composer, _: Int ->
                            NextVideoTeaser(
                                state = nextVideoTeaserStateDelegate.value,
                                showCountdown = view.showCountdown,
                                onImageClicked = { view.onOpenUrlRequested(it) },
                                isTv = view.isTv,
                                modifier = modifier,
                            )
                        },
                        nextVideoTeaserStateDelegate.value,
                        { view.oasisActionSink.onTeaserNextVideoClicked() },
                        view.isTv,
                        seekBarStateDelegate.value.isUserSeeking,
                        seekBarStateDelegate.value.seekHeadPositionMillis,
                        density.run {
                            // Bottom margin in dp, for example 60 px at density 2.0 gives 30.dp.
                            bottomContainerMarginDelegate.intValue.toDp()
                        },
                        playlistLazyState,
                        tvPlaylistLazyState,
                        scrollDensity.run {
                            // `view.scrollSpaceAdjustment` is converted from pixels to dp using
                            // the second density read.
                            view.scrollSpaceAdjustment.toDp()
                        },
                        view.playerViewHeight,
                        view.bottomContainerController.shouldUseDefaultComposeBottomContainer(),
                        { widthPx ->
                            view.disclaimerWidthPx = widthPx
                            // When the UI reports the disclaimer's measured width, the width is
                            // stored on the view first and then visibility is re-animated from the
                            // current alpha, so the animation sees the new width.
                            view.animateControlsVisibility(controlsAlphaDelegate.floatValue)
                        },
                        composer,
                        512,
                        920388096,
                        8,
                        0,
                        0,
                        0,
                    )
                    // Ends the VoD group.
                    composer.endReplaceableGroup()
                }

                // Error screen. It composes only when `stateDelegate.value.error` is non-null.
                // With a null error the group is still opened and closed, but nothing is emitted
                // inside it.
                OasisControlsView.ControlsType.Error -> {
                    composer.startReplaceableGroup(-1712837463)
                    // The error is mapped to display state through `ErrorState.getErrorState`
                    // using the view's context, and this mapping runs on every recomposition of
                    // this branch.
                    stateDelegate.value.error?.let { error ->
                        ErrorUi(
                            ErrorState.getErrorState(view.context, error),
                            composableLambda(composer, 1437384107, true) { _: Modifier, _: Composer, _: Int ->
                                ActionBar(
                                    state = actionBarStateDelegate.value,
                                    recommendationCount = recommendationStateDelegate.value.recommendations.size,
                                    onActionClicked = { action ->
                                        view.onActionBarActionClicked(
                                            actionType = action,
                                            onAction = { view.oasisActionSink.onActionBarActionClicked(it) },
                                        )
                                    },
                                    isTv = view.isTv,
                                )
                            },
                            actionBarStateDelegate.value,
                            { action ->
                                view.oasisActionSink.onActionBarActionClicked(action)
                            },
                            view.isTv,
                            composer,
                            560,
                            0,
                        )
                    }
                    // Ends the Error group. It sits outside the `let`, so it runs for both null
                    // and non-null errors.
                    composer.endReplaceableGroup()
                }

                // Audio controls. The callbacks and the action bar slot are built as locals first,
                // then passed positionally to the audio UI.
                OasisControlsView.ControlsType.Audio -> {
                    composer.startReplaceableGroup(-1712836036)
                    // Play/pause forwards the action unchanged to the sink, as in the other
                    // branches.
                    val onPlayPauseClicked: (PlayPauseAction) -> Unit = { state -> view.oasisActionSink.onPlayPauseClicked(state) }
                    val onControlsAction: (ControlsAction) -> Unit = { view.oasisActionSink.onFullscreenToggleClicked(it) }
                    // Action bar slot identical in behaviour to those in the other branches,
                    // including the two-step click routing through
                    // `view.onActionBarActionClicked`.
                    val actionBar =
                        composableLambda(composer, 134954219, true) { _: Modifier, _: Composer, _: Int ->
                            ActionBar(
                                state = actionBarStateDelegate.value,
                                recommendationCount = recommendationStateDelegate.value.recommendations.size,
                                onActionClicked = { action ->
                                    view.onActionBarActionClicked(
                                        actionType = action,
                                        onAction = { view.oasisActionSink.onActionBarActionClicked(it) },
                                    )
                                },
                                isTv = view.isTv,
                            )
                        }
                    sourceInformationMarkerStart(composer, 2023513938, "CC:CompositionLocal.kt#9igjgp")
                    val density = composer.consume(LocalDensity)
                    sourceInformationMarkerEnd(composer)
                    // The modifier both fades the controls with the shared alpha and tags them
                    // "controls" for UI tests.
                    AudioControlsUi_egy_3UM(
                        Modifier
                            .alpha(controlsAlphaDelegate.floatValue)
                            .testTag("controls"),
                        stateDelegate.value,
                        configurationStateDelegate.value,
                        playPauseStateDelegate.value,
                        onPlayPauseClicked,
                        onControlsAction,
                        actionBar,
                        density.run {
                            bottomContainerMarginDelegate.intValue.toDp()
                        },
                        composer,
                        1573376,
                        0,
                    )
                    // Ends the Audio group.
                    composer.endReplaceableGroup()
                }

                // Recommendations screen, split into phone and TV subtrees with their own group
                // keys. Both variants restart the video through `view.restartVideo()`.
                OasisControlsView.ControlsType.Recommendations -> {
                    composer.startReplaceableGroup(-1712834218)
                    if (!view.isTv) {
                        composer.startReplaceableGroup(-1712834177)
                        sourceInformationMarkerStart(composer, 2023513938, "CC:CompositionLocal.kt#9igjgp")
                        val density = composer.consume(LocalDensity)
                        sourceInformationMarkerEnd(composer)
                        // The phone variant reads the fullscreen flag from `view.controlsState`,
                        // not from `stateDelegate` as the other branches do.
                        RecommendationsUi_DzVHIIc(
                            recommendationStateDelegate.value,
                            density.run {
                                // The scroll space adjustment is converted to dp in the same way
                                // as in the VoD branch, for example 40 px at density 2.0 gives
                                // 20.dp.
                                view.scrollSpaceAdjustment.toDp()
                            },
                            view.controlsState.isFullscreen,
                            { view.restartVideo() },
                            composer,
                            8,
                            0,
                        )
                        // Closes the phone recommendations group.
                        composer.endReplaceableGroup()
                    } else {
                        composer.startReplaceableGroup(-1712833610)
                        sourceInformationMarkerStart(composer, 2023513938, "CC:CompositionLocal.kt#9igjgp")
                        val density = composer.consume(LocalDensity)
                        sourceInformationMarkerEnd(composer)
                        // The TV variant takes no fullscreen flag. It receives only the
                        // recommendations, the spacing and the restart callback.
                        TvRecommendationsUi_uFdPcIQ(
                            recommendationStateDelegate.value,
                            density.run {
                                view.scrollSpaceAdjustment.toDp()
                            },
                            { view.restartVideo() },
                            composer,
                            8,
                            0,
                        )
                        // Closes the TV recommendations group.
                        composer.endReplaceableGroup()
                    }
                    // Closes the outer Recommendations group, balancing its start whichever
                    // variant ran.
                    composer.endReplaceableGroup()
                }

                else -> {
                    // Any other controls type emits an empty group, so the composer still sees a
                    // balanced start/end pair and nothing is drawn.
                    composer.startReplaceableGroup(-1712833078)
                    composer.endReplaceableGroup()
                }
            }
            // Ends the trace event opened at the top, under the same recording check.
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}

/*
 * Supplies the row content for the VOD controls when the composer invokes it with a RowScope. It
 * wraps four content objects as composable lambdas and builds two handler objects through remember
 * groups, keyed on visibility and the controls publisher. It then hands everything to VodControls.
 * All state arrives through the constructor, and the body is bracketed by trace events only while
 * tracing is active.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.compose.Dimensions
import de.renmezo.oasisplayer.oasisui.compose.tv.FocusedComposable
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import de.renmezo.oasisplayer.oasisui.seekbar.SeekbarActions
import de.renmezo.oasisplayer.oasisui.seekbar.ThumbnailState
import de.renmezo.oasisplayer.widget.control.TvPlayPauseAction
import kotlin.Triple
import kotlin.jvm.internal.Ref

/**
 * Captures every input at construction. dirty, dirty1 and dirty2 are bit flags from the enclosing
 * composable. Here they are only passed on to the content objects, or masked and forwarded to
 * VodControls. bottomMargin is held as a Ref, so its value is read when invoke runs, not when this
 * object is built.
 */
internal class ControlsUiRowContent(
    private val bottomMargin: Ref.FloatRef,
    private val actionBarPublisher: (ActionBarAction) -> Unit,
    private val actionBarState: ActionBarState,
    private val tvActionBarFocusRequester: FocusRequester,
    private val sliderFocusRequester: FocusRequester,
    private val focusedComposableState: MutableState<FocusedComposable>,
    private val isVisible: Boolean,
    private val controlsPublisher: (ControlsAction) -> Unit,
    private val dirty: Int,
    private val isUserSeeking: Boolean,
    private val isTv: Boolean,
    private val dirty1: Int,
    private val dirty2: Int,
    private val controlsState: ControlsState,
    private val seekbarPublisher: (SeekbarActions) -> Unit,
    private val thumbnailState: ThumbnailState,
    private val seekHeadPositionMillis: Long,
    private val showBottomPlaylist: Boolean,
    private val tvPlayPausePublisher: (TvPlayPauseAction) -> Unit,
    private val tvPlayPauseToggleState: MutableState<Triple<Boolean, Boolean, Boolean>>,
    private val initialToggleState: Triple<Boolean, Boolean, Boolean>,
    private val bottomFocusRequester: FocusRequester,
    private val configurationState: OasisControlsView.Configuration,
    private val dimens: Dimensions
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        // Nothing changed and the composer allows skipping: keep the previous composition
        if ((changed and 81) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // The early return above happens before this start, so every traceEventStart reached here
        // is matched by the traceEventEnd at the end of the body.
        if (isTraceInProgress()) {
            traceEventStart(-1819037151, changed, -1, "de.renmezo.oasisplayer.oasisui.compose.vod.VodControlsUi.<anonymous>.<anonymous> (VodControlsUi.kt:386)")
        }
        // The keys are constants, so each recomposition finds the same group for each content
        // lambda, and the lambda is refreshed with the newly captured values instead of being
        // recreated.
        val overlayContent = composableLambda(composer, -1739069293, true, ControlsOverlayContent(controlsState, isTv, seekbarPublisher, dirty1, thumbnailState, seekHeadPositionMillis, isUserSeeking, showBottomPlaylist, focusedComposableState, isVisible, controlsPublisher, dirty, tvPlayPausePublisher, tvPlayPauseToggleState, initialToggleState, sliderFocusRequester, tvActionBarFocusRequester, bottomFocusRequester, dirty2))
        val headerContent = composableLambda(composer, 165610772, true, ControlsHeaderContent(isTv, isUserSeeking, thumbnailState, controlsState, dirty, dirty2))
        val seekbarContent = composableLambda(composer, 2070290837, true, ControlsSeekbarContent(isUserSeeking, controlsState, thumbnailState, isTv, seekHeadPositionMillis))
        val detailsContent = composableLambda(composer, -2009798843, true, ControlsDetailContent(isTv, configurationState, thumbnailState, isUserSeeking, dimens, controlsState, controlsPublisher, dirty))
        // Reads the current element at composition time, so a margin changed through the Ref after
        // construction is still picked up.
        val bottomMargin = bottomMargin.element

        val tvActionBarFocusRequester = tvActionBarFocusRequester

        val f = focusedComposableState

        // Start and end of this replaceable group must stay paired; removing either would misalign
        // the composer's groups for everything composed after it.
        composer.startReplaceableGroup(1618982084)
        sourceInformation(composer, "CC(remember)P(1,2,3):Composables.kt#9igjgp")
        // Uses the non-short-circuit or so all three changed calls run on every pass. Each call
        // consumes a slot, and skipping one would shift the slots read afterwards.
        val invalid = composer.changed(f) or composer.changed(isVisible) or composer.changed(controlsPublisher)
        var rememberedValue = composer.rememberedValue()

        // The handler is rebuilt on first composition, when nothing is remembered yet, or when any
        // of the three keys differs. Otherwise the remembered instance is reused.
        if (invalid || rememberedValue === Composer.Companion.Empty) {
            rememberedValue = ControlsVisibilityHandler(
                isVisible,
                controlsPublisher,
                focusedComposableState
            )
            composer.updateRememberedValue(rememberedValue)
        }
        composer.endReplaceableGroup()

        val resetTimeout = rememberedValue as (Any) -> Unit

        val visible = isVisible

        val controlsPublisher = controlsPublisher

        // The second remember is keyed only on visibility and the publisher. A change to
        // focusedComposableState alone therefore keeps the old toggle handler.
        composer.startReplaceableGroup(511388516)
        sourceInformation(composer, "CC(remember)P(1,2):Composables.kt#9igjgp")
        // Both changed calls always run for the same slot-order reason as in the first group.
        val invalid1 = composer.changed(visible) or composer.changed(controlsPublisher)
        var rememberedValue1 = composer.rememberedValue()
        if (invalid1 || rememberedValue1 === Composer.Companion.Empty) {
            rememberedValue1 = ControlsToggleHandler(isVisible, controlsPublisher)
            composer.updateRememberedValue(rememberedValue1)
        }
        composer.endReplaceableGroup()


        // The flag arguments are derived from the captured dirty values. changed keeps bits 4–6 of
        // dirty1, moved up twelve places, so dirty1 = 0x10 adds 0x10000 to the constant. dirty
        // moves bits 10–12 of dirty2 down to 4–6 and keeps bits 7–9, so dirty2 = 0x480 gives 0x10
        // or 0x80 = 0x90.
        de.renmezo.oasisplayer.oasisui.compose.vod.VodControls(
            overlayContent = overlayContent,
            headerContent = headerContent,
            seekbarContent = seekbarContent,
            detailsContent = detailsContent,
            bottomMargin = bottomMargin,
            actionBarPublisher = actionBarPublisher,
            actionBarState = actionBarState,
            tvActionBarFocusRequester = tvActionBarFocusRequester,
            playerSliderFocusRequester = sliderFocusRequester,
            resetTimeout = resetTimeout,
            rightHandlerElementOffsetHandler = rememberedValue1 as () -> Unit,
            isSeekingInProgress = isUserSeeking,
            isTv = isTv,
            composer = composer,
            // Change flags forwarded to VodControls
            changed = 0x200db6 or (dirty1 shl 12 and 0x70000),
            dirty = (dirty2 shr 6 and 0x70) or (dirty2 and 0x380)
        )
        // Closes the trace event opened at the start of the body, and only when tracing is active.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

package de.renmezo.oasisplayer.oasisui.compose.utils

import android.view.View
import de.renmezo.oasisplayer.oasisui.container.BottomContainerController
import de.renmezo.oasisplayer.oasisui.container.BottomContainerState
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Helper class which controls different aspects of the media bottom container controls (such as its visibility)
 * based on the [BottomContainerController] state.
 * @param scope coroutine scope to be used to launch a subscription on state changes. The launched job is managed internally.
 * @param container View to hook up to
 * @param focusOnCollapsed Callback that gets invoked if the container is collapsed e.g. during page change
 * @param marginBottomCallback Callback that gets invoked once the controls should get visible/invisible
 * @param alphaCallback Callback that gets invoked with the alpha the controls should get while the container expands
 * @param bottomContainerPeekHeight Peek height of the bottom container
 */
class ComposeBottomContainerControlsHelper(
    private val scope: CoroutineScope,
    container: View,
    private val focusOnCollapsed: () -> Unit = {},
    private val marginBottomCallback: (marginBottom: Int) -> Unit = {},
    private val alphaCallback: (float: Float) -> Unit = {},
    private val bottomContainerPeekHeight: Int = 0
) {
    private val controller: BottomContainerController =
        container.context.getServiceLocator()[BottomContainerController::class.java]
    private var job: Job? = null

    fun onAttachedToWindow() {
        // Cancelling any previous job first keeps a repeated attach from leaving two collectors
        // running on the same flow.
        job?.cancel()
        job = scope.launch {
            controller.flow.collect { onStateUpdate(it) }
        }
    }

    fun onDetachedFromWindow() {
        job?.cancel()
    }

    private fun onStateUpdate(state: BottomContainerState) {
        // A negative offset drives the bottom margin and a positive one drives the alpha; at
        // exactly 0 both callbacks fire.
        val margin = state.slideOffset
        if (margin <= 0f) {
            // The margin shrinks linearly from the peek height. With peek 120, offset -0.25 gives
            // 120 - 30 = 90, and offset -1 gives 0.
            marginBottomCallback(bottomContainerPeekHeight - (bottomContainerPeekHeight * abs(margin)).toInt())
        }
        if (margin >= 0f) {
            // The alpha fades as the offset grows: offset 0 gives 1, offset 0.25 gives 0.75,
            // offset 1 gives 0.
            alphaCallback((margin * -1.0 + 1.0).toFloat())
        }
        if (state is BottomContainerState.Collapsed) {
            focusOnCollapsed()
        }
    }
}

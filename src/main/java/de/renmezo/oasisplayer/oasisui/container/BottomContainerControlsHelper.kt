/*
 * Keeps controls in step with the bottom sheet by collecting the controller's state flow while
 * attached. Offsets from hidden to collapsed lift the given bottom views, offsets from collapsed
 * to expanded fade the container, and reaching Collapsed moves focus. Call onAttachedToWindow to
 * read the peek height and start collecting; onDetachedFromWindow stops it.
 */
package de.renmezo.oasisplayer.oasisui.container

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import de.renmezo.oasisplayer.InternalOasisApi
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator
import de.renmezo.oasisplayer.utils.getDimensionFromThemeAttribute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs

@InternalOasisApi
class BottomContainerControlsHelper(
	private val scope: CoroutineScope,
	private val container: View,
	private val focusOnCollapsed: View? = null,
	bottomViews: List<View> = emptyList()

) {
	private val controller = container.context.getServiceLocator()
		.get(BottomContainerController::class.java)
	/**
	 * Pairs each view with its bottom margin at construction, so each shift is added to that base
	 * instead of accumulating.
	 */
	private val bottomViews = bottomViews.map {  it to ((it.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) }
	private var bottomContainerPeekHeight: Int = 0
	private var job : Job? = null

	fun onAttachedToWindow() {
		bottomContainerPeekHeight = container.context.getDimensionFromThemeAttribute(
			R.attr.oasisBottomContainerPeekHeight
		).toInt()

		// Cancelling first keeps a repeated attach from leaving two collectors running.
		job?.cancel()
		job = scope.launch {
			controller.flow.collect { state ->
				onStateUpdate(state)
			}
		}
	}

	fun onDetachedFromWindow() {
		job?.cancel()
	}

	private fun onStateUpdate(state: BottomContainerState) {
		val offset = state.slideOffset
		if (offset <= 0f) {
			// apply margin
			bottomViews.forEach { view ->
				val offsetMargin = bottomContainerPeekHeight - (bottomContainerPeekHeight * abs(offset)).toInt()
				// Throws if a view's params are not ConstraintLayout.LayoutParams.
				val lp = view.first.layoutParams as ConstraintLayout.LayoutParams
				lp.bottomMargin = offsetMargin + view.second
				view.first.layoutParams = lp
			}
		}

		// Alpha is 1 minus the offset, so 0.5 gives 0.5 and 1 hides fully. Offset 0 runs both
		// branches.
		if (offset >= 0f) {
			// apply alpha
			container.alpha =  (offset * -1.0 + 1.0).toFloat()
		}

		if (state is BottomContainerState.Collapsed) {
			focusOnCollapsed?.requestFocus()
		}
	}
}

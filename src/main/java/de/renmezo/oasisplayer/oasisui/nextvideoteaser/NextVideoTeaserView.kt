/*
 * Hosts the next-video teaser, whose state comes from a view model taken from the service locator
 * and is collected only while attached. When the teased resource changes, it swaps in a child view
 * from the adapter. It then passes progress to that child and toggles visibility through a helper.
 * Clicks and the back key become PlayNext and Dismiss actions sent back to the view model.
 */
package de.renmezo.oasisplayer.oasisui.nextvideoteaser

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import de.renmezo.oasisplayer.oasisui.controls.ControlsVisibilityHelper
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator
import de.renmezo.oasisplayer.player_api.ContentResource
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class NextVideoTeaserView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val viewModel: NextVideoTeaserViewModel = context.getServiceLocator().get()
    private val scope = MainScope()
    /**
     * Last resource a child view was built for. A click plays this resource, so clicks before the
     * first render do nothing.
     */
    private var cachedResource: ContentResource? = null
    private val visibilityHelper = ControlsVisibilityHelper(this)

    init {
        setOnClickListener {
            cachedResource?.let { contentResource ->
                viewModel.dispatch(NextVideoTeaserAction.PlayNext(contentResource, false))
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        visibilityHelper.forceHide()
        visibilityHelper.forceHide()

        scope.launch {
            viewModel.flow.collect {
                render(it)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Using cancelChildren instead of cancel keeps the scope usable, so collection can start
        // again on the next attach.
        scope.coroutineContext.cancelChildren()
    }

    private fun updateRemainingTime(progress: Pair<Int, Int>) {
        (getChildAt(0) as? TeaserItem)?.updateRemainingTime(progress.second, progress.first)
    }

    internal fun render(state: NextVideoTeaserState) {
        state.contentResource.let {
            // The child is rebuilt only for a different, non-null resource. This keeps the
            // existing child and its timer state across progress-only updates.
            if (cachedResource != state.contentResource && state.contentResource != null) {
                removeAllViews()
                addView(viewModel.adapter.createView(this, state.contentResource))
                cachedResource = state.contentResource
            }
        }
        updateRemainingTime(state.progress)
        // Focus is requested only when the view goes from hidden to visible. Before a layout pass
        // it waits for the next layout, and the listener removes itself so focus is requested
        // once.
        if (!this.isVisible && state.isVisible) {
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                requestFocus()
            } else {
                addOnLayoutChangeListener(object : OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        requestFocus()
                    }
                })
            }
        }
        visibilityHelper.setVisible(state.isVisible)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (super.dispatchKeyEvent(event)) {
            true
        } else if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN && isVisible) {
            viewModel.dispatch(NextVideoTeaserAction.Dismiss)
            true
        } else
            false
    }
}

/*
 * Shows a fullscreen toggle as an image switcher whose image views come from makeView. While
 * attached to a window, it watches the view model's fullscreen flag and the configuration's hide
 * flag and passes each new pair to render, which sets visibility, icon and tag. A click only
 * dispatches ToggleFullscreen; the icon changes once the view model's flow reports the new state.
 */
package de.renmezo.oasisplayer.widget.control

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.ViewSwitcher

import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.OasisUiConfigurationHolder
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class FullscreenButton(
    context: Context,
    attrs: AttributeSet? = null
) : ImageSwitcher(context, attrs), ViewSwitcher.ViewFactory, View.OnClickListener {

    /**
     * Lives as long as the view; detaching cancels only its children, so a later attach can launch
     * again in the same scope.
     */
    private val scope = MainScope()
    private val configurationHolder: OasisUiConfigurationHolder =
        getContext().getServiceLocator().get(OasisUiConfigurationHolder::class.java)
    private val viewModel: ControlsViewModel =
        getContext().getServiceLocator().get(ControlsViewModel::class.java)

    init {
        // The factory has to be set before setImageResource, because the switcher draws images
        // into the child views the factory supplies.
        setFactory(this)
        setOnClickListener(this)
        setImageResource(R.drawable.ic_fullscreen)
        tag = "fullscreen"
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scope.launch {
            // combine emits only after both flows have emitted once, then again whenever either
            // flag changes; the distinct filters drop states where only other fields changed.
            combine(
                viewModel.flow.distinctUntilChangedBy { state -> state.isFullscreen }
                    .map { state -> state.isFullscreen },
                configurationHolder.flow.distinctUntilChangedBy { it.hideFullscreenButton }
                    .map { it.hideFullscreenButton },
                ::Pair
            ).collect { (isFullscreen, isFullscreenButtonHidden) ->
                render(isVisible = !isFullscreenButtonHidden, isFullscreen = isFullscreen)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scope.coroutineContext.cancelChildren()
    }

    internal fun render(isVisible: Boolean, isFullscreen: Boolean) {
        // When hidden the method returns early, so icon and tag keep their last values until the
        // button is shown again.
        if (isVisible.not()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        // The tag names the action a click would take: in fullscreen it is "normalscreen" with the
        // exit icon, otherwise "fullscreen".
        tag = if (isFullscreen) {
            setImageResource(R.drawable.ic_fullscreen_exit)
            "normalscreen"
        } else {
            setImageResource(R.drawable.ic_fullscreen)
            "fullscreen"
        }
    }

    override fun makeView(): View {
        return ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onClick(v: View) {
        viewModel.dispatch(ControlsAction.ToggleFullscreen)
    }
}

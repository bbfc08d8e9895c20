/*
 * A ConstraintLayout for the loading state that inflates its binding into itself and, on TV only,
 * makes the spinner focusable and moves focus to it. It moves focus there again whenever the
 * focus-catcher listener is called with true. Attach and detach pair the listener registration
 * with the bottom-container helper calls. Key events go to the children first. On TV, a BACK
 * key-down that nothing else handled calls the configured showCloseButton callback, and the event
 * is marked in keyDownHandledHelper so later checks swallow it.
 */
package de.renmezo.oasisplayer.oasisui.loading

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import de.renmezo.oasisplayer.databinding.LoadingViewBinding
import de.renmezo.oasisplayer.oasisui.KeyDownHandledHelper
import de.renmezo.oasisplayer.oasisui.OasisUiConfigurationHolder
import de.renmezo.oasisplayer.oasisui.container.BottomContainerControlsHelper
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator
import de.renmezo.oasisplayer.utils.Utils
import de.renmezo.oasisplayer.widget.control.FocusCatcher
import kotlinx.coroutines.MainScope

class LoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Passing this as the parent attaches the inflated views directly to this layout.
     */
    private val binding = LoadingViewBinding.inflate(LayoutInflater.from(context), this)
    private val isTv = Utils.isTV(context)
    private val configurationDelegate = context.getServiceLocator().get<OasisUiConfigurationHolder>()
    /**
     * Each read goes through the holder's delegate getValue, so dispatchKeyEvent sees whatever
     * configuration the holder returns at key time.
     */
    private val configuration by configurationDelegate

    private val keyDownHandledHelper = KeyDownHandledHelper()
    private val focusCatcher = context.getServiceLocator().get<FocusCatcher>()
    /**
     * Registered only on TV. The spinner takes focus back only when the callback argument is true.
     */
    private val focusCatcherListener = FocusCatcher.Listener {
        if (it) {
            binding.loadingSpinner.requestFocus()
        }
    }

    /**
     * seekbarSpacer is nullable in the binding, so an empty list is passed when that view is
     * absent.
     */
    private val bottomContainerHelper = BottomContainerControlsHelper(
        MainScope(),
        this,
        null,
        binding.seekbarSpacer?.let { listOf(it) } ?: emptyList()
    )

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The spinner gives the TV view tree a focus target, so that key events can reach
        // dispatchKeyEvent here.
        if (isTv) {
            binding.loadingSpinner.apply {
                isFocusable = true
                isFocusableInTouchMode = true
            }
            binding.loadingSpinner.requestFocus()
            focusCatcher.addListener(focusCatcherListener)
        }
        bottomContainerHelper.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        bottomContainerHelper.onDetachedFromWindow()
        // Removal mirrors the TV-only registration in onAttachedToWindow.
        if (isTv) {
            focusCatcher.removeListener(focusCatcherListener)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Children get the first chance at every key event. Only what they leave unhandled reaches
        // the checks below.
        if (super.dispatchKeyEvent(event)) {
            return true
        }

        if (!isTv) {
            return false
        }

        // Swallow key events that were already handled once
        if (keyDownHandledHelper.wasHandled(event)) {
            return true
        }

        val showCloseButton = configuration.showCloseButton
        if (showCloseButton != null) {
            // Only the down action of BACK triggers the callback. When showCloseButton is null,
            // BACK falls through and false is returned.
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                showCloseButton.invoke()
                keyDownHandledHelper.setHandled(event)
                return true
            }
        }

        return false
    }

}

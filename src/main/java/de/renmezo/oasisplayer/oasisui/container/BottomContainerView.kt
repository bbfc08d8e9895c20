/*
 * Shows the bottom part of the player and keeps it in step with two shared state flows while it is
 * attached to a window. The controller's flow drives render, which sizes and fades the collapse
 * button by the slide offset. The controls view model's visibility drives the visibility helper's
 * show and hide animations. When a hide starts, an expanded container is collapsed. On TV, focus
 * changes expand or collapse the container, and Back goes to the controller once the children have
 * not handled it.
 */
package de.renmezo.oasisplayer.oasisui.container

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.BottomContainerViewBinding
import de.renmezo.oasisplayer.oasisui.KeyDownHandledHelper
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import de.renmezo.oasisplayer.oasisui.controls.ControlsVisibilityHelper
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator
import de.renmezo.oasisplayer.utils.Utils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.launch

/**
 * Container for everything that is displayed at the bottom of the player viewport.
 *
 * Its visibility follows the controls visibility of the [ControlsViewModel], while the
 * expanded/collapsed state is driven by the [BottomContainerController].
 *
 * On TV devices the container is expanded and the controls are shown when any element in it is
 * focused. When the focus is moved outside of it, the container is collapsed.
 *
 * On non-TV devices users can collapse the container by pressing a dedicated button.
 */
class BottomContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private val isTv = Utils.isTV(context)
    /**
     * Child coroutines are cancelled on detach, but the scope itself is never cancelled, so a
     * later attach can launch its collectors again.
     */
    private val scope = MainScope()
    /**
     * Passing this view as the parent places the inflated views under this ConstraintLayout.
     */
    private val binding = BottomContainerViewBinding.inflate(LayoutInflater.from(context), this)
    private val controlsViewModel = getServiceLocator(context).get(ControlsViewModel::class.java)
    private val containerController = getServiceLocator(context).get(BottomContainerController::class.java)
    private val keyDownHandledHelper = KeyDownHandledHelper()

    internal val container: ViewGroup
        get() = binding.container

    // Becomes false when the hide animation starts and true again when the show animation ends.
    private var isFullyVisible = true

    /**
     * The show animation sets isFullyVisible back to true only when it ends. The hide animation
     * clears it as soon as it starts and collapses an expanded container at that moment, so the
     * container never stays expanded while it fades out.
     */
    internal val visibilityHelper =
        ControlsVisibilityHelper(this).also { helper ->
            helper.showAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    isFullyVisible = true
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            helper.hideAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    isFullyVisible = false

                    if (containerController.visibility == BottomContainerController.Visibility.Expanded) {
                        containerController.collapse()
                    }
                }

                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }

    /**
     * This is the button's height in pixels at slide offset 1; render scales it down toward 0.
     */
    private val collapseButtonHeight = resources.getDimensionPixelSize(
        R.dimen.oasis_bottom_container_collapse_button_height
    )

    init {
        // On TV the button can't take focus, so collapsing there depends only on focus leaving the
        // container. On other devices, tapping the button collapses it.
        if (isTv) {
            // Prevent the button from being focused.
            binding.collapseButton.isFocusable = false
            binding.collapseButton.isFocusableInTouchMode = false
        } else {
            binding.collapseButton.setOnClickListener {
                containerController.collapse()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        visibilityHelper.onAttachedToWindow()

        // The controller gets this view before either flow is collected.
        containerController.setContainerView(this)

        scope.launch {
            containerController.flow.collect { state ->
                render(state)
            }
        }

        scope.launch {
            // The state is collected only when isVisible actually changes, so updates to other
            // fields don't restart the animations.
            controlsViewModel.flow
                .distinctUntilChangedBy { it.isVisible }
                .collect { state ->
                    visibilityHelper.setVisible(state.isVisible)
                }
        }

        // The focus listener is added only on TV and removed on detach under the same check.
        if (isTv) {
            viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
        }
    }

    override fun onDetachedFromWindow() {
        // cancelChildren stops both collectors but keeps the scope usable for the next attach.
        scope.coroutineContext.cancelChildren()

        if (isTv) {
            viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener)
        }

        super.onDetachedFromWindow()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (keyDownHandledHelper.wasHandled(event)) {
            return true
        }

        // When a child consumed the key, controls are shown, so key activity inside the container
        // keeps them on screen.
        if (super.dispatchKeyEvent(event)) {
            controlsViewModel.dispatch(ControlsAction.Show)
            return true
        }

        // Only the Back key-down goes to the controller. If the controller consumes it, the event
        // is marked with the helper, which is checked first in this method.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (containerController.onBackPressed()) {
                keyDownHandledHelper.setHandled(event)
                return true
            }
        }

        return false
    }

    private fun render(state: BottomContainerState) {
        val currentOffset = state.slideOffset

        // A negative offset is ignored and the button keeps its previous size. For example, with a
        // 48 px button, offset 0.5 gives height 24, scale 0.5 and alpha 0.5, while offset 0 gives
        // zero height and full transparency.
        if (currentOffset < 0) {
            return
        }

        binding.collapseButton.apply {
            val lp = layoutParams
            lp.height = (collapseButtonHeight * currentOffset).toInt()
            layoutParams = lp
            scaleX = currentOffset
            scaleY = currentOffset
            alpha = currentOffset
        }
    }

    /**
     * This runs for every focus change in the window while attached on TV, but only acts when the
     * container is fully visible and not hidden.
     */
    private val focusListener = ViewTreeObserver.OnGlobalFocusChangeListener { _, new ->
        if (!isFullyVisible) {
            // We don't want to collapse container and show controls when container is hiding.
            return@OnGlobalFocusChangeListener
        }
        if (containerController.visibility == BottomContainerController.Visibility.Hidden) {
            // We don't want to collapse container and show controls when container and controls are hidden.
            return@OnGlobalFocusChangeListener
        }

        // The walk starts at the new focus itself and follows ViewGroup parents. A null focus
        // counts as outside the container and collapses it.
        val containsNewFocus = new?.ancestors()
            ?.contains(this)
            ?: false

        if (containsNewFocus) {
            containerController.expand()
            controlsViewModel.dispatch(ControlsAction.Show)
        } else {
            containerController.collapse()
        }
    }

    private fun View.ancestors(): Sequence<View> {
        // The sequence ends at the first parent that is not a ViewGroup.
        return generateSequence(this) { it.parent as? ViewGroup }
    }
}

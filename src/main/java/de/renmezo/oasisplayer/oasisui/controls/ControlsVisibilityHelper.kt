/*
 * Fades a container view in and out through its alpha. On construction and on attach, it snaps the
 * container to the visibility held in the controls view model. setVisible animates only on a real
 * change and cancels the opposite animator first, while forceShow and forceHide cancel both
 * animators and set the state at once. With goneWhenHidden, the container becomes VISIBLE when a
 * fade-in starts and GONE when a fade-out ends.
 */
package de.renmezo.oasisplayer.oasisui.controls

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import de.renmezo.oasisplayer.InternalOasisApi
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator

@InternalOasisApi
class ControlsVisibilityHelper(
  private val container: View,
  private val goneWhenHidden: Boolean = true
) {
  private val controlsViewModel = container.context.getServiceLocator()[ControlsViewModel::class.java]

  /**
   * VISIBLE is set at the start so the fade is drawn; alpha starts at 0, so nothing pops in.
   */
  val showAnimator: Animator = ObjectAnimator.ofFloat(container, View.ALPHA, 0f, 1f).apply {
    duration = OasisControlsView.ANIMATION_DURATION
    if (goneWhenHidden) {
      addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationStart(animation: Animator?) {
          container.visibility = View.VISIBLE
        }
      })
    }
  }
  val hideAnimator: Animator = ObjectAnimator.ofFloat(container, View.ALPHA, 1f, 0f).apply {
    duration = OasisControlsView.ANIMATION_DURATION
    if (goneWhenHidden) {
      addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }

        // GONE is set only on end, not on cancel, so a hide cut short by setVisible(true) leaves
        // the view in layout.
        override fun onAnimationEnd(animation: Animator?) {
          container.visibility = View.GONE
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationStart(animation: Animator?) {
        }
      })
    }
  }

  /**
   * Overwritten in init from the view model state, so the starting true is not kept.
   */
  private var _isVisible = true

  init {
    enforceUiStateVisibility()
  }

  fun setVisible(isVisible: Boolean) {
    // Repeated calls with the same value do nothing, so a running fade is not restarted.
    if (_isVisible == isVisible) return
    _isVisible = isVisible
    if (isVisible) {
      hideAnimator.cancel()
      showAnimator.start()
    } else {
      showAnimator.cancel()
      hideAnimator.start()
    }
  }

  fun onAttachedToWindow() {
    enforceUiStateVisibility()
  }

  private fun enforceUiStateVisibility() {
    // applies the current controls state immediately, without animation
    if (controlsViewModel.flow.value.isVisible) {
      forceShow()
    } else {
      forceHide()
    }
  }

  fun forceShow() {
    _isVisible = true
    showAnimator.cancel()
    hideAnimator.cancel()
    container.visibility = View.VISIBLE
    container.alpha = 1f
  }

  fun forceHide() {
    _isVisible = false
    showAnimator.cancel()
    hideAnimator.cancel()
    // Without goneWhenHidden the container keeps its layout space and is only made transparent.
    if (goneWhenHidden) {
      container.visibility = View.GONE
    }
    container.alpha = 0f
  }

  fun isVisible(): Boolean {
    return _isVisible
  }
}

/*
 * Shows backward and forward jump buttons that send jump actions to a view model taken from the
 * service locator, and mirrors that view model's state flow onto the buttons. The flow is
 * collected only while the view is attached to a window, and each emitted state goes through
 * render. Touch handling reads the flow's current value directly: a single press jumps when that
 * side's icon is visible, otherwise a double press jumps unless the opposite icon is showing.
 */
package de.renmezo.oasisplayer.oasisui.vod

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.JumpControlsBinding
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class JumpControlsView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

  private val binding: JumpControlsBinding = JumpControlsBinding.inflate(LayoutInflater.from(context), this)
  private val jumpControlsViewModel: JumpControlsViewModel = getServiceLocator(getContext()).get(JumpControlsViewModel::class.java)
  private val mainScope = MainScope()
  private var collectJob: Job? = null

  init {
    binding.jumpBackText.text = context.getString(R.string.skip_seconds, 15L)
    binding.jumpForwardText.text = context.getString(R.string.skip_seconds, 15L)

    binding.jumpBack.setOnTouchListener(object : DoubleClickListener() {
      override fun onDoubleClick(v: View?) {
        // A double press jumps backward only while the forward icon is hidden, e.g. two presses
        // 200 ms apart with both icons hidden dispatch one Backward action.
        if (!jumpControlsViewModel.flow.value.isForwardVisible) {
          jump(false)
        }
      }

      // A press while the icon is visible jumps at once and skips super, so it does not update the
      // double-click timestamp; every non-down event returns true and counts as consumed.
      override fun onTouch(v: View?, event: MotionEvent?): Boolean =
          if (event?.action == MotionEvent.ACTION_DOWN) {
            if (jumpControlsViewModel.flow.value.isBackwardVisible) {
              jump(false)
              true
            } else {
              super.onTouch(v, event)
            }
          } else {
            true
          }
    })

    // Same logic as the back button with the directions swapped.
    binding.jumpForward.setOnTouchListener(object : DoubleClickListener() {
      override fun onDoubleClick(v: View?) {
        if (!jumpControlsViewModel.flow.value.isBackwardVisible) {
          jump(true)
        }
      }

      override fun onTouch(v: View?, event: MotionEvent?): Boolean =
          if (event?.action == MotionEvent.ACTION_DOWN) {
            if (jumpControlsViewModel.flow.value.isForwardVisible) {
              jump(true)
              true
            } else {
              super.onTouch(v, event)
            }
          } else {
            true
          }
    })
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Cancelling any earlier job first keeps a repeated attach from running two collectors.
    collectJob?.cancel()
    collectJob = mainScope.launch {
      jumpControlsViewModel.flow.collect { state ->
        render(state)
      }
    }
  }

  override fun onDetachedFromWindow() {
    collectJob?.cancel()
    collectJob = null
    super.onDetachedFromWindow()
  }

  internal fun render(jumpControlsState: JumpControlsState) {
    binding.jumpBack.isEnabled = jumpControlsState.isEnabled
    binding.jumpForward.isEnabled = jumpControlsState.isEnabled

    binding.jumpBackIcon.animateIconVisibility(jumpControlsState.isBackwardVisible)
    binding.jumpForwardIcon.animateIconVisibility(jumpControlsState.isForwardVisible)
  }

  /**
   * A fade starts only when alpha is not already at the target, so repeated renders of the same
   * state add no animation; an icon partway through a fade counts as not at the target.
   */
  private fun View.animateIconVisibility(isVisible: Boolean) {
    when {
      alpha != 0f && !isVisible -> fade(targetAlpha = 0f)
      alpha != 1f && isVisible -> fade(targetAlpha = 1f)
      else -> return
    }
  }

  private fun View.fade(targetAlpha: Float, duration: Long = 300) {
    this.animate()
        .alpha(targetAlpha)
        .setDuration(duration)
        .setListener(null)
  }

  /**
   * Every jump is marked as coming from tapping, whether it came from a single or a double press.
   */
  private fun jump(jumpForward: Boolean) {
    if (jumpForward) {
      jumpControlsViewModel.dispatch(JumpControlsAction.Forward(isFromTapping = true))
    } else {
      jumpControlsViewModel.dispatch(JumpControlsAction.Backward(isFromTapping = true))
    }
  }
}

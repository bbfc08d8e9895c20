package de.renmezo.oasisplayer.oasisui.vod

import android.view.MotionEvent
import android.view.View

/**
 * A custom [View.OnTouchListener], that listens for double clicks on a view and triggers its [onDoubleClick]
 * method.
 */
abstract class DoubleClickListener : View.OnTouchListener {

  private var lastClickTime: Long = 0

  abstract fun onDoubleClick(v: View?)

  override fun onTouch(v: View?, event: MotionEvent?): Boolean {
    return if (event?.action == MotionEvent.ACTION_DOWN) {
      val clickTime = System.currentTimeMillis()
      // lastClickTime starts at 0, so the first tap never counts as a double click.
      val doubleClicked = clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA_MS
      if (doubleClicked) {
        onDoubleClick(v)
      }
      // Updated even after a double click, so three quick taps fire onDoubleClick twice.
      lastClickTime = clickTime
      doubleClicked
    } else {
      false
    }
  }

  companion object {
    private const val DOUBLE_CLICK_TIME_DELTA_MS = 300L
  }
}

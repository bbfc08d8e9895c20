/*
 * Detects a mostly vertical downward fling and calls swipeCallback. Pixel distances are converted
 * to dp using the screen density. onDown returns true, so each gesture counts as consumed from its
 * start.
 */
package de.renmezo.oasisplayer.widget.video

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent

internal class SwipeDownGestureListener(val context: Context, val swipeCallback: () -> Unit): GestureDetector.SimpleOnGestureListener() {

    val density by lazy {
        context.resources.displayMetrics.density
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if (e1 == null) {
            return false
        }

        val deltaX = Math.abs(e2.x - e1.x)
        val deltaXDP = deltaX / density

        val deltaY = e2.y - e1.y
        val deltaYDP = deltaY / density

        // For example, at density 2.75, a move 660 px down and 220 px sideways gives 240 dp and 80
        // dp, so the callback fires.
        if (deltaYDP > 200 && deltaXDP < 100) {
            swipeCallback()
            return true
        }

        return false
    }

    override fun onDown(e: MotionEvent): Boolean {
        return true
    }
}

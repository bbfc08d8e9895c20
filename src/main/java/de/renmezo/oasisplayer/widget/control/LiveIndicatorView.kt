/*
 * Shows whether live playback is at or near the live edge. Each render call picks one of two
 * drawables loaded once at construction. At the edge, the animated icon is shown and started and
 * the timeshift text is hidden. Otherwise a static icon is shown with the formatted timeshift, or
 * no timeshift text when it is null.
 */
package de.renmezo.oasisplayer.widget.control

import android.content.Context
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.LiveIndicatorViewBinding
import de.renmezo.oasisplayer.oasisui.formatTimeForLive
import de.renmezo.oasisplayer.oasisui.isLiveEdgeOrAlmost
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.setTextOrGone

class LiveIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = LiveIndicatorViewBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Both are nullable as returned by ResourcesCompat.getDrawable, and the same instances are
     * reused on every render rather than loaded again.
     */
    private val onLiveEdgeIcon: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.live_animation, null)
    private val notOnLiveEdgeIcon: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.ic_live_not_on_edge, null)

    fun render(state: ControlsState) {
        if (state.isLiveEdgeOrAlmost()) {
            tag = "live_red"
            binding.liveIcon.setImageDrawable(onLiveEdgeIcon)
            animateLiveIcon()
            binding.timeshift.visibility = View.GONE
        } else {
            tag = "live_grey"
            binding.liveIcon.setImageDrawable(notOnLiveEdgeIcon)
            binding.timeshift.setTextOrGone(state.timeshift?.formatTimeForLive())
        }
    }

    private fun animateLiveIcon() {
        // Starts the animation only when the drawable is one of the two animated types; for any
        // other drawable or null nothing happens. Start is called again on each render at the
        // edge.
        when (onLiveEdgeIcon) {
            is AnimatedVectorDrawableCompat -> {
                (onLiveEdgeIcon as AnimatedVectorDrawableCompat).start()
            }
            is AnimatedVectorDrawable -> {
                (onLiveEdgeIcon as AnimatedVectorDrawable).start()
            }
        }
    }
}

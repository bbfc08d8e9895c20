/*
 * Draws a marker drawable at each value in markers over a seek bar's track, then lets the normal
 * seek bar draw on top of them. Markers use the same units as progress and max, and setting the
 * list invalidates the view so the next onDraw repaints them. The drawable comes from the
 * markerDrawable styleable attribute. The listener passed to setOnSeekBarChangeListener is kept so
 * that setMax can replay the current progress to it.
 */
package de.renmezo.oasisplayer.widget.control

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.res.getDrawableOrThrow
import de.renmezo.oasisplayer.InternalOasisApi
import de.renmezo.oasisplayer.R
import kotlin.math.roundToInt

/**
 * Enables seekbar to show markers on the track.
 */
class MarkerSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    /**
     * Reused buffer for getLocationOnScreen, so reading the range allocates no new array each
     * time.
     */
    private val location = IntArray(2)

    private var listener: OnSeekBarChangeListener? = null

    var markers: List<Int>? = null
        set(value) {
            field = value
            invalidate()
        }

    var adMarker: Drawable?

    init {
        isClickable = true
        splitTrack = false

        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.MarkerSeekBar
        )
        // getDrawableOrThrow throws when the attribute is missing, so every use of this view must
        // supply markerDrawable.
        adMarker = a.getDrawableOrThrow(R.styleable.MarkerSeekBar_markerDrawable)
        a.recycle()
    }

    @InternalOasisApi
    val horizontalRangeOnScreen: Pair<Int, Int>
        get() {
            // Screen x of where the content starts and ends inside the padding; e.g. view at
            // x=100, width 400, paddings 16 gives (116, 484).
            getLocationOnScreen(location)
            val start = location[0] + paddingStart
            val end =
                location[0] + (width - paddingEnd)

            return Pair(start, end)
        }

    override fun setProgress(progress: Int, animate: Boolean) {
        super.setProgress(progress, animate)
    }

    @Synchronized
    override fun setMax(max: Int) {
        super.setMax(max)
        // Reports the current progress with fromUser false, so the listener sees the new max even
        // when progress itself did not change.
        listener?.onProgressChanged(this, progress, false)
    }

    override fun onDraw(canvas: Canvas) {
        adMarker?.let {
            markers?.forEach { marker ->
                if (marker in 1 until max) {
                    val bitmapW = it.intrinsicWidth
                    val progressBarH = when {
                        isFocused -> resources.getDimension(R.dimen.oasis_seek_bar_progress_height).roundToInt()
                        else -> resources.getDimension(R.dimen.oasis_seek_bar_progress_unfocused_height).roundToInt()
                    }
                    val thumbW = thumb.intrinsicWidth
                    // Bounds are centred on the origin, so after the translations the marker is
                    // centred on its point, with a height that follows focus.
                    it.setBounds(-bitmapW / 2, -progressBarH / 2, bitmapW / 2, progressBarH / 2)
                    val save = canvas.save()
                    // Offset of the marker along the range the thumb's center can travel.
                    val x =
                        marker * 1.0f / max * (width - paddingLeft - paddingRight + thumbOffset * 2 - thumbW)
                    // Moves the origin to where the thumb centre sits at progress 0, at
                    // mid-height; with the numbers above that is 20.
                    canvas.translate(paddingLeft - thumbOffset.toFloat() + thumbW / 2.0f, height / 2.0f)
                    canvas.translate(x, 0.0f)
                    it.draw(canvas)
                    // Undoes both translations before the next marker is drawn.
                    canvas.restoreToCount(save)
                }
            }
        }
        // Markers are drawn first, so the track and thumb paint over them.
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        // Scales a marker taller than the view down to the view height, keeping its aspect ratio;
        // e.g. 40x20 with h=10 gives bounds 0,0,20,10.
        adMarker?.takeIf { it.intrinsicHeight > h }?.let { d -> d.setBounds(0, 0, h * d.intrinsicWidth / d.intrinsicHeight, h) }
        super.onSizeChanged(w, h, oldW, oldH)
    }

    override fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener) {
        super.setOnSeekBarChangeListener(l)
        listener = l
    }
}

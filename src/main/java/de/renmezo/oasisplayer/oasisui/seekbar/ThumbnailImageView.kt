package de.renmezo.oasisplayer.oasisui.seekbar

import android.content.Context
import android.graphics.Bitmap
import android.text.format.DateUtils
import android.util.AttributeSet
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.ThumbnailImageViewBinding
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator
import kotlin.math.roundToInt
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class ThumbnailImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: ThumbnailImageViewBinding = ThumbnailImageViewBinding.inflate(LayoutInflater.from(context), this)
    private val viewModel: ThumbnailViewModel
    private var thumbnailBitmap: Bitmap? = null
    /**
     * Reused by every formatElapsedTime call, so a render allocates no new builder.
     */
    private val recycleStringBuilder = StringBuilder(8)
    // A CoroutineScope keeps track of all created Coroutines and provides a mechanism to cancel all
    // of them.
    private val scope = MainScope()

    init {
        clipToPadding = false
        val horizontalPadding = resources.getDimension(R.dimen.base_padding).toInt()
        setPadding(horizontalPadding, 0, horizontalPadding, 0)
        binding.timestamp.setTextSize(COMPLEX_UNIT_PX, resources.getDimension(R.dimen.timestamp_text_size))
        viewModel = context.getServiceLocator().get(ThumbnailViewModel::class.java)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Collects until onDetachedFromWindow cancels it.
        scope.launch {
            viewModel.flow.collect {
                render(it)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // coroutineContext.cancelChildren() vs coroutineContext.cancel()
        // NOTE: The main difference is that cancel will cancel "that one coroutine",
        // while cancelChildren will cancel all the "child coroutines of that one parent coroutine".
        // We want latter here.
        scope.coroutineContext.cancelChildren()
    }

    private fun render(state: ThumbnailState) {
        val bitmap = state.bitmap
        // The same bitmap instance as the last render returns early, so neither the timestamp nor
        // x is updated for it.
        if (bitmap === thumbnailBitmap) {
            return
        }
        if (bitmap == null) {
            // Thumb image not found, hide the view
            visibility = GONE
            binding.image.setImageDrawable(null)
            thumbnailBitmap = null
            return
        }
        visibility = VISIBLE
        binding.image.setImageBitmap(bitmap)
        thumbnailBitmap = bitmap

        // Position is in seconds. For example, 75.4 rounds to 75 and shows "01:15".
        binding.timestamp.text = formatElapsedTime(state.position.roundToInt())

        // Make sure thumbnail view stays inside parent view boundaries
        val parent = parent as ViewGroup
        val thumbViewWidth = resources.getDimension(R.dimen.thumbnail_width_with_padding).toInt()
        // Centers the thumbnail on screenXPosition, clamped to [0, parent.width - width]. For
        // example, screenXPosition 50 and thumbViewWidth 160 give -30, which is clamped to 0.
        // coerceIn throws if the parent is narrower than this view.
        x = (state.screenXPosition - thumbViewWidth / 2).coerceIn(0, parent.width - width).toFloat()
    }

    private fun formatElapsedTime(timeInSec: Int): String {
        return DateUtils.formatElapsedTime(recycleStringBuilder, timeInSec.toLong())
    }
}

/*
 * Custom seek bar layout that shows playback position, duration and an optional video title,
 * driven by SeekbarViewModel. While attached, it collects the view model's state flow on the main
 * dispatcher and redraws from each state. It also gives ThumbnailViewModel a supplier of the seek
 * bar's on-screen horizontal range. User drags flow the other way, as Seeking actions followed by
 * SeekingFinished. Attach and detach must pair up: detach stops collection and clears the
 * supplier.
 */
package de.renmezo.oasisplayer.oasisui.seekbar

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.SeekBarViewBinding
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator
import de.renmezo.oasisplayer.widget.control.render
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class SeekBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: SeekBarViewBinding = SeekBarViewBinding.inflate(LayoutInflater.from(context), this)

    private val mainScope = MainScope()

    /**
     * Reused buffer passed to DateUtils, so formatting the labels for every state does not
     * allocate a new builder.
     */
    private var recycleStringBuilder = StringBuilder()

    private val seekbarViewModel = getServiceLocator(context).get<SeekbarViewModel>()

    private val thumbnailViewModel = getServiceLocator(context).get<ThumbnailViewModel>()

    private val scope: CoroutineScope = mainScope

    init {
        binding.seekbar.setOnSeekBarChangeListener(OnSeekBarChangeListenerImpl())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        thumbnailViewModel.horizontalRangeOnScreenSupplier = { binding.seekbar.horizontalRangeOnScreen }
        scope.launch {
            seekbarViewModel.flow.collect { render(it) }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels only the collecting coroutine, not mainScope itself, so a later re-attach can
        // launch collection again.
        scope.coroutineContext.cancelChildren()
        thumbnailViewModel.horizontalRangeOnScreenSupplier = null
    }

    private fun render(state: SeekbarState) {
        // Hidden states are skipped entirely, so the labels, bar and title keep whatever they last
        // showed.
        if (!state.isVisible) return

        // While the user drags, the label follows the seek head rather than actual playback
        // progress.
        if (state.isUserSeeking) {
            setContentPositionAndDurationLabels(
                state.seekHeadPositionMillis.toInt(),
                state.durationMillis.toInt()
            )
        } else
            setContentPositionAndDurationLabels(
                state.progressMillis.toInt(),
                state.durationMillis.toInt()
            )

        binding.seekbar.render(state)

        binding.videoTitle.visibility = if (state.videoTitleState.isVisible) View.VISIBLE else View.GONE
        binding.videoTitle.text = state.videoTitleState.title
    }

    private fun setContentPositionAndDurationLabels(progressMillis: Int, durationMillis: Int) {
        // Integer division truncates: 125999 ms becomes 125 s, which DateUtils formats as 2:05.
        val progressSeconds = progressMillis / 1000
        val progressText = formatElapsedTime(progressSeconds)

        val durationSeconds = durationMillis / 1000
        val durationText = formatElapsedTime(durationSeconds)

        binding.videoPositionText.text = progressText
        binding.videoDurationText.text = context.getString(R.string.seekbar_duration_text, durationText)
    }

    private fun formatElapsedTime(timeInSec: Int): String =
        DateUtils.formatElapsedTime(recycleStringBuilder, timeInSec.toLong())

    private inner class OnSeekBarChangeListenerImpl : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Programmatic progress changes are ignored, so only user drags dispatch Seeking, and
            // the bar's progress value is sent as milliseconds.
            if (fromUser.not()) return
            seekbarViewModel.dispatch(SeekbarActions.Seeking(positionMillis = seekBar.progress.toLong()))
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            seekbarViewModel.dispatch(SeekbarActions.SeekingFinished)
        }

    }
}

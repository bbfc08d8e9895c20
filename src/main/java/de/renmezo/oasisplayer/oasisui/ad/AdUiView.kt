/*
 * Shows the player's ad overlay. While attached, it collects controls states on the main thread
 * and calls render for each one. render hides the whole view outside ad mode. While position or
 * duration is unknown it hides the countdown, the roll counter and the progress bar. Once both are
 * known it fills the remaining-time label and the progress bar, then updateAdPosition decides on
 * the roll counter. Detaching cancels the collection and any progress animator.
 */
package de.renmezo.oasisplayer.oasisui.ad

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.AdUiViewBinding
import de.renmezo.oasisplayer.oasisui.OasisUiConfigurationHolder
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import de.renmezo.oasisplayer.oasisui.getNowPlaying
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator
import de.renmezo.oasisplayer.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

internal class AdUiView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var progressAnimator: ObjectAnimator? = null

    /**
     * Detaching cancels only this scope's children, not the scope itself, so a later attach can
     * launch a new collection here.
     */
    private val scope: CoroutineScope = MainScope()
    private val controlsViewModel: ControlsViewModel =
        getServiceLocator(this.context).get(ControlsViewModel::class.java)
    private val configuration: OasisUiConfigurationHolder =
        getServiceLocator(this.context).get(OasisUiConfigurationHolder::class.java)

    /**
     * Passing this as the parent attaches the inflated layout directly to this view.
     */
    private val binding: AdUiViewBinding =
        AdUiViewBinding.inflate(LayoutInflater.from(context), this)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // collect suspends for as long as the flow runs, which is why onDetachedFromWindow must
        // cancel it.
        scope.launch {
            controlsViewModel.flow.collect {
                render(it)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        progressAnimator?.cancel()
        progressAnimator = null

        scope.coroutineContext.cancelChildren()
    }

    fun render(state: ControlsState) {
        isVisible = state.isAd

        // Early out if we are not in Ad mode
        if (!state.isAd) {
            return
        }

        // toInt truncates both values, so fractional parts never reach the label or the progress
        // bar.
        val position: Int? = state.position?.toInt()
        val duration: Int? = state.duration?.toInt()
        val isPlayerReady = position != null && duration != null

        binding.adRemainingDurationLabel.visibility =
            if (isPlayerReady) View.VISIBLE else View.GONE
        binding.adNumberInRollLabel.visibility = if (isPlayerReady) View.VISIBLE else View.GONE
        binding.adProgress.visibility = if (isPlayerReady) View.VISIBLE else View.GONE

        val isTv = Utils.isTV(context)
        binding.adFullscreenButton.visibility =
            if (isTv || configuration.value.hideFullscreenButton) {
                GONE
            } else {
                View.VISIBLE
            }

        // Repeats the readiness check so both values are smart-cast to non-null Int below.
        if (position == null || duration == null) {
            return
        }

        // For example, duration 30 and position 12 give a label of 18, and the progress bar reads
        // 12 of 30.
        val remainingDurationInSeconds: Int = duration - position

        // Fullscreen and TV use the long label text, and the other cases use the short one.
        val adRemainingLabelText =
            if (state.isFullscreen || isTv) R.string.ad_remaining_time_long else R.string.ad_remaining_time
        binding.adRemainingDurationLabel.text = context.getString(
            adRemainingLabelText,
            remainingDurationInSeconds.toString()
        )

        binding.adRemainingDurationLabel.visibility = View.VISIBLE

        binding.adProgress.max = duration
        binding.adProgress.progress = position
        updateAdPosition(state)
    }

    private fun updateAdPosition(uiState: UiState) {
        val adPositionWithinRoll = uiState.adPositionWithinRoll?.toInt()
        val adRollLength = uiState.adRollLength?.toInt()

        // Uses INVISIBLE so the label keeps its layout space. The counter is hidden when either
        // value is missing, when the current item has no ad URL, or when the roll holds a single
        // ad.
        if (adPositionWithinRoll == null || adRollLength == null || uiState.getNowPlaying()?.adUrl == null || adRollLength == 1) {
            binding.adNumberInRollLabel.visibility = View.INVISIBLE
            return
        }

        binding.adNumberInRollLabel.text = resources.getString(
            R.string.ad_count,
            adPositionWithinRoll.toString(),
            adRollLength.toString()
        )

        binding.adNumberInRollLabel.visibility = View.VISIBLE
    }
}

/*
 * Shows either a play, pause or replay button or a loading spinner, driven by states from
 * PlayPauseViewModel. The view model comes from the context's service locator, and each button
 * click is forwarded to it as Click. States are collected only while the view is attached:
 * attaching launches a collector in a main scope and detaching cancels it.
 */
package de.renmezo.oasisplayer.widget.control

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.PlayPauseViewBinding
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

internal class PlayPauseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val viewModel: PlayPauseViewModel = context.getServiceLocator().get()
    private val binding: PlayPauseViewBinding = PlayPauseViewBinding.inflate(LayoutInflater.from(context), this)
    private val scope = MainScope()

    init {
        binding.playPauseButton.setOnClickListener {
            viewModel.dispatch(PlayPauseAction.Click)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scope.launch {
            viewModel.flow.collect { render(it) }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // cancelChildren leaves the scope itself active, so a later reattach can launch a new
        // collector.
        scope.coroutineContext.cancelChildren()
    }

    private fun render(state: PlayPauseState) {
        visibility = if (state == PlayPauseState.Hidden) GONE else VISIBLE
        if (state == PlayPauseState.ShowLoading) {
            binding.loadingSpinner.visibility = VISIBLE
            binding.playPauseButton.visibility = GONE
        } else {
            binding.playPauseButton.visibility = VISIBLE
            binding.loadingSpinner.visibility = GONE
            // Hidden also reaches this branch and gets the play icon, but the whole view is
            // already GONE.
            val (icon, tag) = when (state) {
                PlayPauseState.ShowPause -> R.drawable.ic_pause to "pause"
                PlayPauseState.ShowReplay -> R.drawable.ic_replay to "replay"
                else -> R.drawable.ic_play to "play"
            }
            binding.playPauseButton.apply {
                setImageResource(icon)
                // The tag records which icon is shown, as a string.
                this.tag = tag
            }
        }
    }
}

/*
 * Shows the now-playing item's title in a binding-inflated layout, refreshed from the
 * ControlsViewModel flow while the view is attached to a window. Collection starts on attach and
 * is cancelled on detach, and only changes of the now-playing item reach render.
 */
package de.renmezo.oasisplayer.oasisui.radio

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import de.renmezo.oasisplayer.databinding.AudioUiViewBinding
import de.renmezo.oasisplayer.oasisui.getNowPlaying
import de.renmezo.oasisplayer.oasisui.setTextOrGone
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class AudioUiView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    private val scope = MainScope()
    private val controlsViewModel: ControlsViewModel
    private val binding: AudioUiViewBinding

    init {
        controlsViewModel = context.getServiceLocator().get(ControlsViewModel::class.java)
        // The two-argument binding inflate adds the layout's views straight into this
        // ConstraintLayout.
        binding = AudioUiViewBinding.inflate(LayoutInflater.from(context), this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scope.launch {
            // The comparator treats states as equal when their getNowPlaying() results are equal,
            // so other state changes don't re-set the title.
            controlsViewModel.flow
                    .distinctUntilChanged { old, new ->
                        old.getNowPlaying() == new.getNowPlaying()
                    }
                    .collect {
                        render(it)
                    }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only children are cancelled, keeping the scope usable for the next attach.
        scope.coroutineContext.cancelChildren()
    }

    private fun render(state: ControlsState) {
        // When getNowPlaying() returns null, the title passed here is null.
        binding.title.setTextOrGone(state.getNowPlaying()?.title)
    }
}

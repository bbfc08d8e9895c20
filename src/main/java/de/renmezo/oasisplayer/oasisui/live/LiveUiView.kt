/*
 * Draws the live-stream controls overlay (title, live indicator, back-to-live button and info
 * label) from ControlsViewModel's state flow, which is collected while the view is attached. Two
 * helpers work on the same container: ControlsVisibilityHelper shows or hides it, and
 * BottomContainerControlsHelper, which shares this view's scope, handles the bottom views. Attach
 * hooks both helpers in before collection starts. Detach stops the bottom helper and cancels
 * collection but leaves the scope usable. Each render compares against the previous state to catch
 * play/pause switches.
 */
package de.renmezo.oasisplayer.oasisui.live

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import de.renmezo.oasisplayer.databinding.LiveUiViewBinding
import de.renmezo.oasisplayer.oasisui.getNowPlaying
import de.renmezo.oasisplayer.oasisui.setTextOrGone
import de.renmezo.oasisplayer.oasisui.container.BottomContainerControlsHelper
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import de.renmezo.oasisplayer.oasisui.controls.ControlsVisibilityHelper
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

internal class LiveUiView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val scope: CoroutineScope = MainScope()
    private val controlsViewModel: ControlsViewModel
    private val binding: LiveUiViewBinding
    private val bottomContainerHelper: BottomContainerControlsHelper
    private val visibilityHelper: ControlsVisibilityHelper
    /**
     * Last rendered state; it stays null until the first emission, so that first emission can
     * never count as a play/pause switch.
     */
    private var previousState: ControlsState? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        visibilityHelper.onAttachedToWindow()
        bottomContainerHelper.onAttachedToWindow()
        scope.launch {
            controlsViewModel.flow.collect {
                render(it)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        bottomContainerHelper.onDetachedFromWindow()
        scope.coroutineContext.cancelChildren()
    }

    private fun render(state: ControlsState) {
        // Read before overwriting, so the check below compares against the prior emission, not the
        // current one.
        val currentPreviousState = previousState
        previousState = state
        visibilityHelper.setVisible(state.isVisible)
        // A switch from paused to playing, or from playing to paused, dispatches Show so the
        // controls reappear after a toggle.
        if (currentPreviousState != null &&
            (currentPreviousState.isPaused && state.isPlaying ||
                currentPreviousState.isPlaying && state.isPaused)
        ) {
            controlsViewModel.dispatch(ControlsAction.Show)
        }
        // Joins title and subtitle with " - ", so "News" and "Live" give "News - Live". A missing
        // subtitle leaves just the title, and no now-playing item gives null.
        val title = getNowPlaying(state)?.run { title + (subtitle?.let { " - $it" } ?: "") }
        binding.videoTitle.visibility = if (state.isFullscreen) View.VISIBLE else View.GONE
        binding.videoTitle.text = title
        binding.liveIndicator.render(state)
        // Shown only when playback is behind the live edge and not casting; when casting, the
        // button stays hidden even if playback is behind the edge.
        binding.backToLiveButton.visibility = if (!state.isLiveEdge && !state.isChromecast) View.VISIBLE else View.GONE
        binding.infoLabel.setTextOrGone(state.infoText)
    }

    init {
        controlsViewModel = getServiceLocator(context).get(ControlsViewModel::class.java)
        binding = LiveUiViewBinding.inflate(LayoutInflater.from(context), this)
        bottomContainerHelper = BottomContainerControlsHelper(
            scope,
            binding.container,
            bottomViews = listOf(binding.progressPlaceholder)
        )
        visibilityHelper = ControlsVisibilityHelper(binding.container)
        binding.backToLiveButton.setOnClickListener { controlsViewModel.dispatch(ControlsAction.BackToLive) }
    }
}

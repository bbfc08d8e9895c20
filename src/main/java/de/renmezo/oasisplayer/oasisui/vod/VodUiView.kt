/*
 * Builds a playback controls overlay that renders controls state, configuration, playlist state
 * and jump state onto two side buttons, an info label and a bottom seek bar container. The left
 * and right buttons either step through the playlist or jump backward and forward, chosen by the
 * showPlaylistButtons configuration flag. All collection runs in one MainScope, launched on
 * attach. On detach only the scope's children are cancelled, so a reattached view collects again.
 * render keeps the last ControlsState so it can react to play and pause transitions.
 */
package de.renmezo.oasisplayer.oasisui.vod

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible

import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.VodUiViewBinding
import de.renmezo.oasisplayer.oasisui.OasisUiConfigurationHolder
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.setTextOrGone
import de.renmezo.oasisplayer.oasisui.container.BottomContainerControlsHelper
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import de.renmezo.oasisplayer.oasisui.controls.ControlsVisibilityHelper
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.launch

class VodUiView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with this view as parent adds the layout's views directly into this FrameLayout.
     */
    private val binding = VodUiViewBinding.inflate(LayoutInflater.from(context), this)

    /**
     * The scope itself is never cancelled, only its children, so onAttachedToWindow can launch new
     * collectors after every reattach.
     */
    private val scope = MainScope()

    /**
     * Null until the first render, so the first state received can never count as a play or pause
     * transition.
     */
    private var previousState: ControlsState? = null

    /**
     * The view models and configuration are looked up once, at construction, through the service
     * locator reached from the context.
     */
    private val controlsViewModel = context.getServiceLocator().get(ControlsViewModel::class.java)

    private val jumpControlsViewModel = context.getServiceLocator().get(JumpControlsViewModel::class.java)

    private val playlistViewModel = context.getServiceLocator().get(PlaylistViewModel::class.java)

    private val configurationHolder = context.getServiceLocator().get(OasisUiConfigurationHolder::class.java)

    /**
     * Shares this view's scope, so its work is tied to the same attach and detach calls forwarded
     * below.
     */
    private val bottomContainerHelper = BottomContainerControlsHelper(
            scope = scope,
            container = binding.container,
            bottomViews = listOf(binding.seekBarView))

    /**
     * Read on every access, so render always sees the current flag rather than the value at
     * construction.
     */
    private val showPlaylistButtons: Boolean
        get() = configurationHolder.value.showPlaylistButtons

    internal val visibilityHelper = ControlsVisibilityHelper(binding.container)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        visibilityHelper.onAttachedToWindow()
        scope.launch {
            controlsViewModel.flow.collect { state ->
                render(state)
            }
        }

        scope.launch {
            // distinctUntilChangedBy rewires the buttons only when the flag flips, not on other
            // configuration changes. Each branch ends in a suspending collect, and collectLatest
            // cancels that collect when a new flag value arrives, so only one mode's listeners and
            // collector run at a time.
            configurationHolder.flow
                    .distinctUntilChangedBy { it.showPlaylistButtons }
                    .collectLatest { configuration ->
                        if (configuration.showPlaylistButtons) {
                            binding.leftButton.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_skip_previous, null))
                            binding.leftButton.setOnClickListener {
                                playlistViewModel.dispatch(PlaylistAction.PlayPrevious)
                            }
                            binding.rightButton.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_skip_next, null))
                            binding.rightButton.setOnClickListener {
                                playlistViewModel.dispatch(PlaylistAction.PlayNext)
                            }
                            // In playlist mode, playlist state alone decides the buttons'
                            // visibility and enabled state.
                            playlistViewModel.flow.collect { state ->
                                updatePlaylistButtons(state)
                            }
                        } else {
                            binding.leftButton.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_jump_back, null))
                            binding.leftButton.setOnClickListener {
                                jumpControlsViewModel.dispatch(JumpControlsAction.Backward(false))
                            }
                            binding.rightButton.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_jump_for, null))
                            binding.rightButton.setOnClickListener {
                                jumpControlsViewModel.dispatch(JumpControlsAction.Forward(false))
                            }
                            // Restores full opacity and enabled state, because playlist mode may
                            // have left a button dimmed and disabled.
                            binding.leftButton.isEnabled = true
                            binding.leftButton.imageAlpha = 255
                            binding.rightButton.isEnabled = true
                            binding.rightButton.imageAlpha = 255
                            // Keep the controls shown while a jump indicator is visible
                            jumpControlsViewModel.flow.collect {
                                // forceShow runs on every emission in which either jump indicator
                                // is visible.
                                if (it.isForwardVisible || it.isBackwardVisible) {
                                    visibilityHelper.forceShow()
                                }
                            }
                        }
                    }
        }
        bottomContainerHelper.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        // The bottom helper is detached before the shared scope's children are cancelled.
        bottomContainerHelper.onDetachedFromWindow()
        scope.coroutineContext.cancelChildren()
        super.onDetachedFromWindow()
    }

    private fun render(state: ControlsState) {
        // Captures the old value before the field is overwritten, so the comparison below sees the
        // state before this one.
        val previousState = previousState
        this.previousState = state
        visibilityHelper.setVisible(state.isVisible)
        // For example, a paused state followed by a playing state dispatches Show, and so does the
        // reverse. Two playing states in a row dispatch nothing.
        if (previousState != null &&
                (previousState.isPaused && state.isPlaying
                        || previousState.isPlaying && state.isPaused)) {
            controlsViewModel.dispatch(ControlsAction.Show)
        }
        // Only in jump mode. In playlist mode, updatePlaylistButtons owns the buttons' visibility.
        if (!showPlaylistButtons) {
            updateJumpButtons(state)
        }
        binding.infoLabel.setTextOrGone(state.infoText)
    }

    /**
     * Enabled buttons are drawn at alpha 255 and disabled ones are dimmed to 70, so an unavailable
     * previous or next entry stays visible but greyed.
     */
    internal fun updatePlaylistButtons(state: PlaylistState) {
        binding.rightButton.isVisible = state.isVisible
        binding.leftButton.isVisible = state.isVisible
        if (state.hasPrevious) {
            binding.leftButton.isEnabled = true
            binding.leftButton.imageAlpha = 255
        } else {
            binding.leftButton.isEnabled = false
            binding.leftButton.imageAlpha = 70
        }
        if (state.hasNext) {
            binding.rightButton.isEnabled = true
            binding.rightButton.imageAlpha = 255
        } else {
            binding.rightButton.isEnabled = false
            binding.rightButton.imageAlpha = 70
        }
    }

    private fun updateJumpButtons(state: UiState) {
        // The elvis operator binds tighter than the comparison, so a null position counts as 0.0.
        // For example, with position null the left button is hidden.
        binding.leftButton.isVisible = state.position ?: 0.0 > 0.0
        // With position 30.0 and duration 120.0 the right button shows. At 120.0 of 120.0 it
        // hides, and it also hides when both values are null.
        binding.rightButton.isVisible = state.position ?: 0.0 < state.duration ?: 0.0
    }
}

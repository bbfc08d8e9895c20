/*
 * Renders a compact playback bar for either a cast session or a local media session, sharing one
 * set of title, subtitle, progress and button views between them. While attached, the view listens
 * to OasisCast for cast state and to OasisRadioController for new session tokens. Cast updates go
 * through renderCastState and renderCastPlaybackState. A new token connects a MediaBrowser in a
 * coroutine, and its PlayerListener feeds the media-session render methods. Both sources write the
 * same views and replace the play/pause click listener, so whichever source updated last decides
 * what is shown and what a tap does.
 */
package de.renmezo.oasisplayer.oasisui.minicontrols

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.v4.media.session.MediaSessionCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.concurrent.futures.await
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.cast.OasisCast
import de.renmezo.oasisplayer.cast.OasisCastPlaybackState
import de.renmezo.oasisplayer.cast.OasisCastState
import de.renmezo.oasisplayer.databinding.MiniControlsViewBinding
import de.renmezo.oasisplayer.oasisui.applyOasisThemeIfNeeded
import de.renmezo.oasisplayer.oasisui.setTextOrGone
import de.renmezo.oasisplayer.player_api.isLive
import de.renmezo.oasisplayer.radio.OasisRadioController
import timber.log.Timber
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class MiniControlsView : ConstraintLayout {

    constructor(context: Context) : this(context, null)

    /**
     * The one-argument constructor delegates here, so every instance gets this background.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setBackgroundResource(R.color.oasis_mini_controls_background)
    }

    private val themedContext = applyOasisThemeIfNeeded(context)
    /**
     * Inflates with the themed context and attaches the layout directly to this view.
     */
    private val binding = MiniControlsViewBinding.inflate(LayoutInflater.from(themedContext), this)
    private val cast = OasisCast.getInstance()
    /**
     * Keeping one listener instance means removeListener receives the same object that addListener
     * got.
     */
    private val castStateListener = this::renderCastState
    private val mediaSessionListener = this::onMediaSessionAvailable
    /**
     * AnimatedVectorDrawableCompat.create returns a nullable drawable, which is why every use
     * below goes through ?.
     */
    private val radioAnimation = AnimatedVectorDrawableCompat.create(context,
            R.drawable.radio_animation)
    /**
     * Null until the first cast state arrives, so that first state is always rendered.
     */
    private var previousCastPlaybackState: OasisCastPlaybackState? = null
    /**
     * Starts at STATE_IDLE, so the first non-idle state reported by a session passes the duplicate
     * check.
     */
    private var previousMediaSessionPlaybackState = Player.STATE_IDLE
    private val scope = MainScope()

    /**
     * Assigned only after the connection finishes, and set back to null when the session
     * disconnects.
     */
    private var mediaBrowser: MediaBrowser? = null
    /**
     * onIsPlayingChanged passes only isPlaying, so playbackState keeps its STATE_IDLE default and
     * that call takes the playing or paused branch.
     */
    inner class PlayerListener : Player.Listener {

        override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
            renderMediaSessionMetadata(mediaMetadata)
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            renderMediaSessionPlaybackState(playbackState)
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            renderMediaSessionPlaybackState(isPlaying = isPlaying)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        cast.addListener(castStateListener)
        OasisRadioController.addListener(mediaSessionListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cast.removeListener(castStateListener)
        OasisRadioController.removeListener(mediaSessionListener)
        // Cancels any connection still in progress so it cannot assign a browser after the view
        // has left the window.
        scope.coroutineContext.cancelChildren()
        mediaBrowser?.release()
    }

    private fun onMediaSessionAvailable(token: MediaSessionCompat.Token) {
        // Resets the duplicate check so the new session's first state is not swallowed because it
        // equals the old session's last state.
        previousMediaSessionPlaybackState = Player.STATE_IDLE
        scope.coroutineContext.cancelChildren()
        mediaBrowser?.release()
        // Created outside the coroutine so onDisconnected removes the same instance that is added
        // below.
        val listener = PlayerListener()
        scope.launch {
            val sessionToken = SessionToken.createSessionToken(context, token).await()
            val mediaBrowser = MediaBrowser
                .Builder(context, sessionToken)
                .setListener(object : MediaBrowser.Listener {
                    override fun onDisconnected(controller: MediaController) {
                        super.onDisconnected(controller)
                        // Hides the whole bar once the session goes away.
                        visibility = View.GONE
                        this@MiniControlsView.mediaBrowser?.removeListener(listener)
                        this@MiniControlsView.mediaBrowser = null
                    }
                })
                .buildAsync()
                .await()

            mediaBrowser.addListener(listener)
            renderMediaSessionMetadata(mediaBrowser.mediaMetadata)
            // A playing or a ready but paused session is rendered here. Passing isPlaying takes the
            // playing or the paused branch, which ignore the playbackState argument.
            if (mediaBrowser.isPlaying) {
                renderMediaSessionPlaybackState(mediaBrowser.playbackState, true)
            } else if (mediaBrowser.playbackState == Player.STATE_READY) {
                renderMediaSessionPlaybackState(isPlaying = false)
            }
            this@MiniControlsView.mediaBrowser = mediaBrowser
        }
    }

    private fun renderMediaSessionMetadata(mediaMetadata: MediaMetadata) {
        // Metadata with neither a title nor a subtitle leaves the bar and its text as they were;
        // otherwise the progress bar is shown full.
        if (mediaMetadata.title != null || mediaMetadata.subtitle != null) {
            visibility = View.VISIBLE
            binding.title.setTextOrGone(mediaMetadata.title)
            binding.subtitle.setTextOrGone(mediaMetadata.subtitle)
            binding.progress.max = 100
            binding.progress.progress = 100
        }
    }

    private fun renderMediaSessionPlaybackState(
        playbackState: Int = Player.STATE_IDLE,
        isPlaying: Boolean? = null
    ) {
        // Reassigned on every call; the lambda reads the mediaBrowser field when clicked, not when
        // it is set.
        binding.stopButton.setOnClickListener { mediaBrowser?.stop() }

        // when the playback state is changed
        if (isPlaying == null) {
            // For example, STATE_BUFFERING reported twice in a row renders only the first time.
            if (previousMediaSessionPlaybackState == playbackState) {
                return
            }
            previousMediaSessionPlaybackState = playbackState

            // Buffering and ready both show the spinner; idle and ended only update the stored
            // state.
            when (playbackState) {
                Player.STATE_BUFFERING, Player.STATE_READY -> {
                    renderLoading()

                    binding.stopButton.visibility = View.GONE
                }
            }
            // Trace: STATE_READY with nothing playing first shows the spinner, then recurses with
            // isPlaying = false to replace it with the play button.
            if (playbackState == Player.STATE_READY && mediaBrowser?.isPlaying == false) {
                renderMediaSessionPlaybackState(isPlaying = false)
            }
        // when the playing state is changed
        } else if (isPlaying){
            renderMediaSessionUnmuted()

            binding.stopButton.visibility = View.VISIBLE
            binding.playPauseButton.setOnClickListener { mediaBrowser?.pause() }
        } else {
            renderMediaSessionMuted()

            binding.stopButton.visibility = View.VISIBLE
            binding.playPauseButton.setOnClickListener {
                // restart playback from the beginning
                mediaBrowser?.seekTo(0)
                mediaBrowser?.play()
            }
        }
    }

    private fun renderCastState(castState: OasisCastState) {
        val nowPlaying = castState.nowPlaying
        if (nowPlaying != null) {
            // The expanded-activity click listener is set only when the bar changes from hidden to
            // visible, so the class lookup runs once each time it appears.
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE

                getExpandedActivityClass(cast)?.let { activityClass ->
                    binding.root.setOnClickListener { context.startActivity(Intent(context, activityClass)) }
                }
            }

            binding.title.setTextOrGone(nowPlaying.contentResource.title)
            binding.subtitle.setTextOrGone(nowPlaying.contentResource.subtitle)
            renderCastPlaybackState(castState.playbackState)

            // A live resource shows a full bar (100 of 100); otherwise the bar is scaled to the
            // item's duration and current position.
            if (nowPlaying.contentResource.isLive)
                binding.progress.apply {
                    max = 100
                    progress = 100
                }
            else
                binding.progress.apply {
                    max = nowPlaying.duration.toInt()
                    progress = nowPlaying.position.toInt()
                }
        } else {
            visibility = View.GONE
        }
    }

    private fun renderCastPlaybackState(playbackState: OasisCastPlaybackState) {
        // previousCastPlaybackState is never reset when the bar hides, so the same state arriving
        // after a hide is still skipped.
        if (previousCastPlaybackState == playbackState) {
            return
        }
        previousCastPlaybackState = playbackState

        when (playbackState) {
            OasisCastPlaybackState.Playing -> {
                renderCastPlaying()

                binding.playPauseButton.setOnClickListener { cast.pause() }
            }
            OasisCastPlaybackState.Paused -> {
                renderCastPaused()

                binding.playPauseButton.setOnClickListener { cast.play() }
            }
            // States not listed here leave the spinner and buttons as they were.
            OasisCastPlaybackState.Buffering, OasisCastPlaybackState.Loading ->
                renderLoading()
            else -> {}
        }
    }

    private fun renderCastPlaying() {
        binding.loadingSpinner.visibility = View.GONE
        binding.playPauseButton.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.ic_pause)
        }
    }

    private fun renderCastPaused() {
        binding.loadingSpinner.visibility = View.GONE
        binding.playPauseButton.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.ic_play)
        }
    }

    /**
     * The play/pause button shows the looping animation instead of a pause icon while the session
     * plays.
     */
    private fun renderMediaSessionUnmuted() {
        binding.loadingSpinner.visibility = View.GONE
        binding.playPauseButton.apply {
            visibility = View.VISIBLE
            setImageDrawable(radioAnimation)
        }
        radioAnimation?.start()

        // loop visualizer animation
        radioAnimation?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable) {
                // The restart is posted to the button's message queue rather than started inside
                // the end callback itself.
                binding.playPauseButton.post {
                    radioAnimation?.start()
                }
            }
        })
    }

    private fun renderMediaSessionMuted() {
        binding.loadingSpinner.visibility = View.GONE
        binding.playPauseButton.visibility = View.VISIBLE

        // Callbacks are cleared before stopping, so the stop cannot trigger the restart loop
        // registered in renderMediaSessionUnmuted.
        radioAnimation?.clearAnimationCallbacks()
        radioAnimation?.stop()

        binding.playPauseButton.apply {
            setImageResource(R.drawable.ic_play)
        }
    }

    /**
     * The spinner takes the play/pause button's place; the stop button is left to the callers.
     */
    private fun renderLoading() {
        binding.loadingSpinner.visibility = View.VISIBLE
        binding.playPauseButton.visibility = View.GONE
    }

    /**
     * Resolves the cast source's expanded activity by name. A null name or a class that cannot be
     * found returns null, so no click listener is set; a missing class is also logged.
     */
    private fun getExpandedActivityClass(expandedActivityClassSource: OasisCast): Class<*>? {
        val expandedActivityClassName = expandedActivityClassSource.expandedActivityName
        return try {
            if (expandedActivityClassName != null) Class.forName(expandedActivityClassName) else null
        } catch (e: ClassNotFoundException) {
            Timber.e(e, "Expanded cast activity class `$expandedActivityClassName` not found.")
            null
        }
    }
}

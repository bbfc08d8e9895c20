/*
 * Hosts a video surface, a subtitle view, an optional controls overlay and two cut-in ad images
 * inside a fullscreen-capable container, and connects them to an OasisPlayer. Assigning
 * oasisPlayer moves the keep-screen-on listener from the old player to the new one and passes the
 * player on to the controls. showCutinAd decodes the ad, shows its images through a loader whose
 * callback animates to the cut-in constraint set, counts down, and then restores the constraints
 * saved in init. Coroutines launched in this scope run on the IO dispatcher unless a call names
 * another one. The gesture detector exists only after the view is first attached to a window.
 */
package de.renmezo.oasisplayer.widget.video

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.GestureDetectorCompat
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.SubtitleView
import androidx.transition.TransitionManager

import de.renmezo.oasisjsbridge.JsValue
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.PlayerViewBinding
import de.renmezo.oasisplayer.json.JSON
import de.renmezo.oasisplayer.oasisui.CutInAd
import de.renmezo.oasisplayer.oasisui.CutInBlock
import timber.log.Timber
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import de.renmezo.oasisplayer.player_api.OasisPlayer
import de.renmezo.oasisplayer.widget.video.layout.ResizeMode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FullscreenToggleView(context, attrs, defStyleAttr), CoroutineScope {

    var defaultUi : OasisControlsView? = null
        private set

    private lateinit var gestureDetector: GestureDetectorCompat
    internal lateinit var subtitleView: SubtitleView
        private set
    private val rootJob = SupervisorJob()
    override val coroutineContext = rootJob + Dispatchers.IO
    private val constraintSetOriginal = ConstraintSet()
    private val constraintSetCutin = ConstraintSet()
    internal var useCompose = true
        set(value) {
            field = value
            defaultUi?.useCompose = field
        }
    private val keepScreenOnListener = KeepScreenOnListener(this)

    /*
     * Keeps the screen on during playback. Can also be set with the layout attribute `keep_screen_on_during_playback`.
     * Default is false
     */
    var keepScreenOnDuringPlayback: Boolean = false

    var oasisPlayer : OasisPlayer? = null
        internal set(value) {
            // When keepScreenOnDuringPlayback is enabled, keepScreenOn is cleared on every player
            // change, including a change to null.
            if(keepScreenOnDuringPlayback) {
                keepScreenOn = false
            }
            field?.let {
                // Inside the setter, the getter still returns the previous player, so the listener
                // is removed from the old player before the new one receives it.
                oasisPlayer?.removeUi(keepScreenOnListener)
            }
            value?.addUi(keepScreenOnListener)
            field = value
            defaultUi?.oasisPlayer = value
        }

    /**
     * Inflating into this view attaches the layout here; the view fields below read from this
     * binding, so they must stay declared after it.
     */
    private var binding : PlayerViewBinding = PlayerViewBinding.inflate(LayoutInflater.from(context), this)
    private val containerView : FrameLayout = binding.playerViewContentContainer
    internal val videoContainer : AspectRatioFrameLayout = binding.videoContainer
    internal val playerSurfaceView : OasisPlayerSurfaceView = binding.surfaceView
    private val leftCutin : ImageView = binding.left
    private val bottomCutin : ImageView = binding.bottom
    internal val cutinContainer: ConstraintLayout = binding.cutinContainer

    var showDefaultUi : Boolean
        get() = defaultUi != null
        set(value) {
            // Returning early stops a second controls view from being created, and stops a removal
            // when there is nothing to remove.
            if(value == showDefaultUi) return
            if(value) createDefaultUi(useCompose)
            else removeDefaultUi()
        }

    init {
        setBackgroundResource(R.color.black)
        createSubtitleView()
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PlayerView)
        val showDefaultControls = typedArray.getBoolean(R.styleable.PlayerView_show_default_controls, false)
        keepScreenOnDuringPlayback = typedArray.getBoolean(R.styleable.PlayerView_keep_screen_on_during_playback, keepScreenOnDuringPlayback)
        // The attribute integer, which defaults to 0, is passed through unchanged as an
        // AspectRatioFrameLayout resize mode.
        videoContainer.setResizeMode(typedArray.getInteger(R.styleable.PlayerView_resize_mode, 0))

        typedArray.recycle()
        // This runs after the attributes are read, so the controls pick up the current useCompose
        // value, which is true unless changed.
        showDefaultUi = showDefaultControls
        // The constraints are captured before any cut-in is applied, so hideCutin can restore this
        // layout later.
        constraintSetOriginal.clone(binding.cutinContainer)
        constraintSetCutin.clone(context, R.layout.player_view_cutin_contstraint_set)
    }

    internal fun showCutIn(left: CutInBlock, bottom: CutInBlock, cutinAdJsValue: JsValue) {
        // The transition is passed as a callback, so the constraint change happens when the loader
        // calls it rather than here.
        CutinImageLoader(::animateShowCutinTransition)
            .loadCutins(
                leftCutinUrl = left.imageUrl,
                bottomCutinUrl = bottom.imageUrl,
                containerView = this,
                bottomCutin = this.bottomCutin,
                leftCutin = this.leftCutin)

        // Each call replaces the earlier click listeners. A click runs the JS clickThrough of the
        // matching block on the IO scope, and nothing runs if jsBridge is null.
        bottomCutin.setOnClickListener {
            launch {
                cutinAdJsValue.jsBridge?.evaluate<Unit>("$cutinAdJsValue.bottom.clickThrough();")
            }
        }

        leftCutin.setOnClickListener {
            launch {
                cutinAdJsValue.jsBridge?.evaluate<Unit>("$cutinAdJsValue.left.clickThrough();")
            }
        }
    }

    /**
     * Shows the cut-in ad that cutInAd describes ({left, bottom}, each with imageUrl and duration in seconds),
     * tells onTimeRemaining each second, then hides it and calls onComplete.
     */
    internal fun showCutinAd(cutInAd: JsValue, playerName: String, onTimeRemaining: ((Int) -> Unit)? = null, onComplete: (() -> Unit)? = null) {
        // Runs on Main because it touches views; delay suspends between ticks instead of blocking
        // the UI thread.
        launch(Dispatchers.Main) {
            val ad = JSON.decodeFromString<CutInAd>(cutInAd.evaluate<JsonObjectWrapper>().jsonString)
            val left = ad.left
            val bottom = ad.bottom
            if (left != null && bottom != null) {
                showCutIn(left, bottom, cutInAd)
                // Counts down from the longer duration. For example, left 5 and bottom 8 report 8,
                // 7, … 1 over about eight seconds. If that duration is 0 or less, the loop is
                // skipped and the cut-in hides at once.
                for (remaining in maxOf(left.duration, bottom.duration) downTo 1) {
                    onTimeRemaining?.invoke(remaining)
                    delay(1000)
                }
                hideCutin()
            } else {
                Timber.e("Left and/or bottom cutin missing.")
            }
            // onComplete runs in both branches, including when a block is missing and nothing was
            // shown.
            onComplete?.invoke()
        }
    }

    internal fun hideCutin() {
        TransitionManager.beginDelayedTransition(cutinContainer)
        constraintSetOriginal.applyTo(cutinContainer)
    }

    /**
     * A new detector is built on every attach; dialogTouchEvent throws if it is called before the
     * first attach, because the field is lateinit.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A swipe down exits fullscreen only through the controls, so nothing happens when there
        // is no defaultUi or when fullscreen handling is disabled.
        val onSwipeDown = {
            if (!disableFullscreenHandling) {
                defaultUi?.internalExitFullscreen()
            }
        }
        val swipeDownListener = SwipeDownGestureListener(context, onSwipeDown)
        gestureDetector = GestureDetectorCompat(context, swipeDownListener)
    }

    override fun dialogTouchEvent(event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    internal fun setAspectRatio(aspectRatio: Float) {
        // The ratio is applied when there are no controls (null is not true) or when the controls
        // are not yet ready for playback.
        if (defaultUi?.isReadyForPlayback() != true) {
            videoContainer.setAspectRatio(aspectRatio)
        }
    }

    fun setResizeMode(resizeMode: ResizeMode) {
        // The when covers every ResizeMode, so adding a new enum value forces a mapping here.
        videoContainer.setResizeMode(
            when (resizeMode) {
                ResizeMode.Fit -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                ResizeMode.FixedWidth -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                ResizeMode.FixedHeight -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
            }
        )
    }

    private fun createSubtitleView() {
        val subtitleContainer = binding.subtitleContainer
        // The view fills its container; it is kept in subtitleView for internal access.
        val subtitleView = SubtitleView(context).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        subtitleContainer.addView(subtitleView)
        this.subtitleView = subtitleView
    }

    private fun createDefaultUi(useCompose: Boolean) {
        defaultUi = OasisControlsView(context).apply {
            this.useCompose = useCompose
            oasisPlayer = this@PlayerView.oasisPlayer
            // The controls' height is derived from the view width. For example, width 1080 at
            // ratio 16/9 (≈1.778) gives 607 px.
            videoContainer.setAspectRatioListener { currentAspectRatio, _, _ ->
                val height = (this@PlayerView.width / currentAspectRatio).toInt()
                this.updatePlayerViewDimensionsOnAspectRatioChange(this@PlayerView.width, height)
            }
            this@PlayerView.containerView.addView(this)
        }
    }

    private fun animateShowCutinTransition() {
        TransitionManager.beginDelayedTransition(cutinContainer)
        constraintSetCutin.applyTo(cutinContainer)
    }

    private fun removeDefaultUi() {
        defaultUi?.let {
            // The player is detached from the controls before they leave the layout.
            it.oasisPlayer = null
            containerView.removeView(it)
        }
        defaultUi = null
    }

    override fun onEnterFullscreen() {
        super.onEnterFullscreen()
        // The fullscreen state is mirrored to the player after the base class has switched modes.
        oasisPlayer?.isFullscreen = true
    }

    override fun onLeaveFullscreen() {
        super.onLeaveFullscreen()
        oasisPlayer?.isFullscreen = false
    }
}

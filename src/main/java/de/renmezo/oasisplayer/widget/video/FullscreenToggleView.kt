package de.renmezo.oasisplayer.widget.video

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import de.renmezo.oasisplayer.R

/**
 * Provides automatic fullscreen mode, taking a View child, and reattaching it to a fullscreen
 * dialog when the fullscreen toggle is toggled, or when the screen orientation changes to landscape.
 *
 * The isFullscreen property toggles fullscreen mode and detaches the child view from this view onto
 * a fullscreen dialog. When reverting fullscreen, the view is reattached to this view. If other
 * consumers want to get informed about the changes override [onEnterFullscreen]/[onLeaveFullscreen]
 *
 * The disableFullscreenHandling property stops any fullscreen handling. While it is true, toggling
 * isFullscreen only updates the flag and does not move the view. Setting disableFullscreenHandling
 * to true leaves fullscreen mode first.
 */
open class FullscreenToggleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Created during init (see the bare reference there), not on first use.
     */
    private val fullscreenDialog: FullscreenDialog by lazy { FullscreenDialog() }
    private val orientationEventListener: OrientationEventListenerImpl = OrientationEventListenerImpl(context)
    private var currentOrientation: ScreenOrientation = ScreenOrientation.None
    private var child: View? = null

    /**
     * Set to true to disable the automatic fullscreen handling. Default is false.
     */
    var disableFullscreenHandling: Boolean = false
        set(value) {
            // Leave fullscreen before storing the new value. The isFullscreen setter skips the
            // view move once disableFullscreenHandling is true.
            if (value) {
                isFullscreen = false
                orientationEventListener.disable()
            }
            field = value
            if (!value && isAttachedToWindow && enterFullscreenOnLandscape) {
                orientationEventListener.enable()
            }
        }
    /**
     * If this is true, enters fullscreen mode when landscape-orientation detected. If disableFullscreenHandling
     * is true, this will not be used. If true, the sensor for orientation changes is enabled during
     * handling of onAttachWindow, otherwise disabled during onDetachWindow.
     */
    var enterFullscreenOnLandscape: Boolean = false
        set(value) {
            field = value
            // When not attached, onAttachedToWindow enables the sensor later.
            if (isAttachedToWindow && !disableFullscreenHandling) {
                if (value) {
                    orientationEventListener.enable()
                } else {
                    orientationEventListener.disable()
                }
            }
        }
    /**
     * Set this to true to enter fullscreen mode. If this view has a child, the child view will be
     * automatically removed from this view and wrapped into a fullscreen dialog. The whole system
     * ui will be hidden. Also, the Lifecycle, ViewModelStore and SaveStateRegistry of the child,
     * if available, will be moved to the Dialog.
     * When set to false, these operations will be reverted.
     */
    var isFullscreen: Boolean = false
        set(value) {
            // Only a real change moves the child, so assigning the same value twice does not
            // re-add it to the dialog.
            val changed = field != value
            // The flag is stored even while handling is disabled, so it always reflects the last
            // request.
            field = value
            if (changed && !disableFullscreenHandling) {
                if (value) {
                    enterFullscreen()
                } else {
                    leaveFullscreen()
                }
            }
        }
    /**
     * If true, enforces LandscapeMode on entering fullscreen mode. On leaving fullscreen mode,
     * enforce PortraitMode. This is independent of enterFullscreenOnLandscape. This also
     * does not override disableFullscreenHandling, meaning, if that is true, this has no effect.
     */
    var enterLandscapeOnFullscreen: Boolean = false

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.FullscreenToggleView
        )
        // In init the view is not attached, so these setters never enable the sensor here.
        disableFullscreenHandling =
            typedArray.getBoolean(R.styleable.FullscreenToggleView_disable_fullscreen_handling, false)
        enterFullscreenOnLandscape =
            typedArray.getBoolean(R.styleable.FullscreenToggleView_enter_fullscreen_on_landscape, false)
        enterLandscapeOnFullscreen =
            typedArray.getBoolean(R.styleable.FullscreenToggleView_enter_landscape_on_fullscreen, false)
        typedArray.recycle()
        // Forces the lazy dialog to be created now.
        fullscreenDialog
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (enterFullscreenOnLandscape && !disableFullscreenHandling) {
            orientationEventListener.enable()
        }
        val child = child
        if (child != null && child.parent != null && child.parent !== this) {
            fullscreenDialog.show()
            fullscreenDialog.window?.hideSystemUi()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        orientationEventListener.disable()
        if (fullscreenDialog.isShowing) fullscreenDialog.dismiss()
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // Only one child can be moved to the dialog, so a second one is rejected.
        if (childCount >= 1) throw IllegalStateException("Only one child view supported in FullscreenView")
        this.child = child
        super.addView(child, index, params)
    }

    open fun dialogTouchEvent(event: MotionEvent): Boolean = false

    protected open fun onEnterFullscreen() {}

    protected open fun onLeaveFullscreen() {}

    private inner class FullscreenDialog : Dialog(context, android.R.style.Theme_Material_NoActionBar_Fullscreen) {
        init {
            // Re-requests landscape whenever the system UI goes fullscreen again.
            window?.decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
                if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0) {
                    if (enterLandscapeOnFullscreen) requestLandscape()
                }
            }
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // The subclass hook gets the event first; the dialog's default handling runs only if
            // it returns false.
            return dialogTouchEvent(event) || super.onTouchEvent(event)
        }

        override fun onBackPressed() {
            if (isFullscreen) isFullscreen = false
            super.onBackPressed()
        }
    }

    private inner class OrientationEventListenerImpl(context: Context) : OrientationEventListener(context) {
        override fun onOrientationChanged(orientation: Int) {
            // The listener is enabled only while enterFullscreenOnLandscape is true.
            if (!enterFullscreenOnLandscape) throw IllegalStateException("BUG: Orientation changed event received but listener shouldn't be enabled")
            // Portrait ranges are checked first, then landscape. Examples: 90 gives Landscape, 180
            // gives Portrait, and 45 (in a gap) gives None.
            val newOrientation = PORTRAIT_RANGES.fold(ScreenOrientation.None) { acc, orientationRange ->
                if (acc == ScreenOrientation.None && orientationRange.contains(orientation))
                    ScreenOrientation.Portrait
                else acc
            }.let { acc ->
                if (acc == ScreenOrientation.None) {
                    LANDSCAPE_RANGES.fold(ScreenOrientation.None) { acc, orientationRange ->
                        if (acc == ScreenOrientation.None && orientationRange.contains(orientation))
                            ScreenOrientation.Landscape
                        else acc
                    }
                } else acc
            }

            // None keeps the current state, and only a switch between portrait and landscape
            // changes isFullscreen. A manual toggle therefore holds until the device turns.
            if (newOrientation != ScreenOrientation.None && newOrientation != currentOrientation) {
                currentOrientation = newOrientation
                isFullscreen = newOrientation == ScreenOrientation.Landscape
            }
        }
    }

    private fun enterFullscreen() {
        val child = child ?: return
        if (enterLandscapeOnFullscreen) requestLandscape()
        // Read the owners before removeView. Once detached, get() no longer finds them through the
        // old parents.
        val lifecycleOwner = child.findViewTreeLifecycleOwner()
        val viewModelStoreOwner = child.findViewTreeViewModelStoreOwner()
        val stateRegistryOwner = child.findViewTreeSavedStateRegistryOwner()
        removeView(child)
        fullscreenDialog.addContentView(child, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Restore the owners on the child so it keeps its own Lifecycle, ViewModelStore and
        // SavedStateRegistry while inside the dialog.
        child.setViewTreeLifecycleOwner(lifecycleOwner)
        child.setViewTreeViewModelStoreOwner(viewModelStoreOwner)
        child.setViewTreeSavedStateRegistryOwner(stateRegistryOwner)
        fullscreenDialog.show()
        // Applied after show() so the dialog window's decor view exists.
        fullscreenDialog.window?.hideSystemUi()
        onEnterFullscreen()
    }

    private fun leaveFullscreen() {
        val child = child ?: return
        if (enterLandscapeOnFullscreen) requestPortrait()
        (child.parent as ViewGroup).removeView(child)
        // Goes through the addView override, which stores child again. childCount is 0 after the
        // removal above.
        addView(child)
        fullscreenDialog.dismiss()
        onLeaveFullscreen()
    }

    private fun requestLandscape() {
        getActivity()?.let { activity -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE }
    }

    private fun requestPortrait() {
        getActivity()?.let { activity -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; returns null if there is none.
     */
    private fun getActivity(context: Context = getContext()): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> getActivity(context.baseContext)
        else -> null
    }

    private enum class ScreenOrientation {
        Portrait,
        Landscape,
        None
    }
}

/**
 * Degrees as reported by OrientationEventListener; 0 is upright and 180 is upside down. Values in
 * the gaps between ranges give None.
 */
private val PORTRAIT_RANGES = sequenceOf(
    0..30,
    330..360,
    150..210
)
private val LANDSCAPE_RANGES = sequenceOf(
    60..120,
    240..300
)

/**
 * Immersive sticky: hides the status and navigation bars, and they hide again after the user
 * swipes them in.
 */
private fun Window.hideSystemUi() {
    decorView.systemUiVisibility = (
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        )
}

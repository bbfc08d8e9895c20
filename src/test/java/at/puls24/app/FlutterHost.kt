package at.puls24.app

import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowViewGroup
import java.io.File
import java.time.Duration
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Plays the Flutter host's (Dart's) part against a started MainActivity, for the tests and the example runner. */
class FlutterHost(private val log: (String) -> Unit = {}) {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity = controller.get()
    private val engine = activity.flutterEngine
    /** Every call the app sent to Dart, as "channel method arguments". */
    val appCalls = CopyOnWriteArrayList<String>()

    init {
        // A device grants the manifest's normal permissions (INTERNET, ACCESS_NETWORK_STATE ...) at install.
        shadowOf(activity.application).grantPermissions(*activity.packageManager
            .getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty())
        // The emulated device is on Wi-Fi (Robolectric's default mobile network has no subtype name, which a phone has).
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED))
        // and its media volume is at half (Robolectric starts it at 0).
        activity.getSystemService(AudioManager::class.java).let { it.setStreamVolume(AudioManager.STREAM_MUSIC, it.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0) }
        // Its animations are off, as on a test device: Robolectric runs the frames of an endless animation (the
        // Compose controls' loading spinner) back to back, so the main looper would never be idle.
        Settings.Global.putFloat(activity.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        engine.dartExecutor.setDartSide { channel, call, reply ->
            val line = "$channel ${call.method} ${toJson(call.arguments)}"
            appCalls += line
            log("app -> dart: $line")
            reply?.success(null)
        }
    }

    /** The answer to one call from Dart; kind is success, error, not implemented, no handler or no reply. */
    class Answer : MethodChannel.Result {
        @Volatile var kind: String? = null
        @Volatile var value: Any? = null
        /** Told of a reply that comes after call returned. */
        @Volatile var onLateReply: ((Answer) -> Unit)? = null

        override fun success(result: Any?) { value = result; kind = "success"; onLateReply?.invoke(this) }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            value = "$errorCode: $errorMessage"; kind = "error"; onLateReply?.invoke(this)
        }
        override fun notImplemented() { kind = "not implemented"; onLateReply?.invoke(this) }
        override fun toString() = if (value == null) "${kind ?: "no reply"}" else "$kind ${toJson(value)}"
    }

    /** Sends a method call on channel and waits up to timeoutMs for its reply. */
    fun call(channel: String, method: String, arguments: Any? = null, timeoutMs: Long = 5000): Answer {
        val answer = Answer()
        if (!engine.dartExecutor.sendToApp(channel, MethodCall(method, arguments), answer)) {
            answer.kind = "no handler on channel (MissingPluginException)"
        }
        waitFor(timeoutMs) { answer.kind != null }
        log("$channel $method -> $answer")
        if (answer.kind == null) answer.onLateReply = { log("$channel $method -> (later) $it") }
        return answer
    }

    fun createView(type: String, id: Int, params: Any?): PlatformView? {
        val view = engine.platformViewsController.createView(type, id, params)
        log(if (view == null) "view $type: no factory registered" else "view $type #$id created")
        idle(100)
        return view
    }

    fun disposeView(id: Int) {
        engine.platformViewsController.disposeView(id)
        log("view #$id disposed")
        idle(100)
    }

    /** Posts message to the JavaScript interface that a WebView of the app registered under name. */
    fun postToPage(name: String, message: String): Boolean {
        val target = windowViews().flatMap { viewsOf<WebView>(it) }
            .firstNotNullOfOrNull { shadowOf(it).getJavascriptInterface(name) }
        if (target == null) {
            log("page: no web view has the interface $name")
            return false
        }
        target.javaClass.getMethod("postMessage", String::class.java).invoke(target, message)
        log("page -> $name: $message")
        idle(100)
        return true
    }

    /** Taps the shown view called name (its id's name, content description or text), as a finger would. */
    fun tap(name: String): Boolean = touch(name, 0.5f)

    /** Touches the shown view called name at the fraction x of its width (a seek bar's position), finger down and up. */
    fun touch(name: String, x: Float): Boolean {
        val view = shown(name)
        if (view == null && touchComposeNode(name, x)) return true
        log(if (view == null) "touch $name: not on screen" else "touch $name at $x")
        if (view != null) {
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                view.rootView.dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, action, at[0] + view.width * x, at[1] + view.height / 2f, 0))
            }
        }
        idle(100)
        return view != null
    }

    /** The shown view called name (its id's name, content description or text), the topmost if several. */
    fun shown(name: String): View? = windowViews().flatMap { allViews(it) }.lastOrNull { it.isShown && it.isNamed(name) }

    /** Touches the Compose node called name (test tag, content description or text) at the fraction x of its width, through its root. */
    private fun touchComposeNode(name: String, x: Float): Boolean {
        val (root, node) = composeNode(name) ?: return false
        log("touch $name at $x")
        val bounds = node.boundsInRoot
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val time = SystemClock.uptimeMillis()
            root.dispatchTouchEvent(MotionEvent.obtain(time, time, action, bounds.left + bounds.width * x, bounds.center.y, 0))
        }
        idle(100)
        return true
    }

    /** Whether Compose shows a node called name (test tag, content description or text). */
    fun composeShows(name: String) = composeNode(name) != null

    private fun composeNode(name: String): Pair<View, SemanticsNode>? {
        fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }
        return composeRoots().filter { (it as View).isShown }
            .flatMap { root -> nodes(root.semanticsOwner.rootSemanticsNode).map { (root as View) to it } }.lastOrNull {
                name == it.second.config.getOrNull(SemanticsProperties.TestTag) ||
                    name in it.second.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() ||
                    it.second.config.getOrNull(SemanticsProperties.Text).orEmpty().any { text -> text.text == name }
            }
    }

    private fun composeRoots() = windowViews().flatMap { allViews(it) }.filterIsInstance<RootForTest>()

    /** Draws the app's window (views only: a SurfaceView's video is not drawn) into the PNG file. */
    fun screenshot(file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        log("screenshot $file")
    }

    private fun View.isNamed(name: String) = name == contentDescription?.toString() ||
        (this is TextView && name == text?.toString()) ||
        (id != View.NO_ID && runCatching { resources.getResourceEntryName(id) }.getOrNull() == name)

    /** Runs the main looper in step with real time. */
    fun idle(ms: Long) = waitFor(ms) { false }

    @OptIn(ExperimentalComposeUiApi::class)
    fun waitFor(timeoutMs: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            provideSurfaces()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // A device lays out Compose content as it draws each frame; here no window draws.
            composeRoots().forEach { it.measureAndLayoutForTest() }
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private val surface by lazy { Surface(SurfaceTexture(false)) }
    private val surfacesGiven = WeakHashMap<View, MutableSet<SurfaceHolder.Callback>>()

    /** The app goes to the background for [ms] and comes back, as the system moves it; its windows' surfaces go and come with it. */
    fun toBackgroundAndBack(ms: Long) {
        controller.pause().stop()
        inBackground = true
        surfacesGiven.forEach { (view, callbacks) -> callbacks.forEach { it.surfaceDestroyed(shadowOf(view as SurfaceView).fakeSurfaceHolder) } }
        surfacesGiven.clear()
        idle(ms)
        inBackground = false
        controller.start().resume()
    }
    private var inBackground = false

    /** The device's part: a SurfaceView on screen gets a surface for each holder callback, again after each re-attach. */
    private fun provideSurfaces() {
        if (inBackground) return
        windowViews().flatMap { viewsOf<SurfaceView>(it) }.forEach { view ->
            val holder = shadowOf(view).fakeSurfaceHolder
            val withSurface = object : SurfaceHolder by holder {
                override fun getSurface() = this@FlutterHost.surface
            }
            val given = surfacesGiven.getOrPut(view) {
                // Leaving a window takes the surface along, as on a device.
                view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {}
                    override fun onViewDetachedFromWindow(v: View) { surfacesGiven.remove(v) }
                })
                mutableSetOf()
            }
            given.retainAll(holder.callbacks)
            holder.callbacks.filter { given.add(it) }.forEach {
                it.surfaceChanged(withSurface, PixelFormat.RGBA_8888, view.width, view.height)
            }
        }
    }

    private inline fun <reified T : View> viewsOf(view: View): List<T> = allViews(view).filterIsInstance<T>()

    private fun allViews(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else emptyList()

    private fun windowViews(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(instance) as List<View>).toList()
    }


    companion object {
        /** JSON text to plain Java values (Map, List, String, Number, Boolean, null). */
        fun fromJson(text: String): Any? = plain(JSONTokener(text).nextValue())

        private fun plain(value: Any?): Any? = when (value) {
            is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
            is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
            JSONObject.NULL -> null
            else -> value
        }

        fun toJson(value: Any?): String = when (value) {
            null -> "null"
            is Map<*, *> -> JSONObject(value).toString()
            is List<*> -> JSONArray(value).toString()
            is String -> JSONObject.quote(value)
            else -> value.toString()
        }
    }
}

/**
 * The device's ViewAnimator, named in robolectric.properties: its own code runs. Robolectric's shadow kept the shown
 * child in a field of its own, which ViewSwitcher.getNextView does not read, so an ImageSwitcher (the fullscreen
 * button) set each image into the child it then hid.
 */
@Implements(ViewAnimator::class)
class DeviceViewAnimator : ShadowViewGroup()

package at.puls24.app

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import java.io.File
import localserver.ConfigServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class ComposeControlsTest {
    @Test
    fun aTapOnThePlayPauseButtonOfTheComposeControlsPausesAndResumesThePlayer() {
        ConfigServer(File("examples")).use { server ->
            server.useForPlayerConfig()
            val host = FlutterHost()
            val view = host.createView("at.puls24/videoplayer", 1, mapOf("showUi" to true, "onlyTriggeredAdsInStream" to false))!!.view
            host.call("at.puls24/videoplayer-1-in", "playVideo", mapOf("id" to "clip-1", "contentType" to "vod",
                "sources" to listOf(mapOf("url" to "${server.baseUrl}media/clip.mp4", "mimetype" to "video/mp4"))))
            host.waitFor(10000) { host.call("at.puls24/videoplayer-1-in", "isPlaying").value == true }
            host.idle(300)
            // The controls show while the video plays; their play/pause button sits in the middle of the player.
            val controls = composeView(view)!!
            tap(controls)
            host.idle(300)
            assertEquals(true, host.call("at.puls24/videoplayer-1-in", "isPaused").value)
            tap(controls)
            host.idle(300)
            assertEquals(true, host.call("at.puls24/videoplayer-1-in", "isPlaying").value)
        }
    }

    private fun composeView(view: View): ComposeView? = when (view) {
        is ComposeView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeView(view.getChildAt(it)) }
        else -> null
    }

    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, view.width / 2f, view.height / 2f, 0))
        }
    }
}

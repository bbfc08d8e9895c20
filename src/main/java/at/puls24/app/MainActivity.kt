package at.puls24.app

import AudioHelper
import android.content.Context
import com.velrolia.sdk_core.AdService
import com.velrolia.sdk_core.EventHandler
import com.velrolia.sdk_core.cache.DriveCache
import com.velrolia.sdk_core.internal.HttpClient
import com.velrolia.sdk_core.internal.constants.Constants
import de.renmezo.oasisplayer.cast.Country
import de.renmezo.oasisplayer.cast.OasisCast
import de.renmezo.oasisplayer.cast.OasisCastConfiguration
import de.renmezo.oasisplayer.cast.OasisCastOptionsProvider
import de.renmezo.oasisplayer.player_api.OasisEnvironment
import de.renmezo.oasisplayer.player_api.PlayerConfiguration
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json

/** The app's start: the Flutter host activity that sets the native parts going once the engine is configured. */
class MainActivity : FlutterFragmentActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        AudioHelper(this).setPlaybackCategory()
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        // Tracking first: a consent result enables or disables it through the client.
        EasyTrackerService.initialize(application, applicationContext, "puls24")
        EasyTrackerService.setupChannelHandler(MethodChannel(messenger, "at.puls24/easytracker"))
        CmpService.initialize(this)
        CmpService.setupChannelHandler(MethodChannel(messenger, "at.puls24/cmp"))
        startAdService()
        flutterEngine.platformViewsController.registry.registerViewFactory(
            "at.puls24/adition", AditionViewFactory(this, messenger)
        )
        configureCast()
        registerVideoPlayer(flutterEngine)
    }

    /** What the ad SDK needs before its first request: its image cache and its service. */
    private fun startAdService() {
        DriveCache.init()
        DriveCache.getInstance().setPath(File(cacheDir, Constants.DEFAULT_CACHE_PATH).apply { mkdirs() }.path)
        val httpClient = HttpClient(getString(R.string.ad_network_id), Json { ignoreUnknownKeys = true })
        AdService.configure(
            AdService(applicationContext, httpClient, EventHandler(), CoroutineScope(SupervisorJob() + Dispatchers.IO))
        )
    }

    /** The options that the cast framework reads from the manifest's provider, and the players' cast part. */
    private fun configureCast() {
        val configuration = OasisCastConfiguration(
            receiverId = getString(R.string.cast_receiver_id),
            smallIconDrawableResId = de.renmezo.oasisplayer.R.drawable.oasis_ic_notification,
            country = Country.AUSTRIA
        )
        OasisCastOptionsProvider.configuration = configuration
        OasisCast.configure(this, configuration)
    }

    /** Every video player view of the app shares one player environment. */
    private fun registerVideoPlayer(flutterEngine: FlutterEngine) {
        val environment = OasisEnvironment(this, PlayerConfiguration(PLAYER_CONFIG_ID))
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        flutterEngine.platformViewsController.registry.registerViewFactory("at.puls24/videoplayer",
            object : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
                @Suppress("UNCHECKED_CAST")
                override fun create(context: Context, viewId: Int, args: Any?): PlatformView = VideoPlayerView(
                    context, viewId, this@MainActivity, environment,
                    MethodChannel(messenger, "at.puls24/videoplayer-$viewId-in"),
                    MethodChannel(messenger, "at.puls24/videoplayer-$viewId-out"),
                    args as Map<String?, Any?>?
                )
            })
    }

    companion object {
        /** The player configuration the app plays with. */
        const val PLAYER_CONFIG_ID = "puls24"
    }
}

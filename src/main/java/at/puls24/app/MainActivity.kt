package at.puls24.app

import AudioHelper
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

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
    }
}

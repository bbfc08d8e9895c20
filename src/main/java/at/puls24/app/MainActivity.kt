package at.puls24.app

import AudioHelper
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine

/** The app's start: the Flutter host activity that sets the native parts going once the engine is configured. */
class MainActivity : FlutterFragmentActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        AudioHelper(this).setPlaybackCategory()
    }
}

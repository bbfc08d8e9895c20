package at.puls24.app

import AudioHelper
import de.renmezo.oasisplayer.cast.Country
import de.renmezo.oasisplayer.cast.OasisCast
import de.renmezo.oasisplayer.cast.OasisCastConfiguration
import de.renmezo.oasisplayer.cast.OasisCastOptionsProvider
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine

/** The app's start: the Flutter host activity that sets the native parts going once the engine is configured. */
class MainActivity : FlutterFragmentActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        AudioHelper(this).setPlaybackCategory()
        configureCast()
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
}

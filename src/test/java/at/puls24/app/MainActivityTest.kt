/*
 * Starts MainActivity through FlutterHost and checks two things: the audio focus request it makes
 * when started, and that a message posted from the consent page reaches the listener as a result
 * code.
 */
package at.puls24.app

import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import de.renmezo.cmp.library.ConsentLibrary
import de.renmezo.cmp.library.ConsentManager
import de.renmezo.cmp.library.ui.OnCMPResultListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startRequestsTransientMediaFocus() {
        val host = FlutterHost()
        // Robolectric's audio manager shadow keeps the last focus request, which the activity has
        // made by the time FlutterHost returns.
        val request = shadowOf(host.activity.getSystemService(AudioManager::class.java)).lastAudioFocusRequest
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, request.durationHint)
        assertEquals(AudioAttributes.USAGE_MEDIA, request.audioFocusRequest.audioAttributes.usage)
    }

    @Test
    fun consentDialogReportsTheCodeOfThePageMessage() {
        val host = FlutterHost()
        val codes = mutableListOf<Int>()
        ConsentLibrary.provideConsentManager().startCMPDialog("puls24", null, host.activity,
            ConsentManager.Step.StepConfiguration, object : OnCMPResultListener {
                override fun onResult(result: Int, data: Intent?) { codes += result }
            }, true)
        host.idle(200)
        // The post succeeds only if the consent dialog's web view has registered the NativeWebView
        // interface, which the 200 ms idle gives it time to do.
        assertTrue(host.postToPage("NativeWebView", """{"topic":"cmp:confirmed"}"""))
        assertEquals(listOf(ConsentManager.RESULT_TYPE_CONSENT_SAVED_ALL), codes)
    }
}

/*
 * Requests transient audio focus for movie-type media playback. setPlaybackCategory builds the
 * attributes, wraps them in a focus request that accepts delayed gain, keeps it in focusRequest
 * and passes it to the AudioManager.
 */
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager

class AudioHelper(private val context: Context) {
    private val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private val audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener {
    }

    private var focusRequest: AudioFocusRequest? = null

    fun setPlaybackCategory() {
        val playbackAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
            .build()

        focusRequest =
            AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).setAudioAttributes(playbackAttributes)
                .setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(audioFocusChangeListener).build()

        println(
            "audio session data set"
        )

        val res: Int = audioManager.requestAudioFocus(focusRequest!!)
        // Any result other than GRANTED, including a delayed grant, prints the error line after
        // the earlier success message.
        if (res != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) println("Error setting audio session data")
    }
}

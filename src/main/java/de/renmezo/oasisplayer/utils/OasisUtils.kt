/*
 * Turns Media3 playback exceptions into the library's error type, rewrites strings, and reads
 * dimension and color values from the current theme. The exception mapping builds a code from the
 * error code name, picks a message by error code, and attaches the innermost of up to two cause
 * levels.
 */
package de.renmezo.oasisplayer.utils

import android.content.Context
import android.util.TypedValue

import androidx.media3.common.PlaybackException

import de.renmezo.oasisplayer.InternalOasisApi
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorMessage
import de.renmezo.oasisplayer.error.OasisErrorType

/**
 * The code drops the name's prefix, so ERROR_CODE_TIMEOUT becomes EXO_TIMEOUT; the last argument
 * is the cause's own cause if present, else the cause, else this exception.
 */
internal fun PlaybackException.toOasisError() = OasisError(
    OasisErrorType.PLAYBACK,
    "EXO_${errorCodeName.replace("ERROR_CODE_", "")}",
    cause?.let {
        // A message is chosen only when a cause exists, otherwise the unknown message is used;
        // each in-range covers every code numbered between its two bounds.
        when (errorCode) {
            PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
            PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED,
            PlaybackException.ERROR_CODE_DECODING_FAILED,
            PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED,
            PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED -> OasisErrorMessage.PlaybackExoPlayerRenderer.message
            PlaybackException.ERROR_CODE_UNSPECIFIED,
            PlaybackException.ERROR_CODE_TIMEOUT,
            PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK -> OasisErrorMessage.PlaybackExoPlayerUnknown.message

            PlaybackException.ERROR_CODE_REMOTE_ERROR,
            PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW,
            in PlaybackException.ERROR_CODE_IO_UNSPECIFIED..PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE,
            in PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED..PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED,
            PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES,
            PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED,
            in PlaybackException.ERROR_CODE_DRM_UNSPECIFIED..PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED -> OasisErrorMessage.PlaybackExoPlayerSource.message
            else -> OasisErrorMessage.PlaybackExoPlayerUnknown.message
        }
    } ?: OasisErrorMessage.PlaybackExoPlayerUnknown.message,
    if (cause != null) cause!!.cause ?: cause else this
)

internal fun String.replaceUrls(replacement: String): String {
    return Regex("https?://[^\\s]+").replace(this, replacement)
}

/**
 * Steps run in order: 'a(b, null)' loses 'null' and spaces to give 'a(b,)', then brackets become
 * angle brackets, giving 'a<b,>'; ',,,' only shrinks to ',,'.
 */
internal fun prepareUrlForEncoding(inputString: String) = inputString
    .replace(Regex("null"), "")
    .replace(Regex(" "), "")
    .replace(Regex("\\("), "<")
    .replace(Regex("\\)"), ">")
    .replace(Regex("\\["), "<")
    .replace(Regex("\\]"), ">")
    .replace(Regex(",,"), ",")

@InternalOasisApi
public fun Context.getDimensionFromThemeAttribute(resId: Int): Float {
    val typedValue = TypedValue()
    theme.resolveAttribute(resId, typedValue, true)
    return typedValue.getDimension(resources.displayMetrics)
}

@InternalOasisApi
public fun Context.getColorFromThemeAttribute(resId: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(resId, typedValue, true)
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
        // On API 29 and later a non-color value throws IllegalStateException; older versions
        // return the data unchecked.
        check(typedValue.isColorType) { "Theme value of type color expected" }
    }
    return typedValue.data
}

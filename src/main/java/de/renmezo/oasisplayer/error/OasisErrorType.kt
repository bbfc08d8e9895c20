/*
 * Lists the error categories shared with the JavaScript side, each tied to the lower-case name
 * used there, and maps each category to a user-facing default text from string resources.
 * fromJsName turns a name received from JS back into a constant and falls back to a default, while
 * getDefaultMessage gives the localised text for display. Entries are grouped by prefix into ad,
 * content and playback, plus a few standalone ones.
 */
package de.renmezo.oasisplayer.error

import android.content.Context
import de.renmezo.oasisplayer.R

@Suppress("EnumEntryName")
enum class OasisErrorType(val jsName: String) {

    UNKNOWN("unknown"),

    AD("ad"),
    AD_BLOCKED("ad_blocked"),
    AD_NO_SUPPORTED_MEDIAFILE_PROVIDED("ad_no_supported_mediafile_provided"),
    AD_MEDIAFILE_ERROR("ad_mediafile_error"),
    AD_VIEWABILITY_ERROR("ad_viewability_error"),

    CONTENT("content"),
    CONTENT_GEOBLOCKING("content_geoblocking"),
    CONTENT_UNAVAILABLE("content_unavailable"),
    CONTENT_TAKEDOWN("content_takedown"),
    CONTENT_UNKNOWN("content_unknown"),
    CONTENT_YOUTH_PROTECTED("content_youth_protected"),

    PLAYBACK("playback"),
    PLAYBACK_DRM("playback_drm"),
    PLAYBACK_DRM_KEY_SYSTEM_NOT_SUPPORTED("playback_drm_key_system_not_supported"),
    PLAYBACK_DRM_OUTPUT_RESTRICTED("playback_drm_output_restricted"),
    PLAYBACK_NO_SOURCE_PROVIDED("playback_no_source_provided"),
    PLAYBACK_NO_SUPPORTED_SOURCE_PROVIDED("playback_no_supported_source_provided"),
    PLAYBACK_SOURCE_INVALID("playback_source_invalid"),
    PLAYBACK_NETWORK_CONNECTION_PROBLEM("playback_network_connection_problem"),

    /**
     * oasisCoroutineExceptionHandler uses this type for uncaught coroutine failures.
     */
    INTERNAL("internal"),

    PLAYER_CONFIG("player_config"),

    CHROMECAST("chromecast"),
    CONTENT_MAX_ALLOWED_ACTIVE_STREAMS("content_max_allowed_active_streams"),
    MAXIMUM_PARALLEL_STREAMS_REACHED("maximum_parallel_streams_reached")
    ;

    /**
     * The when has no else branch, so adding a constant fails to compile until it is mapped here.
     * Most types resolve to error_message_default, and only geoblocking, youth protection,
     * Chromecast and the two parallel-stream types get their own resource.
     */
    fun getDefaultMessage(context: Context): String {
        return when (this) {
            UNKNOWN -> context.getString(R.string.error_message_default)
            AD -> context.getString(R.string.error_message_default)
            AD_BLOCKED -> context.getString(R.string.error_message_default)
            AD_NO_SUPPORTED_MEDIAFILE_PROVIDED -> context.getString(R.string.error_message_default)
            AD_MEDIAFILE_ERROR -> context.getString(R.string.error_message_default)
            AD_VIEWABILITY_ERROR -> context.getString(R.string.error_message_default)
            CONTENT -> context.getString(R.string.error_message_default)
            CONTENT_GEOBLOCKING -> context.getString(R.string.error_message_geolocation)
            CONTENT_UNAVAILABLE -> context.getString(R.string.error_message_default)
            CONTENT_TAKEDOWN -> context.getString(R.string.error_message_default)
            CONTENT_UNKNOWN -> context.getString(R.string.error_message_default)
            CONTENT_YOUTH_PROTECTED -> context.getString(R.string.error_message_fsk_16)
            PLAYBACK -> context.getString(R.string.error_message_default)
            PLAYBACK_DRM -> context.getString(R.string.error_message_default)
            PLAYBACK_DRM_KEY_SYSTEM_NOT_SUPPORTED -> context.getString(R.string.error_message_default)
            PLAYBACK_DRM_OUTPUT_RESTRICTED -> context.getString(R.string.error_message_default)
            PLAYBACK_NO_SOURCE_PROVIDED -> context.getString(R.string.error_message_default)
            PLAYBACK_NO_SUPPORTED_SOURCE_PROVIDED -> context.getString(R.string.error_message_default)
            PLAYBACK_SOURCE_INVALID -> context.getString(R.string.error_message_default)
            PLAYBACK_NETWORK_CONNECTION_PROBLEM -> context.getString(R.string.error_message_default)
            INTERNAL -> context.getString(R.string.error_message_default)
            PLAYER_CONFIG -> context.getString(R.string.error_message_default)
            CHROMECAST -> context.getString(R.string.error_message_chromecast)
            CONTENT_MAX_ALLOWED_ACTIVE_STREAMS -> context.getString(R.string.error_message_parallel_streams)
            MAXIMUM_PARALLEL_STREAMS_REACHED -> context.getString(R.string.error_message_parallel_devices)
        }
    }

    companion object {

        /**
         * Does a linear scan over all constants. Example: "content_geoblocking" gives
         * CONTENT_GEOBLOCKING, while "foo" or null gives the default, which is UNKNOWN unless
         * another is passed. Null never matches because jsName is non-null.
         */
        fun fromJsName(jsName: String?, default: OasisErrorType = UNKNOWN): OasisErrorType =
            values().firstOrNull { it.jsName == jsName } ?: default
    }
}

/*
 * Classifies a source's DRM setting: null means unprotected, and Widevine wins over PlayReady when
 * both are set.
 */
package de.renmezo.oasisplayer.player

enum class DrmType {
    CLEAR,
    WIDEVINE,
    PLAYREADY,
    UNKNOWN;

    companion object {
        fun fromJsSourceDrm(drm: JSSource.Drm?): DrmType {
            return when {
                drm == null -> CLEAR
                drm.widevine != null -> WIDEVINE
                drm.playready != null -> PLAYREADY
                else -> UNKNOWN
            }
        }
    }
}

/*
 * Lists the ad events reported for viewability, each paired with its event name string. Such a
 * string can be resolved back to its constant.
 */
package de.renmezo.oasisplayer.ad

enum class ViewabilityEvent(val eventName: String) {
    AD_LOADED("AdLoaded"),
    AD_VIDEO_START("AdVideoStart"),
    AD_STARTED("AdStarted"),
    AD_IMPRESSION("AdImpression"),
    AD_PLAYING("AdPlaying"),
    AD_PAUSED("AdPaused"),
    AD_VIDEO_FIRST_QUARTILE("AdVideoFirstQuartile"),
    AD_VIDEO_MIDPOINT("AdVideoMidpoint"),
    AD_VIDEO_THIRD_QUARTILE("AdVideoThirdQuartile"),
    AD_VIDEO_COMPLETE("AdVideoComplete"),
    AD_STOPPED("AdStopped"),
    AD_SKIPPED("AdSkipped"),
    AD_SKIPPABLE_STATE_CHANGE("AdSkippableStateChange"),
    AD_SIZE_CHANGE("AdSizeChange"),
    AD_LINEAR_CHANGE("AdLinearChange"),
    AD_DURATION_CHANGE("AdDurationChange"),
    AD_EXPANDED_CHANGE("AdExpandedChange"),
    AD_VOLUME_CHANGE("AdVolumeChange"),
    AD_INTERACTION("AdInteraction"),
    AD_USER_ACCEPT_INVITATION("AdUserAcceptInvitation"),
    AD_USER_MINIMIZE("AdUserMinimize"),
    AD_USER_CLOSE("AdUserClose"),
    AD_LOG("AdLog"),
    AD_CLICK_THROUGH("AdClickThru"),
    AD_ERROR("AdError"),
    AD_STALL_STARTED("AdStallStarted"),
    AD_STALL_ENDED("AdStallEnded");

    companion object {
        /**
         * Scans all constants in order and compares names exactly, so case matters. "AdClickThru"
         * returns AD_CLICK_THROUGH, while "AdClickThrough" returns null.
         */
        fun fromName(eventName: String): ViewabilityEvent? {
            values().forEach {
                if (it.eventName == eventName) return it
            }
            return null
        }
    }
}

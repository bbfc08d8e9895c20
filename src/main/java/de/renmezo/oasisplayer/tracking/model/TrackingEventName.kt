/*
 * Lists the known player tracking events, each paired with the name sent on the wire, and maps a
 * received name back to its constant. Names outside this list are treated as custom events.
 */
package de.renmezo.oasisplayer.tracking.model

/**
 * Next to custom ones, list of all supported Oasis tracking event types
 */
enum class TrackingEventName(val eventName: String) {
    LIFECYCLE_CREATE("Lifecycle Create"),
    LIFECYCLE_START("Lifecycle Start"),
    CONTENT_BEGIN("Content Begin"),
    CONTENT_COMPLETE("Content Complete"),
    PAUSE("Pause"),
    POSITION_SEEK("Position Seek"),
    POSITION_CHANGE("Position Change"),
    LIFECYCLE_END("Lifecycle End"),
    LIFECYCLE_ABORT("Lifecycle Abort"),
    AD_ROLL_START("AdRoll Start"),
    AD_ROLL_END("AdRoll End"),
    AD_BEGIN("Ad Begin"),
    AD_COMPLETE("Ad Complete"),
    AD_OMIT("Ad Omit"),
    ERROR("Error"),
    STALL_STARTED("Stall Started"),
    STALL_ENDED("Stall Ended"),
    /**
     * The wire name "Lifecycle Playreject" is not built from the constant name, so fromName must
     * be given this exact string.
     */
    LIFECYCLE_PLAY_REJECTED("Lifecycle Playreject"),
    LIFECYCLE_PLAY("Lifecycle Play"),
    VIDEO_QUALITY_CHANGED("Video Quality Changed"),
    AD_VIDEO_QUALITY_CHANGED("Ad Video Quality Changed"),
    AD_LOADED("Ad Loaded"),
    AD_VIDEO_FIRST_QUARTILE("Ad Video First Quartile"),
    AD_VIDEO_MIDPOINT("Ad Video Midpoint"),
    AD_VIDEO_THIRD_QUARTILE("Ad Video Third Quartile"),
    AD_IMPRESSION("Ad Impression"),
    AD_STALL_STARTED("Ad Stall Started"),
    AD_STALL_ENDED("Ad Stall Ended"),
    AD_ERROR("Ad Error"),
    AD_ROLL_EMPTY("AdRoll Empty"),
    FULLSCREEN_CHANGE("Fullscreen Change"),
    AD_SCHEDULER_TIMED_OUT("Ad Scheduler Timed Out"),
    AD_CLICK_THROUGH("Ad Click Through"),
    AD_CLICK_THROUGH_BLOCKED("Ad Click Through Blocked"),
    APP_BACKGROUNDED("App Backgrounded"),
    APP_FOREGROUNDED("App Foregrounded"),
    SEEK_START("Seek Start"),
    SEEKING("Seeking"),
    SEEKED("Seeked"),
    SEEK_END("Seek End"),
    VOLUME_CHANGE("Volume Change"),
    RESUME("Resume"),
    /**
     * The wire name has a space ("Time Shifting") that the constant name lacks, so a lookup of
     * "Timeshifting" returns null.
     */
    TIMESHIFTING("Time Shifting"),
    TIMESHIFTED("Time Shifted"),
    PLAYLIST_OPEN("Playlist Open"),
    PLAYLIST_CLOSE("Playlist Close"),
    SKIP_INTRO("Skip Intro"),
    AB_DISPLAY_NONE_DETECTED("AB Display None Detected");

    companion object {
        /**
         * Scans all constants in declaration order and returns the first whose eventName equals
         * name exactly, case included. For example, "Pause" gives PAUSE, but "pause" gives null.
         * Every wire name in the list is distinct, so the order of the scan does not change the
         * result.
         */
        fun fromName(name: String): TrackingEventName? {
            for (e in TrackingEventName.values()) {
                if (e.eventName == name) {
                    return e
                }
            }
            // An unknown or custom name returns null instead of throwing, so callers must handle
            // the null case.
            return null
        }
    }
}

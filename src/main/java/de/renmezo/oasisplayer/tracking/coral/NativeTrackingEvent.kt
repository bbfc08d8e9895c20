package de.renmezo.oasisplayer.tracking.coral

/**
 * A list of supported CoralJS events to use in the native part.
 */
enum class NativeTrackingEvent(val eventName: String) {
    /**
     * The spaced display string, not the constant name, is the event name.
     */
    SKIP_TO_TEASER(eventName = "Skip To Teaser")
}

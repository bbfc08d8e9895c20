package de.renmezo.oasisplayer.cast

/**
 * Specifies the reason for the status returned by [OasisCastPlaybackState.Idle].
 */
enum class OasisCastIdleReason {
    /**
     * No reason given for IDLE state.
     */
    None,
    /**
     * Video or play other medias completed successfully.
     */
    Finished,
    /**
     * Current playing media got canceled e.g. due playing other medias.
     */
    Canceled,
    /**
     * Interrupted e.g. due incoming phone call.
     */
    Interrupted,
    /**
     * Server error.
     */
    Error
}

package de.renmezo.oasisplayer.cast

/**
 * State of a Cast Session.
 */
enum class OasisCastSessionState {
    /** Cast is not used. */
    NoSession,
    /** Cast session is starting. */
    Starting,
    /** Cast session is started. */
    Started,
    /** Cast Session has been resumed. */
    Resumed,
    /** Cast session is ending. */
    Ending,
    /** Cast Session has ended. */
    Ended
}

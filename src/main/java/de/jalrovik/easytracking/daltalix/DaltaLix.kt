/*
 * Adapts one DaltaLix tracking session to the DaltaLixWrapper contract. Construction sets the
 * library's debug flag, picks the session type and initializes that session. The track methods
 * turn string event names into the library's view or video event types and log them on the
 * session. destroy sends the logged events and then terminates the session.
 */
package de.jalrovik.easytracking.daltalix

import android.content.Context

import de.daltalix.lib.IOLSession
import de.daltalix.lib.IOLSessionPrivacySetting
import de.daltalix.lib.IOLSessionType
import de.daltalix.lib.IOLVideoEvent
import de.daltalix.lib.IOLViewEvent

/**
 * Wraps the DaltaLix session for one type. Event type strings it does not know are dropped
 * without an error.
 */
class DaltaLix(
    context: Context,
    type: DaltaLixType,
    offerId: String,
    debug: Boolean
) : DaltaLixWrapper {

    /**
     * Holds the session fetched again by type after initialization; both lookups use the same
     * sessionType.
     */
    private val session: IOLSession

    init {
        // The debug flag is set on the IOLSession class, not on a session, so it is in place
        // before initialization, and setDebug later changes it process-wide.
        IOLSession.setDebugModeEnabled(debug)
        // Only ivw selects SZM. Every other DaltaLixType value falls through to OEWA.
        val sessionType = if (type == DaltaLixType.ivw) IOLSessionType.SZM else IOLSessionType.OEWA

        IOLSession.getSessionForType(sessionType).initIOLSession(context, offerId, false, IOLSessionPrivacySetting.LIN)
        session = IOLSession.getSessionForType(sessionType)
    }

    override fun setDebug(debug: Boolean) {
        IOLSession.setDebugModeEnabled(debug)
    }

    override fun destroy() {
        // Logged events are sent before the session is terminated, so events queued by the track
        // methods are flushed while the session still exists.
        session.sendLoggedEvents()
        session.terminateSession()
    }

    override fun trackViewEvent(marketingCode: String?, eventType: String) {
        // A null from mapView skips logging; "viewEventTypeAppeared", for example, becomes
        // Appeared and is logged with the marketing code, which may be null.
        mapView(eventType)?.let { mapped ->
            val viewEvent = IOLViewEvent(mapped, marketingCode, null)
            session.logEvent(viewEvent)
        }
    }

    override fun trackVideoEvent(marketingCode: String?, eventType: String) {
        mapVideo(eventType)?.let { mapped ->
            val videoEvent = IOLVideoEvent(mapped, marketingCode, null)
            session.logEvent(videoEvent)
        }
    }

    /**
     * Matching is exact and case-sensitive, so "viewEventTypeappeared" maps to null.
     */
    private fun mapView(eventType: String) = when (eventType) {
        "viewEventTypeAppeared"     -> IOLViewEvent.IOLViewEventType.Appeared
        "viewEventTypeDisappeared"  -> IOLViewEvent.IOLViewEventType.Disappeared
        "viewEventTypeRefreshed"    -> IOLViewEvent.IOLViewEventType.Refreshed
        else                        -> null
    }

    /**
     * Video names use the same exact matching as mapView; "videoEventTypePlay" becomes Play.
     */
    private fun mapVideo(eventType: String) = when (eventType) {
        "videoEventTypeNext"        -> IOLVideoEvent.IOLVideoEventType.Next
        "videoEventTypePlay"        -> IOLVideoEvent.IOLVideoEventType.Play
        "videoEventTypeStop"        -> IOLVideoEvent.IOLVideoEventType.Stop
        "videoEventTypeSeekBack"    -> IOLVideoEvent.IOLVideoEventType.SeekBack
        "videoEventTypeReplay"      -> IOLVideoEvent.IOLVideoEventType.Replay
        "videoEventTypeSeekForward" -> IOLVideoEvent.IOLVideoEventType.SeekForward
        "videoEventTypePause"       -> IOLVideoEvent.IOLVideoEventType.Pause
        "videoEventTypePrevious"    -> IOLVideoEvent.IOLVideoEventType.Previous
        else                        -> null
    }
}

/*
 * Sealed set of tracking actions, each carrying a name and a payload.
 */
package de.jalrovik.easytracking.client

sealed class EasyTrackerAction {
    data class Event(val name: String, val payload: Map<String, Any?> = emptyMap()): EasyTrackerAction()
    data class ScreenView(val screenName: String, val payload: Map<String, Any?> = emptyMap()): EasyTrackerAction()
    data class MediaEvent(val name: String, val payload: Map<String, Any?> = emptyMap()): EasyTrackerAction()
    /**
     * Unlike the other actions, the payload here is a JSON string.
     */
    data class MediaJsonEvent(val name: String, val payload: String): EasyTrackerAction()
}

/*
 * Callback interface that receives an event name together with its payload.
 */
package de.jalrovik.easytracking.client

interface EasyTrackerEventListener {
    fun onEventSent(eventName: String, payload: Map<String, Any>)
}

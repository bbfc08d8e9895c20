package de.jalrovik.easytracking.client

import de.jalrovik.easytracking.EasyTrackerInterface
import de.jalrovik.easytracking.EasyTrackerVendor

/**
 * The EasyTrackerClient provides the main interaction point for customers.
 * You can track different Events and Uses consent management.
 */
interface EasyTrackerClient {

    /**
     * Sends a screenview tracking event, with or without custom payload.
     *
     * Screeview tracking is a nice way to track your apps user flow.
     *
     * @param name The name of the screen. Can be something like "start_view".
     * @param payload Optional custom data you want to send along.
     */
    fun trackScreen(name: String, payload: Map<String, Any?> = emptyMap())

    /**
     * Sends a event tracking event, with or without custom payload.
     *
     * Event tracking is a nice way to track user interactions, video plays and player heartbeats.
     *
     * @param name The name of the event. Can be somthing like "heartbeat".
     * @param payload Optional custom data you want to send along.
     */
    fun trackEvent(name: String, payload: Map<String, Any?> = emptyMap())

    /**
     *  Set standard context data valid for all events
     */
    fun addContext(params: Map<String, Any?>)

    /**
     * Sends a media tracking event in json format.
     *
     * @param name The name of the event. Can be somthing like "heartbeat".
     * @param payload Custom data you want to send along.
     */
    fun trackJsonMediaEvent(name: String, payload: String)

    /**
     * Sends a media tracking event, with or without custom payload.
     *
     * @param name The name of the event. Can be somthing like "heartbeat".
     * @param payload Custom data you want to send along.
     */
    fun trackMediaEvent(name: String, payload: Map<String, Any?>)

    /**
     * Allows to add an event listener to the client
     */
    fun addEventListener(listener: EasyTrackerEventListener)

    /**
     * Allows to remove an event listener from the client
     */
    fun removeEventListener(listener: EasyTrackerEventListener)

    /**
     * Allows to initialize the EasyTrackerClient before consent was given
     */
    fun initializeWithoutConsent()

    /**
     * Allows the user to set and update the consent
     */
    fun setConsent(vendors: List<EasyTrackerVendor>)


    /**
     * Returns a list of initialized and uninitialized trackers
     */
    val trackers: List<EasyTrackerInterface>

    /**
     * Resets all resources used by this client instance
     */
    fun destroy()
}

/*
 * Replaces real tracking during unit tests by appending one TrackingMethod per call to an
 * EasyTestSession, in call order. EasyTracker.test installs it and hands back that session. Each
 * record keeps the public method name, an optional name such as the screen, event or push token,
 * and the payload map.
 */
package de.jalrovik.easytracking

import de.renmezo.oasisjsbridge.PayloadObject

internal class EasyTrackerTestContext: EasyTrackerContext {
    val testSession: EasyTestSession = EasyTestSession()

    /**
     * The empty list means the argument-less EasyTracker.enable() and disable() record an "enable"
     * entry with an empty payload.
     */
    override val trackers: List<EasyTrackerInterface> = listOf()

    override fun enableWithVendorList(vendorList: List<Any>?) {
        testSession.methods.add(
            EasyTestSession.TrackingMethod("enableWithVendorList", null, mapOf("list" to vendorList)))
    }

    override fun enable(enable: Boolean, trackers: List<EasyTrackerInterface>) {
        val payload = getEnableDisablePayload(enable, trackers)
        testSession.methods.add(
            EasyTestSession.TrackingMethod("enable", null, payload))
    }

    override fun trackScreen(screenName: String, params: Map<String, Any?>?) {
        testSession.methods.add(
            EasyTestSession.TrackingMethod("trackScreen", screenName, params))
    }

    override fun trackEvent(eventName: String, params: Map<String, Any?>?) {
        testSession.methods.add(
            EasyTestSession.TrackingMethod("trackEvent", eventName, params))
    }

    override fun trackMedia(eventName: String, params: Map<String, Any?>?) {
        // The label "trackMediaEvent" matches EasyTracker's public method name, not this interface
        // method's name.
        testSession.methods.add(
            EasyTestSession.TrackingMethod("trackMediaEvent", eventName, params)
        )
    }

    override fun trackMedia(eventName: String, payloadJson: String) {
        // The JSON overload parses the string and delegates to the map overload, so both record
        // the same shape; if parsing or conversion yields null, nothing is recorded.
        val payloadObj = PayloadObject.fromJsonString(payloadJson)
        payloadObj?.toMap()?.let { payload ->
            this.trackMedia(eventName, payload)
        }
    }

    /**
     * The token goes into the name slot, and params stays null.
     */
    override fun registerPushToken(token: String?) {
        testSession.methods.add(
            EasyTestSession.TrackingMethod("registerPushToken", token, null)
        )
    }

    override fun setContext(params: Map<String, Any>) {
        testSession.methods.add(
            EasyTestSession.TrackingMethod("setContext", null, params))
    }

    /**
     * Only the fact that the call happened is recorded; the debug value itself is dropped.
     */
    override fun setDebug(debug: Boolean) {
        testSession.methods.add(
            EasyTestSession.TrackingMethod("setDebug", null, null))
    }

    /**
     * destroy and passThrough record nothing, so tests cannot observe them.
     */
    override fun destroy() {}

    override fun passThrough(rawCommands: Array<Map<String, Any?>>) {
        // No-op
    }
}

/*
 * Defines the contract that EasyTracker forwards every public call to, implemented by a production
 * context and a recording test context. Two helpers build payload maps for those implementations.
 */
package de.jalrovik.easytracking

internal interface EasyTrackerContext {
    val trackers: List<EasyTrackerInterface>

    fun enableWithVendorList(vendorList: List<Any>?)
    fun enable(enable: Boolean, trackers: List<EasyTrackerInterface>)
    fun trackScreen(screenName: String, params: Map<String, Any?>?)
    fun trackEvent(eventName: String, params: Map<String, Any?>?)
    fun trackMedia(eventName: String, params: Map<String, Any?>?)
    fun trackMedia(eventName: String, payloadJson: String)
    fun registerPushToken(token: String?)
    fun setContext(params: Map<String, Any>)
    fun setDebug(debug: Boolean)
    fun destroy()
    fun passThrough(rawCommands: Array<Map<String, Any?>>)
}

// Builds the device parameters shared by all tracking calls.
internal fun commonParameters(deviceModelProvider: () -> DeviceModel): MutableMap<String, Any> {
    // The provider is invoked on every call, so each map reflects the current device state.
    val deviceModel = deviceModelProvider()
    return buildMap<String, Any> {
        // The key is left out entirely when no identifier exists, because the map holds non-null
        // values.
        deviceModel.advertisingId?.let { this["advertisingId"] = it }
        this["currentScreenSize"] = mapOf("width" to deviceModel.displayWidth, "height" to deviceModel.displayHeight)
        this["connectionType"] = deviceModel.connectivityType.stringValue
    }.toMutableMap()
}

internal fun getEnableDisablePayload(enable: Boolean, trackers:  List<EasyTrackerInterface>): Map<String, Any?> {
    // Each tracker identifier maps to the same flag, e.g. identifiers "a" and "b" with enable
    // false give {a=false, b=false}; with duplicate identifiers the last one wins.
    return trackers.associate { it.identifier to enable } as MutableMap<String, Any?>
}

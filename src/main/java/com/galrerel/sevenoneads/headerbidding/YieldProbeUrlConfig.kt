/*
 * Holds every value buildUrl needs, set once through the single constructor that createUrl calls.
 * All fields are mutable vars, and consentString cannot be null. Latitude and longitude reach the
 * URL only when hasLocationData is true.
 */
package com.galrerel.sevenoneads.headerbidding

class YieldProbeUrlConfig {

    var adSlotId: String
    var deviceType: Int
    var connectionType: Int
    var advertisingId: String
    var latitude: Double
    var longitude: Double
    var hasLocationData: Boolean
    var consentString: String

    constructor(
            adSlotId: String,
            deviceType: Int,
            connectionType: Int,
            advertisingId: String,
            latitude: Double,
            longitude: Double,
            hasLocationData: Boolean,
            consentString: String
    ){
        this.adSlotId = adSlotId
        this.deviceType = deviceType
        this.connectionType = connectionType
        this.advertisingId = advertisingId
        this.latitude = latitude
        this.longitude = longitude
        this.hasLocationData = hasLocationData
        this.consentString = consentString
    }
}

package de.renmezo.oasisplayer.tracking.om

import de.renmezo.oasisjsbridge.PayloadObject
import de.renmezo.oasisplayer.ad.AdViewabilityInfo

/*
 * The fields of a viewability event's payload that the OpenMeasurementTracker reads: the ad's duration in seconds,
 * the player's mute state and volume (0 to 1), and the ad unit (see AdViewabilityInfo.parseViewabilityPayload).
 */

internal fun PayloadObject.duration(): Float? = number("duration")

internal fun PayloadObject.isMuted(): Boolean? = getBoolean("isMuted")

internal fun PayloadObject.payloadVolume(): Float? = number("volume")

internal fun PayloadObject.adUnitInfo(): AdViewabilityInfo = AdViewabilityInfo.parseViewabilityPayload(this)

private fun PayloadObject.number(key: String): Float? = (toMap()[key] as? Number)?.toFloat()

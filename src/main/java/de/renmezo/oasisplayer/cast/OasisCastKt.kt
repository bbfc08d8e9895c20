@file:JvmName("OasisCastKt")

package de.renmezo.oasisplayer.cast

import de.renmezo.oasisplayer.json.JSON

/**
 * Class name of the Chromecast-dependent implementation.
 */
private const val OASIS_CAST_IMPL = "de.renmezo.oasisplayer.cast.OasisCastImpl"

/**
 * Serializes with the shared JSON instance and the generated serializer, so output follows that
 * instance's settings.
 */
fun OasisCastState.toJsonString(): String = JSON.encodeToString(OasisCastState.serializer(), this)

/**
 * Returns `true` if any devices are available.
 */
val OasisCast.areDevicesAvailable: Boolean
    get() = currentState.connectionState != OasisCastConnectionState.NoDeviceAvailable

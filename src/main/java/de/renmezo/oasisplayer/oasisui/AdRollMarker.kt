/*
 * Serializable ad roll marker: type, position, and started/finished flags.
 */
package de.renmezo.oasisplayer.oasisui

import kotlinx.serialization.Serializable

@Serializable
data class AdRollMarker(
  val type: String,
  val position: Double,
  val started: Boolean,
  val finished: Boolean
)

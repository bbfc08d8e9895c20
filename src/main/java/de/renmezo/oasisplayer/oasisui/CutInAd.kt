/*
 * Serializable cut-in ad layout with optional left and bottom blocks.
 */
package de.renmezo.oasisplayer.oasisui

import kotlinx.serialization.Serializable

@Serializable
data class CutInAd(
  val left: CutInBlock?,
  val bottom: CutInBlock?
)

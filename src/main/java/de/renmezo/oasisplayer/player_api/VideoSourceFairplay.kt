/*
 * FairPlay settings for serialization: licenseUrl is required, while certificateUrl may be omitted
 * and then is null.
 */
package de.renmezo.oasisplayer.player_api

import kotlinx.serialization.Serializable

@Serializable
data class VideoSourceFairplay(
  val licenseUrl: String,
  val certificateUrl: String? = null
)

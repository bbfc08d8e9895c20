/*
 * Holds optional FairPlay, PlayReady and Widevine settings; each is null when missing from the
 * serialized input.
 */
package de.renmezo.oasisplayer.player_api

import kotlinx.serialization.Serializable

@Serializable
data class VideoSourceDrm(
  val fairplay: VideoSourceFairplay? = null,
  val playready: VideoSourcePlayready? = null,
  val widevine: VideoSourceWidevine? = null
)

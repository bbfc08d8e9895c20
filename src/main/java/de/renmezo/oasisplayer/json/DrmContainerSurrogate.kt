/*
 * Flat JSON shape of a DRM container with two keys for the license URL. Every field defaults to
 * null, so absent keys still decode.
 */
package de.renmezo.oasisplayer.json

import kotlinx.serialization.Serializable

@Serializable
internal data class DrmContainerSurrogate(
  val licenseUrl: String? = null,
  val licenseAcquisitionUrl: String? = null,
  val certificateUrl: String? = null,
  val token: String? = null
)

package de.renmezo.oasisplayer.player_api

import kotlinx.serialization.Serializable

/**
 * licenseUrl has no default, so decoded input must always contain it.
 */
@Serializable
/**
 * [VideoSourcePlayready] is used for adaptive playready drm url
 * [licenseUrl] is the url to the license
 */
data class VideoSourcePlayready(val licenseUrl: String)

package de.renmezo.oasisplayer.player_api

import kotlinx.serialization.Serializable

/**
 * [VideoSourceWidevine] is used for adaptive widevine drm url
 * [licenseUrl] is the url to the license
 * [certificateUrl] is the optional url to the certificate of the specific drm provider
 */
@Serializable
data class VideoSourceWidevine(val licenseUrl: String, val certificateUrl: String? = null)

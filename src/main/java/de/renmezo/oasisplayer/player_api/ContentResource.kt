package de.renmezo.oasisplayer.player_api

import de.renmezo.oasisjsbridge.JsonObjectWrapper

/**
 * The comparison ignores case, so "LIVE" matches. Every other contentType counts as VOD.
 */
val ContentResource.isLive: Boolean get() = contentType.equals("live", ignoreCase = true)

val ContentResource.isVod: Boolean get() = !isLive

val ContentResource.isVasContentResource: Boolean get() = id != null

/**
 * Blank strings count as absent, so a blank poster falls back to thumbnail. The result is null if
 * both are blank or null.
 */
val ContentResource.posterOrThumbnail: String?
    get() = poster?.takeIf(String::isNotBlank) ?: thumbnail?.takeIf(String::isNotBlank)

val ContentResource.thumbnailOrPoster: String?
    get() = thumbnail?.takeIf(String::isNotBlank) ?: poster?.takeIf(String::isNotBlank)

fun List<ContentResource>.toJsonObjectWrapperList() = map { JsonObjectWrapper(it.toJsonString()) }

private val Boolean.intValue get() = if (this) "1" else "0"

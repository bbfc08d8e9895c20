/*
 * String constants whose values equal property names of ContentResource. The set does not match
 * the data class one to one. mockAdRollOffsets has no matching property, while extras and
 * onlyTriggeredAdsInStream have no key here.
 */
package de.renmezo.oasisplayer.player_api

/** @suppress */
object ContentResourceKeys {
    const val id = "id"

    const val duration = "duration"

    const val position = "position"

    const val title = "title"

    const val subtitle = "subtitle"

    const val sources = "sources"

    const val somQuery = "somQuery"

    const val vasLifecycleId = "vasLifecycleId"

    const val adUrl = "adUrl"

    const val poster = "poster"

    const val thumbnails = "thumbnails"

    const val thumbnail = "thumbnail"

    const val subtitles = "subtitles"

    const val ageRestriction = "ageRestriction"

    const val isRecommendation = "isRecommendation"

    const val contentType = "contentType"

    const val contentOwner = "contentOwner"

    const val showProductPlacement = "showProductPlacement"

    const val audioTracks = "audioTracks"

    const val sourceFetcherKey = "sourceFetcherKey"

    const val mockAdRollOffsets = "mockAdRollOffsets"

    const val parentalRatingCategories = "parentalRatingCategories"
}

/*
 * Builds a flat, display-ready teaser model from either a recommendation or a content resource.
 * Both factories copy the matching fields one to one. Fields that are absent stay null.
 */
package de.renmezo.oasisplayer.oasisui.teaser

import de.renmezo.oasisplayer.oasisui.recommendation.Recommendation
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.thumbnailOrPoster

import kotlinx.serialization.json.JsonPrimitive

/**
 * index gives the teaser's position. Resource-based teasers always use 0.
 */
data class Teaser(
    val index: Int,
    val title: String? = null,
    val subtitle: String? = null,
    val duration: Double? = null,
    val ageRestriction: Int? = null,
    val thumbnailUrl: String? = null,
    val brand: String? = null,
    val parentalRatingCategories: String? = null
) {
    companion object {
        fun fromRecommendation(recommendation: Recommendation) = Teaser(
            index = recommendation.index,
            title = recommendation.title,
            subtitle = recommendation.subtitle,
            duration = recommendation.duration,
            ageRestriction = recommendation.ageRestriction,
            thumbnailUrl = recommendation.thumbnailUrl,
            brand = recommendation.brand,
            parentalRatingCategories = recommendation.parentalRatingCategories
        )

        fun fromContentResource(resource: ContentResource) = Teaser(
            index = 0,
            title = resource.title,
            subtitle = resource.subtitle,
            duration = resource.duration,
            ageRestriction = resource.ageRestriction,
            thumbnailUrl = resource.thumbnailOrPoster,
            brand = (resource.extras["brand"] as? JsonPrimitive)?.content,
            parentalRatingCategories = resource.parentalRatingCategories
        )
    }
}

/*
 * Holds the display data of one recommended item; only index is required, and the adapter hides or
 * clears most parts of a row when the matching field is null.
 */
package de.renmezo.oasisplayer.oasisui.recommendation

import de.renmezo.oasisplayer.oasisui.teaser.Teaser

data class Recommendation(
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
        /**
         * Copies each field by name from the teaser, with no conversion.
         */
        fun fromTeaser(teaser: Teaser): Recommendation = with(teaser) {
            Recommendation(
                index = index,
                title = title,
                subtitle = subtitle,
                duration = duration,
                ageRestriction = ageRestriction,
                thumbnailUrl = thumbnailUrl,
                brand = brand,
                parentalRatingCategories = parentalRatingCategories
            )
        }
    }
}

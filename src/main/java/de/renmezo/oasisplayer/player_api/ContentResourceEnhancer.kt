package de.renmezo.oasisplayer.player_api

/** Lets the app complete a content resource before it is played. */
interface ContentResourceEnhancer {
    suspend fun enhanceContentResource(contentResource: ContentResource): ContentResource
}

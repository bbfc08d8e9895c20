package de.renmezo.oasisplayer.player_api

/** Gives the content resources recommended after a resource. */
interface RecommendationsProvider {
    suspend fun provideRecommendations(forResource: ContentResource): List<ContentResource>
}

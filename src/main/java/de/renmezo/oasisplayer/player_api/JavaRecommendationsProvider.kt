/*
 * Lets recommendation providers be plain blocking functions: provideRecommendations runs provide
 * on the IO dispatcher and returns its list as is.
 */
package de.renmezo.oasisplayer.player_api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class JavaRecommendationsProvider : RecommendationsProvider {
    abstract fun provide(forResource: ContentResource): List<ContentResource>

    override suspend fun provideRecommendations(forResource: ContentResource): List<ContentResource> {
        return withContext(Dispatchers.IO) { provide(forResource) }
    }
}

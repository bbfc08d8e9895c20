/*
 * Adapts a blocking enhance function to the suspending ContentResourceEnhancer interface by
 * running it on the IO dispatcher.
 */
package de.renmezo.oasisplayer.player_api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class JavaContentResourceEnhancer : ContentResourceEnhancer {
    abstract fun enhance(contentResource: ContentResource): ContentResource

    override suspend fun enhanceContentResource(contentResource: ContentResource): ContentResource {
        return withContext(Dispatchers.IO) {
            enhance(contentResource)
        }
    }
}

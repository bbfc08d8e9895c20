/*
 * Picks one playback source from several JSON candidates by decoding them to JSSource and encoding
 * the choice again. PreferredSourceJsonTransform is used only for logging.
 */
package de.renmezo.oasisplayer.playback

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.json.JSON
import de.renmezo.oasisplayer.player.JSSource
import timber.log.Timber
import de.renmezo.oasisplayer.vas.VideoSourceUtils

/**
 * Takes array of JSON encoded sources, decodes it and returns the one selected
 * by [VideoSourceUtils.selectPreferredSource], encoded as JSON again.
 */
internal class PreferredSourceSelector(private val sources: Array<JsonObjectWrapper>) : () -> JsonObjectWrapper {

    override fun invoke(): JsonObjectWrapper {

        Timber.d("Available sources: ${sources.joinToString(transform = PreferredSourceJsonTransform)}")
        // Decoding uses the non-nullable serializer, so any malformed entry throws before
        // selection.
        val jsSources = sources.map { JSON.decodeFromString(JSSource.serializer(), it.getJsonString()) }.toTypedArray()
        // An empty input array is rejected here instead of being passed to selectPreferredSource.
        if (jsSources.count() == 0) {
            throw Exception("Cannot select preferred source in Playback: source array is empty!")
        }
        val jsSource = VideoSourceUtils.selectPreferredSource(jsSources)
        return JsonObjectWrapper(JSON.encodeToString(JSSource.serializer(), jsSource))
    }
}

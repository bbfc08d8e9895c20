/*
 * Formats each source as a JS string when the selector logs the available sources.
 */
package de.renmezo.oasisplayer.playback

import de.renmezo.oasisjsbridge.JsonObjectWrapper

internal object PreferredSourceJsonTransform : (JsonObjectWrapper) -> CharSequence {
    override fun invoke(it: JsonObjectWrapper): CharSequence = it.toJsString()
}

/*
 * Evaluates a JS cut-in value to JSON, decodes it as CutInAd and shows it at its left and bottom
 * offsets on the main thread. If either offset is missing, or evaluating or decoding fails, it
 * logs and shows nothing.
 */
package de.renmezo.oasisplayer.playback

import de.renmezo.oasisjsbridge.JsValue
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.json.JSON
import de.renmezo.oasisplayer.oasisui.CutInAd
import timber.log.Timber
import kotlinx.serialization.decodeFromString

internal suspend fun Playback.startCutInAdParse(cutInAd: JsValue) {
    try {
        val adMetaData = JSON.decodeFromString<CutInAd>(
            cutInAd
                .evaluate<JsonObjectWrapper>()
                .jsonString
        )

        val left = adMetaData.left
        val bottom = adMetaData.bottom

        if (left !== null && bottom !== null) {
            runOnMainThread {
                playerView?.showCutIn(left, bottom, cutInAd)
            }
        } else {
            Timber.e("Left and/or bottom cutin missing.")
        }
    } catch (e: Exception) {
        Timber.e(e, "Could not parse cutIn ad")
    }
}

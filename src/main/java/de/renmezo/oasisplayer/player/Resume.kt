/*
 * Prepares a content resource for resuming at a given position. updateContentResourceForResume
 * sets the position and rewrites a middleware VMAP ad URL to carry that position. It also prunes
 * the string ad-break offsets in the mockAdRollOffsets extra, using adBreakPosition to place each
 * break.
 */
package de.renmezo.oasisplayer.player

import de.renmezo.oasisplayer.player_api.ContentResource
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.HttpUrl.Companion.toHttpUrl

private val SOM_BREAK_PATTERN = Regex("""(\d+)([s%])""", RegexOption.IGNORE_CASE)

/**
 * Gives a break's time: "start" is 0 and "end" is duration. With a duration of 200, "25%" gives 50
 * and "90s" gives 90. Percentages are clamped to 0–100, and text that does not match gives 0.
 */
private fun adBreakPosition(adBreak: String, duration: Double): Double = when (adBreak) {
    "start" -> 0.0
    "end" -> duration
    else -> {
        val match = SOM_BREAK_PATTERN.matchEntire(adBreak)
            ?: return 0.0

        when (match.groupValues.last()) {
            "%" -> (match.groupValues[1].toDouble().coerceIn(0.0, 100.0) / 100) * duration
            else -> match.groupValues[1].toDouble()
        }
    }
}

/**
 * With position 30, breaks at 0 or at exactly 30 and any unparseable entries are dropped, so only
 * strictly later breaks remain. Position 0 returns the array unchanged.
 */
fun removeSomAdRollOffsetsBeforePosition(position: Double, duration: Double, adBreaks: JsonArray): JsonArray {
    if (position == 0.0) return adBreaks

    return JsonArray(adBreaks.filter { adBreakPosition((it as? JsonPrimitive)?.content ?: "", duration) > position })
}

fun addPlaybackPositionToMiddlewareVmapUrl(url: String, position: Double): String {
    if (position == 0.0) return url

    return if (url.contains("middleware") && url.contains("/v1/ads/vmap")) {
        // The position is multiplied by 1000 and truncated, so 12.5 becomes 12500. Any existing
        // playbackPosition parameter is replaced.
        url.toHttpUrl().newBuilder()
            .setQueryParameter("playbackPosition", (position * 1000).toLong().toString())
            .toString()
    } else {
        url
    }
}

fun updateContentResourceForResume(
    resource: ContentResource,
    position: Double,
    duration: Double,
): ContentResource {
    val updatedAdUrl = resource.adUrl?.let { addPlaybackPositionToMiddlewareVmapUrl(it, position) }
    val updatedExtras = resource.extras.toMutableMap()
    when (val adRollOffsets = updatedExtras["mockAdRollOffsets"]) {
        is JsonArray ->
            // Only offsets given purely as strings are filtered
            if (adRollOffsets.all { it is JsonPrimitive && it.isString }) {
                val offsets = removeSomAdRollOffsetsBeforePosition(position, duration, adRollOffsets)
                updatedExtras["mockAdRollOffsets"] = offsets
            }

        else -> Unit
    }

    return resource.copy(position = position, adUrl = updatedAdUrl, extras = updatedExtras)
}

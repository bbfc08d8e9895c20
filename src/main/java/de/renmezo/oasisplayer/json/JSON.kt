package de.renmezo.oasisplayer.json

import kotlinx.serialization.json.Json

/** The player's one kotlinx.serialization instance: fields it does not know are skipped, defaults are written. */
val JSON: Json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

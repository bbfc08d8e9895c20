package de.renmezo.oasisplayer.player_api

import kotlinx.serialization.json.JsonElement

/** Handles one core event; receives the event's payload, if it has one. */
typealias OasisPlayerEventHandlerFunction = (Map<String, JsonElement>?) -> Unit

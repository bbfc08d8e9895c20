package de.renmezo.oasisplayer.oasiscore

/**
 * eventName is the lowercase string for each event, mapped by toJson.
 */
enum class OasisCoreEvent(val eventName: String) {
  DESTROYED("destroyed"),
  PLAYLIST_INDEX_CHANGED("playlistindexchanged"),
  PLAYLIST_END("playlistend"),

  // Player events
  PLAYING("playing"),
  POSITION_CHANGE("positionchange"),
  PAUSED("paused"),

  // Adplay events
  AD_STARTED("adstarted"),
  AD_IMPRESSION("adimpression"),
  AD_PLAYING("adplaying"),
  AD_POSITION_CHANGE("adpositionchange"),
  AD_PAUSED("adpaused"),

  // Advertisement roll events
  AD_ROLL_STARTED("adrollstarted"),
  AD_ROLL_EMPTY("adrollempty"),
  AD_ROLL_FINISHED("adrollfinished"),

  // Recommendation related events
  REQUIRE_RECOMMENDATIONS("requirerecommendations"),
  RECOMMENDATION_SELECTED("recommendationselected"),

  // Optional events
  FULLSCREEN_ENTERED("fullscreenentered"),
  FULLSCREEN_EXITED("fullscreenexited"),
  METADATA_RECEIVED("metadatareceived"),
  CONTENT_LOADED("contentloaded");

  companion object {
    /**
     * Returns events as json string, mapping each enum name to its event name
     */
    fun toJson(): String {
      // Example output: {"DESTROYED": "destroyed", "PLAYLIST_INDEX_CHANGED":
      // "playlistindexchanged", ...}.
      var data: String = ""
      OasisCoreEvent.values().forEach {
        // The first entry opens the object; later entries get a comma and a space.
        val delimiter = if (data.isEmpty()) "{" else ", "
        data = data + delimiter + "\"${it.name}\": \"${it.eventName}\""
      }

      return data + "}"
    }
  }
}

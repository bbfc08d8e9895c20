/*
 * Names three ad roll positions, each with a string key; fromName matches keys exactly and returns
 * null when nothing matches.
 */
package de.renmezo.oasisplayer.ad

enum class AdRollType(val key: String) {
    Preroll("preroll"),
    Midroll("midroll"),
    Postroll("postroll");

    companion object {
        fun fromName(key: String): AdRollType? {
            values().forEach {
                if (it.key == key) return it
            }
            return null
        }
    }
}

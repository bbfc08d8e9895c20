/*
 * Maps each supported country to its two-letter lowercase country code.
 */
package de.renmezo.oasisplayer.cast

enum class Country(val countryCode: String) {
    GERMANY("de"),
    AUSTRIA("at"),
    SWITZERLAND("ch")
}

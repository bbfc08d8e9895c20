/*
 * Declares UI state with two read-only values and a writable language-menu flag.
 */
package de.renmezo.oasisplayer.oasisui

interface NativeUiState {
    val isChromecast: Boolean
    val infoText: String?

    var isLanguageMenuOpen: Boolean
}

/*
 * Enum with two constants, TvActionBar and Slider, and no state.
 */
package de.renmezo.oasisplayer.oasisui.compose.tv

enum class FocusedComposable {
    TvActionBar,
    Slider
}

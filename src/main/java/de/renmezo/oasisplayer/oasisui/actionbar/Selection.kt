/*
 * An item's selection is either a text value or a boolean switch state.
 */
package de.renmezo.oasisplayer.oasisui.actionbar

sealed class Selection {
    data class Text(val string: String): Selection()
    data class Switch(val boolean: Boolean): Selection()
}

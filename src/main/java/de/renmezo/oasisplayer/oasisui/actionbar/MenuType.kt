/*
 * Names the two ways a menu can be presented: as a bottom sheet or as a popup.
 */
package de.renmezo.oasisplayer.oasisui.actionbar

enum class MenuType {
    BOTTOM_SHEET, POPUP
}

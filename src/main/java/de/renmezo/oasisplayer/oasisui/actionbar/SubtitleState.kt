/*
 * Unlike a boolean, this adds a HIDDEN case alongside checked and unchecked.
 */
package de.renmezo.oasisplayer.oasisui.actionbar

enum class SubtitleState {
    CHECKED,
    UNCHECKED,
    HIDDEN,
}

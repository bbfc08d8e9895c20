/*
 * Callback contract for being told when the UI's visibility changes.
 */
package de.renmezo.oasisplayer.oasisui.controls

interface OasisUiViewListener {
    fun onVisibilityChanged(isVisible: Boolean)
}

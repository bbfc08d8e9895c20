/*
 * Computes where the language popup sits relative to its anchor, with one rule for TV and one for
 * other devices; x and y shift the result in both cases.
 */
package de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.popup

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

class LanguagePopupPositionProvider(
    private val x:Int = 0,
    private val y : Int = 0,
    val languageIconPosition: Int = 0,
    val isTv: Boolean = false,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        // Example off TV: anchor right 1000, bottom 120, popup width 400 gives (600, 120),
        // right-aligned below. On TV: icon position 300, anchor top 900, popup height 500 gives
        // (300, 400), just above.
        if(!isTv)
            return IntOffset(
                anchorBounds.right - popupContentSize.width + x,
                anchorBounds.bottom + y
            )
        else
            return IntOffset(
                languageIconPosition + x,
                anchorBounds.top - popupContentSize.height  + y
            )
    }
}

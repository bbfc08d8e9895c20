/*
 * Restart function that calls LanguageMenuBottomSheet again with the captured sheet state, item
 * and dismiss callback when Compose recomposes that scope.
 */
package de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.bottom_sheet

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItemData

private class LanguageMenuBottomSheetRecompose(
    private val bottomSheetState: BottomSheetState,
    private val item: ActionMenuItemData,
    private val onModalDismiss: () -> Unit,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The incoming changed value is ignored. The stored flags go through updateChangedFlags
        // with the lowest bit set, and defaultFlags pass unchanged.
        LanguageMenuBottomSheet(
            bottomSheetState,
            item,
            onModalDismiss,
            composer,
            updateChangedFlags(changedFlags or 1),
            defaultFlags
        )
    }

}

/*
 * Supplies the body of a language bottom sheet's column as a composable function object. It draws
 * LanguageMenuContent for the given item, then a spacer padded for the navigation bar. Picking any
 * entry closes the sheet through the shared BottomSheetState and then informs the caller through
 * onModalDismiss.
 */
package de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.bottom_sheet

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItemData
import de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.LanguageMenuContent

private class LanguageMenuBottomSheetContent(
    private val item: ActionMenuItemData,
    private val bottomSheetState: BottomSheetState,
    private val onModalDismiss: () -> Unit,
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) {
        // When the masked changed flags show no new input and the composer can skip, earlier
        // output is kept and nothing below runs.
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    647216252,
                    changed,
                    -1,
                    "de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.bottom_sheet.LanguageMenuBottomSheet.<anonymous> (LanguageMenuBottomSheet.kt:62)"
                )
            }
            // The Boolean from LanguageMenuContent is ignored. closeModal runs before
            // onModalDismiss, the same order LanguageMenuBottomSheetDismiss uses.
            LanguageMenuContent(
                onClickItem = { _: Boolean ->
                    bottomSheetState.closeModal()
                    onModalDismiss()
                },
                menu = item
            )
            // keeps the sheet content above the navigation bar
            Spacer(Modifier.navigationBarsPadding())
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}

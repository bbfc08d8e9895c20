/*
 * Two stored composables render LanguageMenuBottomSheet with a "Language" root whose children are
 * "de" and "en". Each builds a fresh BottomSheetState from rememberCoroutineScope and a new
 * SheetState, and leaves openBottomSheet at its default of true.
 */
package de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.bottom_sheet

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItemData

/**
 * skipPartiallyExpanded = true limits the sheet to fully expanded or hidden, with no half-height
 * stop. Here it starts Expanded.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal val lambda1: @Composable () -> Unit = {
    LanguageMenuBottomSheet(
        bottomSheetState =
        BottomSheetState(
            rememberCoroutineScope(),
            SheetState(
                skipPartiallyExpanded = true,
                initialValue = SheetValue.Expanded,
            ),
        ),
        rootMenuItemData = ActionMenuItemData(
            title = "Language",
            children = listOf(
                ActionMenuItemData(
                    title = "de",
                ),
                ActionMenuItemData(
                    title = "en",
                ),
            ),
        ),
    )
}

/**
 * Identical to lambda1 except that the SheetState starts Hidden, while the open flag is still true
 * by default.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal val lambda2: @Composable () -> Unit = {
    LanguageMenuBottomSheet(
        bottomSheetState =
        BottomSheetState(
            rememberCoroutineScope(),
            SheetState(
                skipPartiallyExpanded = true,
                initialValue = SheetValue.Hidden,
            ),
        ),
        rootMenuItemData = ActionMenuItemData(
            title = "Language",
            children = listOf(
                ActionMenuItemData(
                    title = "de",
                ),
                ActionMenuItemData(
                    title = "en",
                ),
            ),
        ),
    )
}

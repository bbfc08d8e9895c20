package de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.bottom_sheet

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItemData
import de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.LanguageMenuContent

/**
 * The language or subtitle menu of [item] in a modal bottom sheet, shown while the state is open.
 * Picking an entry or dismissing the sheet closes it and calls [dismissAction].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LanguageMenuBottomSheet(
    bottomSheetState: BottomSheetState,
    item: ActionMenuItemData,
    dismissAction: () -> Unit = {},
) {
    if (!bottomSheetState.openBottomSheet) return
    val close = {
        bottomSheetState.closeModal()
        dismissAction()
    }
    // The dark ground of the landscape popup, under the menu's light text.
    ModalBottomSheet(onDismissRequest = close, sheetState = bottomSheetState.sheetState, containerColor = Color(0xFF2E3535)) {
        LanguageMenuContent(onDismiss = { close() }, data = item)
        // keeps the sheet content above the navigation bar
        Spacer(Modifier.navigationBarsPadding())
    }
}

/** A closed sheet state that opens fully, without a half-height stop. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun rememberBottomSheetState(): BottomSheetState {
    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    return remember { BottomSheetState(scope, sheetState, openBottomSheet = false) }
}

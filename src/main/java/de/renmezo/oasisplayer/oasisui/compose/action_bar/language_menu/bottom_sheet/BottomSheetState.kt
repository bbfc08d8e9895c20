/*
 * Pairs a Material3 SheetState with an observable open flag. showModal and closeModal only change
 * that flag, and they do so from a coroutine launched in the given scope. They never call methods
 * on sheetState.
 */
package de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.bottom_sheet

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
class BottomSheetState(
    private val coroutineScope: CoroutineScope,
    val sheetState: SheetState,
    openBottomSheet: Boolean = true
) {
    /**
     * Backed by Compose snapshot state, so composables reading it recompose when it changes;
     * starts from the constructor argument, true by default.
     */
    var openBottomSheet by mutableStateOf(openBottomSheet)

    fun showModal () {
        coroutineScope.launch {
            this@BottomSheetState.openBottomSheet = true
        }
    }

    fun closeModal () {
        coroutineScope.launch {
            this@BottomSheetState.openBottomSheet = false
        }
    }
}

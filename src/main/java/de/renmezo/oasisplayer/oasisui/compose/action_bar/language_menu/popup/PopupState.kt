/*
 * Holds an observable popup-open flag, which showPopup and closePopup change through coroutines
 * launched on the given scope.
 */
package de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.popup

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PopupState(
    private val coroutineScope: CoroutineScope,
    openPopup: Boolean = true,
) {
    var openPopup by mutableStateOf(openPopup)

    fun showPopup() {
        // The write runs inside the launched coroutine, so it may land after this call returns.
        coroutineScope.launch { openPopup = true }
    }

    fun closePopup() {
        coroutineScope.launch { openPopup = false }
    }
}

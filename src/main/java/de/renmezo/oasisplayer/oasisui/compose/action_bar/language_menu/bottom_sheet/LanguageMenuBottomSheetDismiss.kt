/*
 * Dismiss callback for the language bottom sheet: it calls closeModal first, then notifies the
 * caller.
 */
package de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.bottom_sheet

private class LanguageMenuBottomSheetDismiss(
    private val bottomSheetState: BottomSheetState,
    private val onModalDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        bottomSheetState.closeModal()
        onModalDismiss()
    }

}

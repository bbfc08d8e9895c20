/*
 * A callback that does nothing, for parameters requiring () -> Unit.
 */
package de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.bottom_sheet

private object LanguageMenuBottomSheetEmptyAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}

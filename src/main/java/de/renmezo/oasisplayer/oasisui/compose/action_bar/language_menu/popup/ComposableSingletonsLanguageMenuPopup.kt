/*
 * Holds two preview composables for LanguageMenuPopup. Each is wrapped once by
 * composableLambdaInstance and kept in a field of the singletons object, so compositions reuse the
 * same lambda instance. Both previews pass LanguageMenuPopup three things: a PopupState built from
 * a remembered coroutine scope and true, a "Language" item with "de" and "en" sub-items, and a
 * LanguageOriginPopupPositionProvider. Their bodies match and differ only in key and trace label.
 */
package de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.popup

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItemData

@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$LanguageMenuPopupKt` {
    /**
     * Each key given to composableLambdaInstance equals the key its preview passes to
     * traceEventStart, which links the stored lambda to its trace events.
     */
    internal var `lambda-1`: (Composer, Int) -> Unit =
        composableLambdaInstance(1364873860, false, LanguageMenuPopupPreview1) as (Composer, Int) -> Unit
    internal var `lambda-2`: (Composer, Int) -> Unit =
        composableLambdaInstance(1760345318, false, LanguageMenuPopupPreview2) as (Composer, Int) -> Unit
}

private object LanguageMenuPopupPreview1 : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Skips the body when the masked changed bits report no change and the composer allows
        // skipping.
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1364873860,
                    changed,
                    -1,
                    "de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.popup.ComposableSingletons\$LanguageMenuPopupKt.lambda-1.<anonymous> (LanguageMenuPopup.kt:107)"
                )
            }
            // rememberCoroutineScope returns the same scope on each recomposition of this preview,
            // so every new PopupState shares that scope.
            val coroutineScope = rememberCoroutineScope()
            LanguageMenuPopup(
                PopupState(coroutineScope, true),
                ActionMenuItemData(
                    "Language",
                    subItems = listOf(ActionMenuItemData("de"), ActionMenuItemData("en"))
                ),
                popupPositionProvider = LanguageOriginPopupPositionProvider()
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}

private object LanguageMenuPopupPreview2 : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1760345318,
                    changed,
                    -1,
                    "de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.popup.ComposableSingletons\$LanguageMenuPopupKt.lambda-2.<anonymous> (LanguageMenuPopup.kt:128)"
                )
            }
            // Repeats the first preview's arguments exactly, so edits to one preview do not carry
            // over to the other.
            val coroutineScope = rememberCoroutineScope()
            LanguageMenuPopup(
                PopupState(coroutineScope, true),
                ActionMenuItemData(
                    "Language",
                    subItems = listOf(ActionMenuItemData("de"), ActionMenuItemData("en"))
                ),
                popupPositionProvider = LanguageOriginPopupPositionProvider()
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}

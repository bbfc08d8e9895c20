/*
 * Disposable effect body for the language bottom sheet. It sets nothing up and returns a result
 * whose dispose is empty, so leaving composition triggers no cleanup.
 */
package de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.bottom_sheet

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

private object LanguageMenuBottomSheetDisposableEffect :
    (DisposableEffectScope) -> DisposableEffectResult {

    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult =
        object : DisposableEffectResult {
            override fun dispose() {
                // nothing to clean up
            }
        }
}

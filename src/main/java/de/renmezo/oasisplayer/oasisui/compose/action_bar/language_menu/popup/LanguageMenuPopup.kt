/*
 * Shows the language menu in a focusable popup that is composed only while PopupState.openPopup is
 * true. Both ways of closing it, a dismiss request from the popup or the menu's own dismiss
 * callback, close the state first and then call onPopupDismiss: with false for the popup's
 * request, and with the menu's flag otherwise. The default placement is a
 * LanguagePopupPositionProvider built from the icon position and isTv. rememberPopupState keeps
 * one PopupState across recompositions.
 */
package de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.popup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties

import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItemData
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.LanguageMenuContent
import de.renmezo.oasisplayer.oasisui.compose.pxToDp
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions

/**
 * Language Menu Popup
 *
 * Shows the language menu inside a [Popup] while the given [PopupState] is open.
 * Dismissing the popup closes the [PopupState] and notifies [onPopupDismiss].
 */
@Composable
fun LanguageMenuPopup(
    popupState: PopupState,
    item: ActionMenuItemData,
    onPopupDismiss: (uncheckData: Boolean) -> Unit = {},
    showCloseButton : Boolean = true,
    languageIconHeight : Int = 0,
    languageIconPosition: Int = 0,
    isTv : Boolean = false,
    popupPositionProvider: PopupPositionProvider = LanguagePopupPositionProvider(languageIconPosition = languageIconPosition, isTv = isTv),
){
    val dimens = LocalDimensions.current
    val height = remember { mutableIntStateOf(0) }
    // Closing the state leaves this branch on the next recomposition, which removes the Popup.
    if (popupState.openPopup) {
        Popup(
            popupPositionProvider = popupPositionProvider,
            onDismissRequest = {
                popupState.closePopup()
                onPopupDismiss(false)
            },
            properties = PopupProperties(focusable = true, clippingEnabled = false)
        ) {
            val config = LocalConfiguration.current
            // The height cap subtracts the icon height, given in pixels and converted by pxToDp,
            // from the screen height in dp; clip comes before background so the fill keeps the
            // rounded corners.
            val modifier = Modifier
                .fillMaxWidth(0.33f)
                .heightIn(
                    max = config.screenHeightDp.dp - pxToDp(languageIconHeight)
                )
                .onSizeChanged {
                    // Stores the measured pixel height of the menu on each size change.
                    height.intValue = it.height
                }
                .clip(RoundedCornerShape(dimens.mediumPadding))
                .background(Color(android.graphics.Color.parseColor("#2E3535")))
            // The menu's boolean is passed through unchanged, unlike the popup's own dismiss
            // request, which always reports false.
            LanguageMenuContent(
                modifier = modifier,
                onDismiss = {
                    popupState.closePopup()
                    onPopupDismiss(it)
                },
                data = item,
                showCloseButton = showCloseButton
            )
        }
    }
}

@Composable
fun rememberPopupState(
    state: PopupState = PopupState(
        coroutineScope = rememberCoroutineScope()
    )
): PopupState {
    // remember has no keys, so the first state is kept; later arguments, including a newly built
    // default, are ignored.
    return remember {
        state
    }
}


@Preview
@Composable
fun LanguageMenuPopupPreview() {
    OasisTheme {
    }
}

@Preview
@Composable
fun LanguageMenuPopupTvPreview() {
    OasisTheme {
    }
}

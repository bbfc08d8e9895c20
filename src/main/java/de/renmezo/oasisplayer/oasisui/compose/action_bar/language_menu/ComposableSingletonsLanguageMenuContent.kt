/*
 * Three stored composable lambdas. The first draws the close icon. The other two render
 * LanguageMenuContent with a "Language" item that holds "de" and "en" sub-items. Because each
 * lambda is a top-level val, a single instance is created and shared by everyone who references
 * it.
 */
package de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItemData

/**
 * Color.Unspecified keeps the drawable's own colours instead of applying a tint, and the null
 * contentDescription leaves the icon out of accessibility announcements.
 */
internal val lambda1: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_icons_close),
        contentDescription = null,
        tint = Color.Unspecified,
    )
}

/**
 * Same two-entry menu as lambda3. The only difference is that this one passes
 * showCloseButton = false explicitly.
 */
internal val lambda2: @Composable () -> Unit = {
    LanguageMenuContent(
        data = ActionMenuItemData(
            title = "Language",
            subItems = listOf(
                ActionMenuItemData(
                    title = "de",
                ),
                ActionMenuItemData(
                    title = "en",
                ),
            ),
        ),
        showCloseButton = false,
    )
}

/**
 * Leaves showCloseButton at LanguageMenuContent's default value.
 */
internal val lambda3: @Composable () -> Unit = {
    LanguageMenuContent(
        data = ActionMenuItemData(
            title = "Language",
            subItems = listOf(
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

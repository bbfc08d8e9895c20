package de.renmezo.oasisplayer.oasisui.actionbar

import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.painter.Painter

/**
 * Model class for item types, supported by [ActionMenu],
 *
 * Supported combinations:
 *
 * 1. A clickable context menu item with an icon and a title defined by [icon] and [title] respectively.
 *
 * 2. Context menu's header with an icon and a title
 * It has exactly the same structure above except the [isRoot] flag is set to true.
 *
 */
data class ActionMenuItemData(
    val title: String,
    val icon: Drawable? = null,
    val iconCompose: Painter? = null,
    val subItems: List<ActionMenuItemData>? = null,
    val dismissOnClick: Boolean = true,
    val selection: Selection? = null,
    val tag: Any? = null,
    val isRoot: Boolean = false,
    val clickAction: (() -> Unit)? = null
)

package de.renmezo.oasisplayer.oasisui.actionbar

/**
 * The defaults give a hidden bar with no items and no buttons.
 */
data class ActionBarState(
    val isVisible: Boolean = false,
    val menuItems: List<ActionMenuItem> = emptyList(),
    val showCloseButton: Boolean = false,
    val isFullscreen: Boolean = false,
    val showReplayButton: Boolean = false,
    val showBackToLiveButton: Boolean = false,
) {
    /** The close button's icon, the one the View-based bar shows too. */
    val closeButtonDrawable: Int get() = de.renmezo.oasisplayer.R.drawable.ic_icons_close
}

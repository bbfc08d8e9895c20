package de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel

/**
 * The states of a sliding panel.
 *
 * * [COLLAPSED] indicates that the sliding panel is collapsed.
 * * [EXPANDED] indicates that the sliding panel is expanded
 *
 */
enum class PanelStateEnum { COLLAPSED, EXPANDED }

package de.renmezo.oasisplayer.oasisui.vod

sealed class PlaylistAction {
    /**
     * Skip to next playlist item
     */
    object PlayNext : PlaylistAction()

    /**
     * Skip to previous playlist item
     */
    object PlayPrevious : PlaylistAction()

    /**
     * The index goes to SkipToPlaylistIndex without a range check.
     */
    data class PlayIndex(val index: Int) : PlaylistAction()
}

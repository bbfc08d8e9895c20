package de.renmezo.oasisplayer.oasisui.nextvideoteaser

/**
 * Teaser views implementing this get progress updates from NextVideoTeaserView.
 */
interface TeaserItem {
    /**
     * Called regularly to update the remaining time of the teaser timer.
     */
    fun updateRemainingTime(totalTime: Int, remainingTime: Int)
}

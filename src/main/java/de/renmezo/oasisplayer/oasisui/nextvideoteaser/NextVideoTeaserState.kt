/*
 * Immutable teaser snapshot. The view reads progress.first as the remaining time and
 * progress.second as the total time.
 */
package de.renmezo.oasisplayer.oasisui.nextvideoteaser

import de.renmezo.oasisplayer.player_api.ContentResource

data class NextVideoTeaserState(
    val isVisible: Boolean = false,
    val contentResource: ContentResource? = null,
    val progress: Pair<Int, Int> = Pair(0, 0)
)

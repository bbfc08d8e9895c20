/*
 * Hands each next-video-teaser action straight to its view model on the calling thread, without
 * launching a coroutine.
 */
package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.oasisui.nextvideoteaser.NextVideoTeaserAction

class NextVideoTeaserActionHandler(private val view: OasisControlsView) : (NextVideoTeaserAction) -> Unit {
    override fun invoke(it: NextVideoTeaserAction) {
        view.nextVideoTeaserViewModel.dispatch(it)
    }
}

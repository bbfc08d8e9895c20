/*
 * Hands each next-video teaser action straight to the teaser view model on the calling thread,
 * without launching a coroutine.
 */
package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.oasisui.nextvideoteaser.NextVideoTeaserAction

internal class NextVideoTeaserActionLambda(private val view: OasisControlsView) : (NextVideoTeaserAction) -> Unit {
    override fun invoke(action: NextVideoTeaserAction) {
        view.nextVideoTeaserViewModel.dispatch(action)
    }
}

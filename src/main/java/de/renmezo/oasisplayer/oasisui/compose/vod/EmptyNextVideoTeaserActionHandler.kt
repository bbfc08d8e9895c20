/*
 * A singleton callback that receives any NextVideoTeaserAction and leaves everything unchanged.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import de.renmezo.oasisplayer.oasisui.nextvideoteaser.NextVideoTeaserAction

internal object EmptyNextVideoTeaserActionHandler : Function1<NextVideoTeaserAction, Unit> {
    override fun invoke(action: NextVideoTeaserAction) {
    }

}

/*
 * Draws the next-video teaser inside a row from its current state and routes teaser actions to the
 * view's teaser view model through a callback object.
 */
package de.renmezo.oasisplayer.oasisui.controls

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import de.renmezo.oasisplayer.oasisui.compose.vod.NextVideoTeaser
import de.renmezo.oasisplayer.oasisui.nextvideoteaser.NextVideoTeaserState

internal class NextVideoTeaserComposable(
    private val nextVideoTeaserState: State<NextVideoTeaserState>,
    private val view: OasisControlsView
) : @Composable (RowScope.() -> Unit) {

    @Composable
    override fun invoke(vodControlsUi: RowScope) {
        // The "nextVideoTeaser" test tag lets UI tests find this node, and a fresh action callback
        // is created on each recomposition.
        NextVideoTeaser(
            Modifier.testTag("nextVideoTeaser"),
            nextVideoTeaserState.value,
            NextVideoTeaserActionLambda(view)
        )
    }
}

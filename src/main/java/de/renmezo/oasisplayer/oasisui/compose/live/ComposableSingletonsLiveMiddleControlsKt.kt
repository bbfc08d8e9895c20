/*
 * Holds three fixed composable lambdas that each draw LiveMiddleControls showing the play state,
 * varying one optional argument between them.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.widget.control.PlayPauseState

// Composable content used by the LiveMiddleControls previews.
internal object ComposableSingletonsLiveMiddleControlsKt {

    /**
     * Passes only the play state, so every other parameter keeps its default.
     */
    val lambda1: @Composable () -> Unit = {
        LiveMiddleControls(
            playPauseState = PlayPauseState.ShowPlay
        )
    }

    /**
     * Adds a fixed cast info string to the base case.
     */
    val lambda2: @Composable () -> Unit = {
        LiveMiddleControls(
            playPauseState = PlayPauseState.ShowPlay,
            castInfoText = "Cast info text example"
        )
    }

    /**
     * Turns on the live TV icon flag.
     */
    val lambda3: @Composable () -> Unit = {
        LiveMiddleControls(
            playPauseState = PlayPauseState.ShowPlay,
            liveTvIcon = true,
        )
    }
}

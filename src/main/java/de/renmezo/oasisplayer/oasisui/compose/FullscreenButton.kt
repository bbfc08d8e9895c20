/*
 * Draws a square icon button that publishes a fullscreen toggle action when clicked, with the icon
 * and test tag chosen from the isFullscreen state passed in by the caller. Two previews show the
 * button in each state.
 */
package de.renmezo.oasisplayer.oasisui.compose

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction

/**
 * The default controlsPublisher ignores clicks, so the caller must pass a publisher for the button
 * to have any effect.
 */
@Composable
fun FullscreenButton(
    modifier: Modifier = Modifier,
    controlsPublisher: (ControlsAction) -> Unit = {},
    fullscreenIconSize: Dp,
    isFullscreen: Boolean,
) {
    // Clicking only sends ToggleFullscreen and never changes the state here, so the icon switches
    // only once the caller passes a new isFullscreen.
    IconButton(
        onClick = { controlsPublisher.invoke(ControlsAction.ToggleFullscreen) },
        modifier = modifier
            .width(fullscreenIconSize)
            .height(fullscreenIconSize)
            .testTag(if (isFullscreen) "fullscreen" else "embedded"),
    ) {
        // Color.Unspecified draws the drawable in its own colors instead of the theme's content
        // color.
        Icon(
            painter = painterResource(
                id = if (isFullscreen) R.drawable.ic_fullscreen_exit else R.drawable.ic_fullscreen
            ),
            contentDescription = null,
            tint = Color.Unspecified
        )
    }
}

@Preview
@Composable
fun FullscreenButtonPreview() {
    OasisTheme {
        FullscreenButton(fullscreenIconSize = 48.dp, isFullscreen = false)
    }
}

/**
 * Shows the exit-fullscreen icon, with the "fullscreen" test tag applied.
 */
@Preview
@Composable
fun FullscreenButtonFullscreenPreview() {
    OasisTheme {
        FullscreenButton(fullscreenIconSize = 48.dp, isFullscreen = true)
    }
}

/*
 * Builds those defaults from the shared player widgets with neutral values: a progress bar at zero
 * progress of zero duration, a TimestampUi left at its own defaults, and a fullscreen button in
 * its non-fullscreen form. IconButtonPreview draws a painter as an image inside an IconButton and
 * marks focus with a white circular border.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import de.renmezo.oasisplayer.oasisui.compose.FullscreenButton
import de.renmezo.oasisplayer.oasisui.compose.ProgressBar
import de.renmezo.oasisplayer.oasisui.compose.TimestampUi
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions

/*
 * The parts AdControls shows where its caller hands it none: an empty timeline and timestamp and a
 * fullscreen button; IconButtonPreview is the icon button its previews put in that slot.
 */

@Composable
internal fun NormalTimeline() = ProgressBar(progressSecsFloat = 0f, durationSecsFloat = 0f)

@Composable
internal fun NormalTimestamp() = TimestampUi()

/**
 * The icon size is read from the LocalDimensions provided where this is composed, so it follows
 * the dimensions of the surrounding tree.
 */
@Composable
internal fun NormalFullscreenButton() =
    FullscreenButton(fullscreenIconSize = LocalDimensions.current.fullscreenIconSize, isFullscreen = false)

@Composable
internal fun IconButtonPreview(
    painter: Painter,
    iconPadding: Dp,
    imageVectorColorFilter: ColorFilter?,
    onClick: () -> Unit,
    isFocused: Boolean = false,
) {
    // A focused button gets a white ring as wide as tvActionButtonBorderWidth; an unfocused one
    // gets a plain Modifier and no border.
    IconButton(
        onClick = onClick,
        modifier = if (isFocused) Modifier.border(LocalDimensions.current.tvActionButtonBorderWidth, Color.White, CircleShape) else Modifier,
    ) {
        // The image has no content description, the padding insets it inside the button, and a
        // null filter draws the painter in its own colors.
        Image(painter, null, Modifier.padding(iconPadding), colorFilter = imageVectorColorFilter)
    }
}

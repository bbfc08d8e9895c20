/*
 * Draws a seek preview: an optional thumbnail image stacked above a centred time label, slid
 * sideways to follow the seek position. The outer Box fills the available space, and its custom
 * layout shifts all content by a pixel offset computed from ThumbnailState.screenXPosition, which
 * is read as a percentage. The same width value drives the offset math, the image and the label,
 * so the label stays centred under the image. Three previews render the text-only form at
 * different screen sizes.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.oasisui.seekbar.ThumbnailState

@Composable
fun SeekThumbnail(thumbnailState: ThumbnailState, seekPosition: String) {
    val dimensions = LocalDimensions.current

    val seekerHeight = 68.dp
    // With no bitmap only the label is shown, so the narrower width is enough for the time text.
    val seekerWidth = if (thumbnailState.bitmap == null) 80.dp else 120.dp

    val density = LocalDensity.current
    // Pixel inset kept at both ends, so 0 and 100 percent map to points largePadding away from the
    // edges rather than onto them.
    val seekerRadius = dimensions.largePadding.run { with(density) { toPx().toInt() } }
    val seekerWidthPx = seekerWidth.run { with(density) { toPx().toInt() } }

    Box(
        Modifier
            .fillMaxSize()
            .padding(bottom = dimensions.tinyPadding)
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)

                // Centre the thumbnail on the seek position, kept inside the available width
                val xPos by derivedStateOf {
                    // Multiplying before dividing keeps the integer result precise. Example:
                    // maxWidth 1000, inset 20, width 120, position 50 gives 20 + 960 * 50 / 100 -
                    // 60 = 440. The clamp keeps the box fully on screen, and its range is only
                    // valid while maxWidth is at least seekerWidthPx.
                    val xPos = (
                        (seekerRadius + (constraints.maxWidth - 2 * seekerRadius) * thumbnailState.screenXPosition / 100) -
                            (seekerWidthPx / 2)
                        ).coerceIn(0..(constraints.maxWidth - seekerWidthPx))
                    xPos
                }

                // Reports the full available size so the content can be placed anywhere along the
                // width, not only at its own measured size.
                layout(constraints.maxWidth, constraints.maxHeight) {
                    // placeRelative mirrors the x offset in right-to-left layouts.
                    placeable.placeRelative(xPos, 0)
                }
            }
    ) {
        // Aligned to the bottom start, so the horizontal offset alone decides where the whole
        // stack appears.
        Column(modifier = Modifier
            .wrapContentSize()
            .align(Alignment.BottomStart)) {
            thumbnailState.bitmap?.let {
                val imageBitmap by derivedStateOf { it.asImageBitmap() }
                // Color.Unspecified stops the Icon from tinting, so the bitmap keeps its own
                // colours; the border is drawn with the same rounded shape as the clip.
                Icon(
                    imageBitmap,
                    null,
                    Modifier
                        .width(seekerWidth)
                        .height(seekerHeight)
                        .clip(RoundedCornerShape(dimensions.thumbRadius))
                        .border(
                            width = 1.dp,
                            color = colorResource(de.renmezo.oasisplayer.R.color.white_64),
                            RoundedCornerShape(dimensions.thumbRadius)
                        ),
                    tint = Color.Unspecified
                )
            }

            // Uses seekerWidth so the text is centred under the thumbnail, or fills the narrow box
            // when no image exists.
            Text(
                text = seekPosition,
                Modifier
                    .width(seekerWidth)
                    .padding(top = dimensions.tinyPadding)
                    .wrapContentHeight(),
                color = MaterialTheme.colorScheme.primary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}

@Preview(
    showBackground = true,
    backgroundColor = 0xFF666666,
    showSystemUi = true
)
@Composable
fun SeekThumbnailPreview() {
    OasisTheme {
        // position evaluates to 1500.0 seconds, matching the "25:00" label, and screenXPosition 50
        // places the popup mid-width.
        SeekThumbnail(
            thumbnailState = ThumbnailState(
                bitmap = null,
                position = 25 * 60 * 1000 / 1000.0,
                screenXPosition = 50
            ),
            seekPosition = "25:00",
        )
    }
}

@Preview(
    showBackground = true,
    backgroundColor = 0xFF666666,
    showSystemUi = true,
    widthDp = 640,
    heightDp = 360
)
@Composable
fun SeekThumbnailLandscapePreview() {
    OasisTheme {
        // Same state as the default preview, on a 640 by 360 landscape canvas.
        SeekThumbnail(
            thumbnailState = ThumbnailState(
                bitmap = null,
                position = 25 * 60 * 1000 / 1000.0,
                screenXPosition = 50
            ),
            seekPosition = "25:00",
        )
    }
}

@Preview(
    showBackground = true,
    backgroundColor = 0xFF666666,
    showSystemUi = true,
    widthDp = 960,
    heightDp = 540
)
@Composable
fun SeekThumbnailTvPreview() {
    OasisTheme {
        // Same state on a 960 by 540 canvas.
        SeekThumbnail(
            thumbnailState = ThumbnailState(
                bitmap = null,
                position = 25 * 60 * 1000 / 1000.0,
                screenXPosition = 50
            ),
            seekPosition = "25:00",
        )
    }
}

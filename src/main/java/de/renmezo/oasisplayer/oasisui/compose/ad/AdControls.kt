/*
 * Lays out the ad-playback control bar as a ConstraintLayout with three swappable slots: a
 * full-width progress row pinned to the bottom, a timestamp row above its left end and a button
 * box above its right end. Callers replace any slot by passing a composable lambda; otherwise the
 * Normal* composables fill them. All spacing is read from LocalDimensions.current when the layout
 * composes. The previews wrap the layout in OasisTheme, and two of them swap in a preview button.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions

@Preview(name = "AdControls", showBackground = true)
@Composable
internal fun AdControlsPreview() {
    OasisTheme {
        AdControls()
    }
}

@Preview(name = "AdControls Fullscreen", showBackground = true)
@Composable
internal fun AdControlsFullscreenPreview() {
    OasisTheme {
        AdControls(
            fullscreenButtonContent = {
                IconButtonPreview(
                    painter = painterResource(R.drawable.ic_more),
                    iconPadding = LocalDimensions.current.smallPadding,
                    imageVectorColorFilter = null,
                    onClick = {},
                )
            }
        )
    }
}

/**
 * Differs from the fullscreen preview only by isFocused = true on the button.
 */
@Preview(name = "AdControls Tv", showBackground = true)
@Composable
internal fun AdControlsTvPreview() {
    OasisTheme {
        AdControls(
            fullscreenButtonContent = {
                IconButtonPreview(
                    painter = painterResource(R.drawable.ic_more),
                    imageVectorColorFilter = null,
                    onClick = {},
                    isFocused = true,
                    iconPadding = LocalDimensions.current.smallPadding,
                )
            }
        )
    }
}

/**
 * Each slot lambda runs inside the receiver scope of its container, so RowScope or BoxScope
 * modifiers in a slot apply to that row or box.
 */
@Composable
internal fun AdControls(
    progressBarContent: @Composable RowScope.() -> Unit = { NormalTimeline() },
    timestampContent: @Composable RowScope.() -> Unit = { NormalTimestamp() },
    fullscreenButtonContent: @Composable BoxScope.() -> Unit = { NormalFullscreenButton() },
) {
    val dimensions = LocalDimensions.current

    ConstraintLayout(
        modifier = Modifier.fillMaxWidth().wrapContentHeight()
    ) {
        // The progress bar is the anchor: the timestamp and button bottoms link to its top, so the
        // bar's height and bottom padding decide how high both sit.
        val (progressBar, fullscreenButton, timestamp) = createRefs()

        Row(
            modifier = Modifier.padding(
                start = dimensions.largePadding,
                bottom = dimensions.tinyPadding
            ).wrapContentWidth()
                .wrapContentHeight()
                .constrainAs(timestamp) {
                    // The timestamp sits above the left end of the bar, with tinyPadding as the
                    // gap to it.
                    start.linkTo(parent.start)
                    bottom.linkTo(progressBar.top)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) { timestampContent() }

        // The timeline reaches 7dp further out than the large padding on both sides
        Row(
            modifier = Modifier.padding(
                start = dimensions.largePadding - 7.dp,
                end = dimensions.largePadding - 7.dp,
                bottom = dimensions.oasisTimelineBottomPadding
            )
                .fillMaxWidth()
                .height(dimensions.largePadding)
                .constrainAs(progressBar) {
                    // Linking both start and end while using fillMaxWidth makes the row span the
                    // parent minus its padding. Compose rejects negative padding, so largePadding
                    // must be at least 7dp. For example, with a 16dp largePadding each side gets
                    // 9dp.
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    bottom.linkTo(parent.bottom)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) { progressBarContent() }

        Box(
            modifier = Modifier.padding(
                end = dimensions.mediumPadding,
                bottom = dimensions.tinyPadding
            )
                .constrainAs(fullscreenButton) {
                    // Mirrors the timestamp on the right edge, so the button and the timestamp
                    // share one baseline above the bar.
                    end.linkTo(parent.end)
                    bottom.linkTo(progressBar.top)
                },
            contentAlignment = Alignment.TopStart
        ) { fullscreenButtonContent() }
    }
}

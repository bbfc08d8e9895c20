/*
 * Lays out media player controls as one full-size ConstraintLayout on the theme's onSurface color,
 * filled from caller-supplied row slots. The middle slot is centred in the parent, the controls
 * slot is pinned to the bottom edge, and a top slot sits at the top edge. The isTv flag chooses
 * between the end-aligned mobile top row and the start-aligned TV top row. Every slot has a
 * default built from sample values, such as zero progress, which the two previews render.
 */
package de.renmezo.oasisplayer.oasisui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions

/**
 * Each slot lambda runs inside a Row's RowScope, so callers can use RowScope modifiers such as
 * weight in their content.
 */
@Composable
internal fun ControlsUi(
    modifier: Modifier = Modifier,
    mobileTopControlsContent: @Composable RowScope.() -> Unit = {
        PlayButton(showBackground = false, modifier = Modifier.width(150.dp))
    },
    tvTopControlsContent: @Composable RowScope.() -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SubtitlesButton()
            AudioTracksButton()
            FullscreenButton(fullscreenIconSize = LocalDimensions.current.fullscreenIconSize, isFullscreen = false)

            Box(modifier = Modifier) {
                MoreButton { }
            }
        }
    },
    middleControlsContent:  @Composable RowScope.() -> Unit = {
            PlayButton(
                Modifier
                    .height(30.dp)
                    .width(50.dp))
            Row(
                Modifier
                    .width(75.dp)
                    .height(14.dp)) {}
        },
    controlsContent: @Composable RowScope.() -> Unit = {
            Box(modifier = Modifier.weight(1f)) {
                // The enclosing Box takes weight 1f, so it gets whatever width the button row at
                // the end leaves over.
                ProgressBar(progressSecsFloat = 0f, durationSecsFloat = 0f)
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                SubtitlesButton()
                AudioTracksButton()
                FullscreenButton(fullscreenIconSize = LocalDimensions.current.fullscreenIconSize, isFullscreen = false)

                Box(modifier = Modifier) {
                    MoreButton { }
                }

            }
        },
    isTv: Boolean = false
) {
    // This is read once per composition and supplies the paddings and the action bar height used
    // for the top rows below.
    val dimensions = LocalDimensions.current
    ConstraintLayout(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.onSurface)
    ) {
        // Four refs are created, but only three get constrained in a given composition, because
        // the mobile and TV top rows are mutually exclusive.
        val (mobileTopRef, tvTopRef, middleRef, controlsRef) = createRefs()

        Row(
            modifier = Modifier.constrainAs(middleRef) {
                // Linking all four edges to the parent centres this row both horizontally and
                // vertically, sized by its content.
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                bottom.linkTo(parent.bottom)
                top.linkTo(parent.top)
            },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            middleControlsContent()
        }

        Row(
            Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .constrainAs(controlsRef) {
                    // It is linked to the bottom but not the top, so the row hugs the bottom edge,
                    // and wrapContentHeight lets its height follow the tallest child.
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    bottom.linkTo(parent.bottom)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            controlsContent()
        }

        // Exactly one top row is composed, and the other ref stays unused. Because it comes last,
        // the top row is placed after the middle and bottom rows and is drawn above them where
        // they overlap.
        if(!isTv) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 0.dp,
                        top = 0.dp,
                        end = dimensions.mediumPadding,
                        bottom = 0.dp)
                    .height(dimensions.actionBarHeight)
                    .constrainAs(mobileTopRef) {
                        // The row's top edge is offset from the parent's top by mediumPadding.
                        top.linkTo(parent.top, margin = dimensions.mediumPadding)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    },
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                mobileTopControlsContent()
            }
        } else {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = dimensions.extraLargePadding)
                    .constrainAs(tvTopRef) {
                        // Only the top and start edges are constrained, and extraLargePadding
                        // insets both horizontal sides of the full-width row.
                        top.linkTo(parent.top, margin = dimensions.largePadding)
                        start.linkTo(parent.start)
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                tvTopControlsContent()
            }
        }
    }
}

@Preview
@Composable
internal fun ControlsUiPreview() {
    OasisTheme {
        ControlsUi()
    }
}

@Preview("TV")
@Composable
internal fun ControlsUiTvPreview() {
    OasisTheme {
        // The 16:9 box gives the TV preview a widescreen frame instead of the preview's default
        // bounds.
        Box(modifier = Modifier.aspectRatio(16.0f / 9.0f)) {
            ControlsUi(isTv = true)
        }
    }
}

/*
 * Draws caller content in a Box that moves vertically with a swipeable state and settles between
 * two anchors, expanded and collapsed. A remembered PanelStateOffset is passed to the caller's
 * panelStateOffset lambda on each composition. Its expanded and collapsed offsets then become the
 * anchor keys. The previews render the panel starting in each of the two states.
 */
package de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import kotlin.math.roundToInt

@Composable
fun SlidingUpPanel(
    modifier: Modifier = Modifier,
    initialPanelState: PanelStateEnum = PanelStateEnum.COLLAPSED,
    swipeAbleState: SwipeableState<PanelStateEnum> = rememberSwipeableState(initialPanelState),
    panelStateOffset: PanelStateOffset.(screenHeight: Float) -> Unit = { },
    enabled: Boolean = true,
    orientation: Orientation = Orientation.Vertical,
    foregroundContent: @Composable BoxScope.() -> Unit = {}
) {
    // Remembered so the same PanelStateOffset, with whatever the caller set on it, survives
    // recompositions.
    val panelOffset = remember {
        PanelStateOffset()
    }
    // Must run before the anchors are built, so any values the lambda sets are used as anchor
    // offsets.
    panelStateOffset(panelOffset, panelOffset.screenHeight)
    // Offsets map to states; if both offsets are equal, mapOf keeps only the later entry, leaving
    // just COLLAPSED.
    val anchors = mapOf(
        panelOffset.expandedOffset() to PanelStateEnum.EXPANDED,
        panelOffset.collapsedOffset() to PanelStateEnum.COLLAPSED
    )
    // The offset comes before swipeable in the chain, so the drag area moves together with the
    // shifted content.
    Box(
        modifier = modifier
            .offset {
                // A NaN offset (no anchors resolved yet) is treated as 0
                val offset = swipeAbleState.offset.value
                // Read inside the lambda form of offset so it is taken during layout; the value is
                // rounded, e.g. 412.6 becomes 413, and x stays 0.
                IntOffset(0, if (offset.isNaN()) 0 else offset.roundToInt())
            }
            .swipeable(
                state = swipeAbleState,
                anchors = anchors,
                orientation = orientation,
                enabled = enabled,
                resistance = null
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Content sits at the top start of the moving Box.
        foregroundContent()
    }
}

@Preview(heightDp = 800, showBackground = true, apiLevel = 31)
@Composable
fun SlidingUpPanelCollapsedPreview() {
    OasisTheme {
        SlidingUpPanel(
            orientation = Orientation.Vertical,
            foregroundContent = {
                Box(
                    modifier = Modifier.background(color = Color.Green),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    SlidingUpPanelToolbarPreview(isExpanded = false)
                }
            }
        )
    }
}

@Preview(heightDp = 800, showBackground = true, apiLevel = 31)
@Composable
fun SlidingUpPanelExpandedPreview() {
    OasisTheme {
        SlidingUpPanel(
            initialPanelState = PanelStateEnum.EXPANDED,
            orientation = Orientation.Vertical,
            foregroundContent = {
                Box(
                    modifier = Modifier.background(color = Color.Green),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    SlidingUpPanelToolbarPreview(isExpanded = true)
                }
            }
        )
    }
}

/** The bar the sliding panel previews show in the panel. */
@Composable
private fun SlidingUpPanelToolbarPreview(isExpanded: Boolean) {
    // Labels which state the preview started in.
    Text(if (isExpanded) "expanded" else "collapsed", color = Color.White)
}

/*
 * Builds the live indicator slot for the controls row. It holds an Android View created once by
 * LiveIndicatorViewFactory and refreshed by LiveIndicatorRenderer on recomposition, followed by an
 * optional programme title Text.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.viewinterop.AndroidView
import de.renmezo.oasisplayer.oasisui.compose.Dimensions
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.isLiveEdgeOrAlmost
import de.renmezo.oasisplayer.oasisui.nowPlaying

// Live indicator and, in fullscreen on non-TV devices, the title of the current programme.
internal fun LiveControlsRowIndicator(
    state: ControlsState,
    dimens: Dimensions,
    isTv: Boolean,
): @Composable RowScope.() -> Unit = {
    val indicatorModifier = if (state.isLiveEdgeOrAlmost()) {
        // At or near the live edge, the indicator keeps its natural width.
        Modifier
    } else {
        // Behind the live edge, it is given the fixed extended width from dimens.
        Modifier.width(dimens.liveIndicatorViewExtendedWidth)
    }
    AndroidView(
        modifier = indicatorModifier,
        factory = LiveIndicatorViewFactory,
        update = LiveIndicatorRenderer(state),
    )

    if (state.isFullscreen && !isTv) {
        // Title "News" with subtitle "Weather" gives "News - Weather", and a missing subtitle
        // gives "News". A missing title or nowPlaying gives null whatever the subtitle is.
        val nowPlayingTitle = state.nowPlaying?.let { nowPlaying ->
            nowPlaying.title?.let { title ->
                nowPlaying.subtitle?.let { "$title - $it" } ?: title
            }
        }
        // With a null title no Text is emitted, leaving only the indicator, and the liveTitle test
        // tag lets UI tests find the text when present.
        nowPlayingTitle?.let { text ->
            Text(
                modifier = Modifier
                    .testTag("liveTitle")
                    .padding(start = dimens.smallPadding),
                text = text,
                color = MaterialTheme.colorScheme.tertiary,
                textAlign = TextAlign.Start,
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}

/*
 * Draws up to three optional single-line labels side by side in a Row, for use as a timestamp
 * line. Each label appears only when its text is not null. The preview wraps the composable in
 * OasisTheme so the theme's colours and typography resolve.
 */
package de.renmezo.oasisplayer.oasisui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview

@Composable
fun TimestampUi (
    modifier: Modifier = Modifier,
    leftText: String? = null,
    centerText: String? = null,
    rightText: String? = null,
) {
    // Arrangement.Start packs the labels left to right with no spacing between them, and
    // Alignment.Top lines up their top edges.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // A null argument skips its Text entirely, so if all three are null the Row is empty.
        if(leftText != null){
            Text(
                text = leftText,
                modifier = Modifier.testTag("timestampLeftText"),
                color = MaterialTheme.colorScheme.primary,
                textAlign = TextAlign.Start,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium
            )
        }
        // UI tests must find this label by the tag "timestampMiddleText", not by a tag named after
        // the centerText parameter.
        if(centerText != null){
            Text(
                text = centerText,
                modifier = Modifier.testTag("timestampMiddleText"),
                color = MaterialTheme.colorScheme.tertiary,
                textAlign = TextAlign.Start,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium
            )
        }
        if(rightText != null){
            // Only this label sets TextOverflow.Ellipsis.
            Text(
                text = rightText,
                modifier = Modifier.testTag("timestampRightText"),
                color = MaterialTheme.colorScheme.tertiary,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}

@Preview
@Composable
fun TimestampUiPreview() {
    OasisTheme() {
        // No texts are passed, so the preview shows an empty Row.
        TimestampUi(modifier = Modifier)
    }
}

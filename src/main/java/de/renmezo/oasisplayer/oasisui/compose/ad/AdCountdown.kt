/*
 * Draws an ad countdown label that slides in from the left edge and back out as state.isVisible
 * changes. The label is one annotated text: the advertisement string in the primary colour, then
 * the remaining-seconds string in grey slate. The box is sized to the measured width of that text
 * plus its horizontal inner padding, so the coloured background fits one unwrapped line. A preview
 * renders it with 25 seconds left.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.ad.AdCountdownState
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions

@Composable
fun AdCountdown(state: AdCountdownState) {
    val dimens = LocalDimensions.current

    // An offset of minus the content's own width places it fully left of its slot, so it enters
    // from and exits to the left, each over 100 ms.
    AnimatedVisibility(
        visible = state.isVisible,
        enter = slideInHorizontally(animationSpec = tween(100), initialOffsetX = { i -> -i }),
        exit = slideOutHorizontally(animationSpec = tween(100), targetOffsetX = { i -> -i })
    ) {
        val advertisementString = stringResource(id = R.string.advertisement_label)
        val primaryColor = MaterialTheme.colorScheme.primary
        val greySlate = colorResource(id = R.color.gray_slate)
        val countdownString = stringResource(
            id = R.string.ad_countdown_with_space,
            state.remainingSeconds,
        )

        val countdownText = buildAnnotatedString {
            withStyle(SpanStyle(color = primaryColor)) {
                append(advertisementString)
            }

            withStyle(SpanStyle(color = greySlate)) {
                append(countdownString)
            }
        }

        val textMeasurer = rememberTextMeasurer()
        val typography = MaterialTheme.typography.titleMedium
        // Equals the start and end inner padding of the box below, so text width plus this value
        // leaves exactly the measured text width for content.
        val paddingHorizontal = dimens.largePadding + dimens.mediumPadding
        val density = LocalDensity.current
        // Width is taken from the first measured text and kept afterwards
        val textWidth = remember {
            // Converts the measured pixel width with the current density, e.g. 300 px at density 2
            // gives 150 dp.
            with(density) {
                textMeasurer
                    .measure(countdownText, typography)
                    .size.width
                    .toDp()
            }
        }
        // The bottom padding comes before clip and background, so it adds space below the coloured
        // area rather than inside it. Only the end corners are rounded, leaving the start edge
        // square on the side the label slides from.
        Box(
            Modifier
                .width(textWidth + paddingHorizontal)
                .wrapContentHeight()
                .padding(
                    bottom = dimens.mediumPlusPadding,
                )
                .clip(
                    RoundedCornerShape(
                        topStart = 0.dp,
                        bottomStart = 0.dp,
                        topEnd = dimens.smallPadding,
                        bottomEnd = dimens.smallPadding,
                    )
                )
                .background(colorResource(id = R.color.oasisInfoBackgroundColor))
                .padding(
                    start = dimens.largePadding,
                    end = dimens.mediumPadding,
                    top = dimens.smallPadding,
                    bottom = dimens.smallPadding,
                )
        ) {

            // Single line without soft wrap keeps the text on the one line whose width was
            // measured for the box.
            Text(
                text = countdownText,
                style = typography,
                textAlign = TextAlign.Start,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}

@Preview
@Composable
fun AdCountdownPreview() {
    OasisTheme {
        AdCountdown(
            AdCountdownState(
                remainingSeconds = 25,
            )
        )
    }
}

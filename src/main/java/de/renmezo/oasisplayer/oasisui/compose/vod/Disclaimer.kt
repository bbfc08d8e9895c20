/*
 * Renders a one-line disclaimer banner that slides in from the left edge and back out, driven
 * entirely by a DisclaimerState. Visibility depends on both the state's flag and its type, and the
 * text is built only inside the animated content. A product placement or age rating adds a bold
 * title, and an age rating's categories follow in the same color. The previews at the end render
 * each type and the hidden case.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.oasisui.disclaimer.DisclaimerState
import de.renmezo.oasisplayer.oasisui.disclaimer.DisclaimerType.AgeRating
import de.renmezo.oasisplayer.oasisui.disclaimer.DisclaimerType.None
import de.renmezo.oasisplayer.oasisui.disclaimer.DisclaimerType.ProductPlacement

/**
 * In milliseconds, shared by the enter and exit tweens, so changing it alters both slide speeds.
 */
const val DISCLAIMER_ANIMATION_DURATION: Int = 100

@Composable
fun Disclaimer(state: DisclaimerState) {
    // Both conditions must hold: a visible state of type None stays hidden, and any type stays
    // hidden while isVisible is false.
    val isShown = state.isVisible && state.disclaimerType !is None
    val dimensions = LocalDimensions.current
    // Slides in from and out to the left edge
    AnimatedVisibility(
        visible = isShown,
        enter = slideInHorizontally(animationSpec = tween(durationMillis = DISCLAIMER_ANIMATION_DURATION)) { -it },
        exit = slideOutHorizontally(animationSpec = tween(durationMillis = DISCLAIMER_ANIMATION_DURATION)) { -it },
    ) {
        // Any type other than the two handled here gets a null title, leaving only the categories
        // text. For example, AgeRating(age = 12) formats the age_restriction_small string with 12.
        val title = when (state.disclaimerType) {
            is ProductPlacement -> stringResource(R.string.product_placement)
            is AgeRating -> stringResource(
                R.string.age_restriction_small, (state.disclaimerType as AgeRating).age
            )

            else -> null
        }
        // Only an age rating supplies categories; any other type, or null categories, yields an
        // empty string, so nothing follows the title.
        val categories = (state.disclaimerType as? AgeRating)?.categories.orEmpty()
        val titleColor = colorResource(R.color.oasisInfoTextColor)
        val descriptionText = buildAnnotatedString {
            // When the title is null nothing is appended, so the text starts directly with the
            // categories.
            title?.let {
                withStyle(
                    style = SpanStyle(
                        color = titleColor, fontWeight = FontWeight.Bold
                    )
                ) {
                    // The two trailing spaces separate the bold title from the categories that
                    // follow.
                    append("${it}  ")
                }
            }
            withStyle(style = SpanStyle(color = titleColor)) {
                append(categories)
            }
        }
        // The first padding comes before clip and background, so it offsets the banner without
        // coloring that gap, while the later padding sits inside the colored area. Only the right
        // corners are rounded.
        Box(
            modifier = Modifier
                .wrapContentWidth()
                .wrapContentHeight()
                .padding(top = dimensions.largePadding)
                .clip(
                    RoundedCornerShape(
                        topStart = 0.dp,
                        topEnd = 5.dp,
                        bottomEnd = 5.dp,
                        bottomStart = 0.dp
                    )
                )
                .background(colorResource(R.color.oasisInfoBackgroundColor))
                .padding(
                    start = dimensions.largePadding,
                    top = dimensions.smallPadding,
                    end = dimensions.mediumPadding,
                    bottom = dimensions.smallPadding
                )
        ) {
            // maxLines = 1 keeps the banner to one line even when a long title and categories are
            // combined.
            Text(
                text = descriptionText,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.testTag("disclaimerText"),
                textAlign = TextAlign.Start,
                maxLines = 1
            )
        }
    }
}

/**
 * Age rating without categories, so only the bold title and its trailing spaces show.
 */
@Preview
@Composable
fun DisclaimerAgeRatingPreview() {
    OasisTheme {
        Disclaimer(
            state = DisclaimerState().copy(disclaimerType =
                AgeRating(
                    age = 12
                )
            )
        )
    }
}

/**
 * Age rating with categories, showing the bold title followed by the plain categories text.
 */
@Preview
@Composable
fun DisclaimerAgeRatingWithCategoriesPreview() {
    OasisTheme {
        Disclaimer(
            state = DisclaimerState().copy(disclaimerType =
                AgeRating(
                    age = 12, categories = "categories"
                )
            )
        )
    }
}

@Preview
@Composable
fun DisclaimerProductPlacementPreview() {
    OasisTheme {
        Disclaimer(
            state = DisclaimerState().copy(disclaimerType =
                ProductPlacement
            )
        )
    }
}

@Preview
@Composable
fun DisclaimerTypeNonePreview() {
    // Type None always renders nothing, whatever isVisible is.
    OasisTheme {
        Disclaimer(
            state = DisclaimerState().copy(disclaimerType = None)
        )
    }
}

@Preview
@Composable
fun DisclaimerNotVisiblePreview() {
    // With isVisible false nothing renders, whatever the default type is.
    OasisTheme {
        Disclaimer(
            state = DisclaimerState().copy(isVisible = false)
        )
    }
}

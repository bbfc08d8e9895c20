/*
 * Draws one VOD teaser card in Compose. The card is a clickable, rounded box of fixed width whose
 * height follows a 108:100 aspect ratio. ConstraintLayout stacks a thumbnail over the top 60% and
 * a black info panel over the remaining 40%. An optional round play button sits centred on the
 * thumbnail; for the teaser at index 0 it can also draw a countdown ring driven by the progress
 * pair. The info panel shows title and subtitle text plus a detail line from createDetailString.
 * All sizes come from LocalDimensions, and the preview functions render fixed parameter
 * combinations.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.animation.core.FloatTweenSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import coil.compose.AsyncImage
import coil.request.ImageRequest
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.oasisui.formatTimeForVOD
import de.renmezo.oasisplayer.oasisui.teaser.Teaser

/**
 * Tapping anywhere on the card calls publisher. progress is read as (elapsed, total) and tickTime
 * is the animation duration in milliseconds for each ring update. isFullscreen picks the landscape
 * vertical text padding over the portrait one. A null teaser still draws the card, with a black
 * thumbnail, no ring, no title and an empty detail line.
 */
@Composable
fun TeaserElement(
    modifier: Modifier = Modifier,
    teaser: Teaser?,
    countdownActive: Boolean = true,
    showPlayButton: Boolean = true,
    progress: Pair<Float, Float> = Pair(0f, 0f),
    tickTime: Int = 100,
    useBorder: Boolean = false,
    isFullscreen: Boolean = true,
    publisher: () -> Unit = {}
) {
    // Every size, font size and padding below is read from the LocalDimensions composition local,
    // so the card scales with whatever dimensions the caller provides.
    val dimensions = LocalDimensions.current
    val teaserWidth = dimensions.teaserWidth
    val teaserFontSizeSmall = dimensions.teaserFontSizeSmall
    val teaserFontSizeLarge = dimensions.teaserFontSizeLarge
    val teaserSmallTextStyle =
        MaterialTheme.typography.bodySmall.copy(fontSize = teaserFontSizeSmall)
    val teaserLargeTextStyle =
        MaterialTheme.typography.bodyLarge.copy(fontSize = teaserFontSizeLarge)
    val teaserInfoTextPaddingVerticalPortrait =
        dimensions.teaserInfoTextPaddingVerticalPortrait
    val teaserInfoTextPaddingVerticalLandscape =
        dimensions.teaserInfoTextPaddingVerticalLandscape
    val teaserInfoTextPaddingHorizontal = dimensions.teaserInfoTextPaddingHorizontal
    val teaserPlayButtonSize = dimensions.teaserPlayButtonSize
    val teaserPlayButtonPadding = dimensions.teaserPlayButtonPadding
    val teaserProgressIndicatorStrokeWidth =
        dimensions.teaserProgressIndicatorStrokeWidth
    val teaserCornerRadius = dimensions.teaserCornerRadius

    val teaserCornerShape = RoundedCornerShape(teaserCornerRadius)
    // With useBorder false, the border is requested with width 0 dp and Color.Unspecified; with
    // useBorder true, it is 1 dp white.
    val teaserBorderWidth = if (useBorder) {
        1.dp
    } else {
        0.dp
    }
    val teaserBorderColor = if (useBorder) {
        Color.White
    } else {
        Color.Unspecified
    }

    // clip comes first, so the border, the content and the click ripple are all drawn inside the
    // rounded shape. Height comes from the width through the aspect ratio: a 216 dp width gives
    // 216 / 1.08 = 200 dp of height.
    val teaserModifier = modifier
        .clip(teaserCornerShape)
        .border(
            width = teaserBorderWidth,
            color = teaserBorderColor,
            shape = teaserCornerShape
        )
        .width(teaserWidth)
        .aspectRatio(108f / 100f)
        .clickable {
            publisher()
        }

    ConstraintLayout(
        modifier = teaserModifier
    ) {
        // thumbnail and info are linked to each other's edges, which forms a vertical chain;
        // playButton is anchored only to thumbnail.
        val (thumbnail, playButton, info) = createRefs()

        // Thumbnail
        val thumbnailModifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.6f)
            .constrainAs(thumbnail) {
                // The thumbnail's bottom is tied to info's top while its height is 60% of the
                // card, so a 200 dp card gives 120 dp here and 80 dp to the info panel.
                top.linkTo(parent.top)
                bottom.linkTo(info.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }

        // The black colour resource serves as the placeholder while loading and as the error
        // image, so a null or failing thumbnailUrl leaves a black area. Crop fills the 60% area
        // without letterboxing.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(teaser?.thumbnailUrl)
                .error(R.color.black)
                .placeholder(R.color.black)
                .crossfade(true)
                .build(),
            null,
            modifier = thumbnailModifier,
            contentScale = ContentScale.Crop
        )

        // Play button
        if (showPlayButton) {
            // Linking all four sides to the thumbnail centres the fixed-size circle over it. The
            // circle clip also rounds the icon background and the rings.
            val playButtonModifier = Modifier
                .size(teaserPlayButtonSize)
                .clip(CircleShape)
                .constrainAs(playButton) {
                    top.linkTo(thumbnail.top)
                    start.linkTo(thumbnail.start)
                    end.linkTo(thumbnail.end)
                    bottom.linkTo(thumbnail.bottom)
                }

            // The icon and both progress rings each use the full box size, so they stack exactly
            // on top of each other within the circle.
            Box(
                modifier = playButtonModifier,
                contentAlignment = Alignment.TopStart
            ) {
                // Background is applied before padding, so the half-transparent black covers the
                // whole circle while the play glyph is inset. Unspecified tint keeps the
                // drawable's own colours.
                Icon(
                    painter = painterResource(id = R.drawable.ic_play),
                    modifier = Modifier
                        .background(colorResource(R.color.black_50))
                        .padding(teaserPlayButtonPadding)
                        .fillMaxSize(),
                    contentDescription = null,
                    tint = Color.Unspecified
                )

                // Progress indicator
                if (teaser != null) {
                    // The ring appears only for the teaser at index 0, while the countdown is
                    // active and the total is positive. That last check keeps the division below
                    // from dividing by zero, which also means the default progress of (0, 0) shows
                    // no ring.
                    if (teaser.index == 0 && countdownActive && progress.second > 0) {
                        // Worked example: progress (3f, 10f) gives 0.3 elapsed, so the ring target
                        // is 1 - 0.3 = 0.7 and the ring empties as time runs down.
                        val currentCountdownProgress = progress.first / progress.second
                        val countdownProgress = 1 - currentCountdownProgress
                        // The tween runs from the last value to the new target over tickTime ms.
                        // If progress updates arrive about every tickTime ms, the ring moves
                        // smoothly instead of jumping per tick.
                        val animatedProgress = animateFloatAsState(
                            targetValue = countdownProgress,
                            animationSpec = FloatTweenSpec(tickTime)
                        )

                        // Background indicator
                        CircularProgressIndicator(
                            modifier = Modifier
                                .fillMaxSize()
                                .alpha(0.2f),
                            progress = 1.0f,
                            strokeWidth = teaserProgressIndicatorStrokeWidth
                        )
                        // Countdown indicator
                        CircularProgressIndicator(
                            modifier = Modifier.fillMaxSize(),
                            progress = animatedProgress.value,
                            strokeWidth = teaserProgressIndicatorStrokeWidth
                        )
                    }
                }
            }
        }

        // Information
        val infoModifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(1 - 0.6f)
            .background(Color.Black)
            .padding(
                horizontal = teaserInfoTextPaddingHorizontal,
                vertical = if (isFullscreen) teaserInfoTextPaddingVerticalLandscape else teaserInfoTextPaddingVerticalPortrait
            )
            .constrainAs(info) {
                // info takes the remaining 40% (1 - 0.6f) below the thumbnail. Background is set
                // before padding, so the black fill also covers the padded margin.
                top.linkTo(thumbnail.bottom)
                bottom.linkTo(parent.bottom)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }
        Column(
            modifier = infoModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // This flag is true only when both title and subtitle exist. In that case the title is
            // held to one line and the subtitle gets its own line. Otherwise the single available
            // text may use two lines.
            val emptyInfoThumbnail =
                teaser?.title != null && teaser.subtitle != null
            // When title is null, the subtitle is shown in its place in the large style. When both
            // are null, no heading Text is emitted.
            val title = teaser?.title ?: teaser?.subtitle

            if (title != null) {
                Text(
                    text = title,
                    color = MaterialTheme.colorScheme.primary,
                    textAlign = TextAlign.Start,
                    maxLines = if (emptyInfoThumbnail) 1 else 2,
                    style = teaserLargeTextStyle
                )
            }
            if (emptyInfoThumbnail) {
                // The flag guarantees subtitle is non-null here; the empty-string fallback only
                // satisfies the type.
                val subtitle = teaser?.subtitle ?: ""
                Text(
                    text = subtitle,
                    color = MaterialTheme.colorScheme.primary,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = teaserSmallTextStyle
                )
            }
            // The detail line fills whatever height is left in the column and is cut to one
            // ellipsized line.
            val detailText = createDetailString(teaser)
            Text(
                text = detailText,
                modifier = Modifier.fillMaxHeight(),
                color = colorResource(id = R.color.white_60),
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = teaserSmallTextStyle
            )
        }
    }
}

/**
 * Builds the grey detail line in a fixed order: duration, brand, age restriction, parental rating
 * categories. Fields that are null are skipped. It is composable because it reads LocalContext and
 * stringResource. With the preview data it yields the formatted 5400.0 duration, then " • Prime
 * Extra", then " • " and the age_restriction_small string filled with "12". A null teaser yields
 * an empty string.
 */
@Composable
private fun createDetailString(teaser: Teaser?): String {
    val builder = StringBuilder()
    // Duration formatting is delegated to formatTimeForVOD with the current context; a null
    // duration adds nothing.
    val duration = teaser?.duration?.let { it.formatTimeForVOD(LocalContext.current) }
    if (duration != null) {
        builder.append(duration)
    }
    if (teaser != null) {
        if (teaser.brand != null) {
            // The " • " separator is added only after some non-blank text, so the result never
            // starts with a separator, whichever fields are missing.
            if (!builder.isBlank()) builder.append(" • ")
            builder.append(teaser.brand)
        }
    }
    val ageRestriction = teaser?.ageRestriction
    if (ageRestriction != null) {
        if (!builder.isBlank()) builder.append(" • ")
        // The age number is converted to a string and passed as the format argument of the
        // age_restriction_small resource.
        builder.append(
            stringResource(
                id = R.string.age_restriction_small,
                ageRestriction.toString()
            )
        )
    }
    if (teaser != null) {
        if (teaser.parentalRatingCategories != null) {
            if (!builder.isBlank()) builder.append(" • ")
            // The value is appended as is, so its text form appears unchanged after the separator.
            builder.append(teaser.parentalRatingCategories)
        }
    }
    return builder.toString()
}

/**
 * Preview fixture with both title and subtitle, giving a one-line title plus a subtitle row. Index
 * is 0 but countdownActive is false, so no ring is drawn around the play button.
 */
@Preview(showBackground = true)
@Composable
internal fun TeaserElementPreview() {
    OasisTheme {
        TeaserElement(
            countdownActive = false,
            showPlayButton = true,
            useBorder = false,
            teaser = Teaser(
                title = "title",
                subtitle = "subtitle",
                thumbnailUrl = null,
                brand = "Prime Extra",
                index = 0,
                duration = 5400.0,
                ageRestriction = 12,
                parentalRatingCategories = null,
            )
        )
    }
}

/**
 * Uses the same arguments as TeaserElementPreview: countdown off, play button shown, no ring.
 */
@Preview(showBackground = true)
@Composable
internal fun TeaserElementCountdownNotActivePreview() {
    OasisTheme {
        TeaserElement(
            countdownActive = false,
            showPlayButton = true,
            useBorder = false,
            teaser = Teaser(
                title = "title",
                subtitle = "subtitle",
                thumbnailUrl = null,
                brand = "Prime Extra",
                index = 0,
                duration = 5400.0,
                ageRestriction = 12,
                parentalRatingCategories = null,
            )
        )
    }
}

/**
 * showPlayButton false removes the whole circle overlay, ring included, leaving only the
 * thumbnail.
 */
@Preview(showBackground = true)
@Composable
internal fun TeaserElementWithoutPlayButtonPreview() {
    OasisTheme {
        TeaserElement(
            countdownActive = false,
            showPlayButton = false,
            useBorder = false,
            teaser = Teaser(
                title = "title",
                subtitle = "subtitle",
                thumbnailUrl = null,
                brand = "Prime Extra",
                index = 0,
                duration = 5400.0,
                ageRestriction = 12,
                parentalRatingCategories = null,
            )
        )
    }
}

/**
 * With subtitle null the flag is false, so the title may wrap to two lines and there is no
 * subtitle row.
 */
@Preview(showBackground = true)
@Composable
internal fun TeaserElementWithTitlePreview() {
    OasisTheme {
        TeaserElement(
            countdownActive = false,
            showPlayButton = false,
            useBorder = false,
            teaser = Teaser(
                title = "title",
                subtitle = null,
                thumbnailUrl = null,
                brand = "Prime Extra",
                index = 0,
                duration = 5400.0,
                ageRestriction = 12,
                parentalRatingCategories = null,
            )
        )
    }
}

/**
 * With title null, the subtitle takes the heading slot in the large style with up to two lines.
 */
@Preview(showBackground = true)
@Composable
internal fun TeaserElementWithSubTitlePreview() {
    OasisTheme {
        TeaserElement(
            countdownActive = false,
            showPlayButton = false,
            useBorder = false,
            teaser = Teaser(
                title = null,
                subtitle = "subtitle",
                thumbnailUrl = null,
                brand = "Prime Extra",
                index = 0,
                duration = 5400.0,
                ageRestriction = 12,
                parentalRatingCategories = null,
            )
        )
    }
}

/**
 * Same data as the subtitle-only preview. The detail line joins duration, brand and age
 * restriction; the parental rating categories are null and are skipped.
 */
@Preview(showBackground = true)
@Composable
internal fun TeaserElementWithDetailsPreview() {
    OasisTheme {
        TeaserElement(
            countdownActive = false,
            showPlayButton = false,
            useBorder = false,
            teaser = Teaser(
                title = null,
                subtitle = "subtitle",
                thumbnailUrl = null,
                brand = "Prime Extra",
                index = 0,
                duration = 5400.0,
                ageRestriction = 12,
                parentalRatingCategories = null,
            )
        )
    }
}

/**
 * useBorder true draws the 1 dp white outline, clipped to the card's rounded corners.
 */
@Preview(showBackground = true)
@Composable
internal fun TeaserElementUseBorderPreview() {
    OasisTheme {
        TeaserElement(
            countdownActive = false,
            showPlayButton = false,
            useBorder = true,
            teaser = Teaser(
                title = null,
                subtitle = "subtitle",
                thumbnailUrl = null,
                brand = "Prime Extra",
                index = 0,
                duration = 5400.0,
                ageRestriction = 12,
                parentalRatingCategories = null,
            )
        )
    }
}

/**
 * isFullscreen true selects the landscape vertical padding for the info text. This is also the
 * default, so the output matches the other previews' padding.
 */
@Preview(showBackground = true)
@Composable
internal fun TeaserElementFullscreenPreview() {
    OasisTheme {
        TeaserElement(
            countdownActive = false,
            showPlayButton = false,
            isFullscreen = true,
            teaser = Teaser(
                title = null,
                subtitle = "subtitle",
                thumbnailUrl = null,
                brand = "Prime Extra",
                index = 0,
                duration = 5400.0,
                ageRestriction = 12,
                parentalRatingCategories = null,
            )
        )
    }
}

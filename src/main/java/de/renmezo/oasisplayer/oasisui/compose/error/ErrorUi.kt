/*
 * Builds the error screen, which shows a message card under an illustration and a bold error
 * title, by filling the slots of ControlsUi. ErrorUi reads the title and message from ErrorState.
 * On mobile the caller's action bar content goes into the top slot. On TV a TvActionBar is drawn
 * above the title, driven by actionBarState, and its actions are sent to actionBarPublisher. The
 * three preview functions at the end render this screen inside OasisTheme with fixed sample text.
 */
package de.renmezo.oasisplayer.oasisui.compose.error

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.compose.ControlsUi
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.tv.TvActionBar
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.oasisui.error.ErrorState

/**
 * The action bar parameters default to empty values, so a caller that passes only errorState gets
 * the illustration, message and title with no working actions.
 */
@Composable
internal fun ErrorUi(
    errorState: ErrorState,
    actionBarContent: @Composable RowScope.() -> Unit = {},
    actionBarState: ActionBarState = ActionBarState(),
    actionBarPublisher: (ActionBarAction) -> Unit = { },
    isTv: Boolean = false
) {
    // Sizes come from the LocalDimensions composition local, so every padding and the card's
    // corner radius follow whatever dimensions the enclosing composition provides.
    val dimensions = LocalDimensions.current
    // The color is resolved once and used by both the message and the title, so the two texts
    // always match.
    val errorTextColor = colorResource(id = R.color.oasisErrorTextColor)
    ControlsUi(
        mobileTopControlsContent = actionBarContent,
        middleControlsContent = {
            Column(
                modifier = Modifier
                    .wrapContentWidth()
                    .wrapContentHeight()
                    .padding(horizontal = dimensions.mediumPadding),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Shifting the icon down by mediumPadding and giving it zIndex 1 makes it overlap
                // the top edge of the card below and draw above it. Tint Unspecified keeps the
                // illustration's own colors, and the null description leaves it unannounced to
                // accessibility services.
                Icon(
                    modifier = Modifier
                        .offset(y = dimensions.mediumPadding)
                        .zIndex(1F)
                        .testTag("errorImage"),
                    painter = painterResource(id = R.drawable.ic_illustrations_sad),
                    contentDescription = null,
                    tint = Color.Unspecified
                )
                // Clip comes before background so the shark fill is drawn inside the rounded
                // shape; with the order reversed, the corners would stay square.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(dimensions.largePadding))
                        .background(colorResource(id = R.color.shark)),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        modifier = Modifier
                            .padding(dimensions.largePadding)
                            .testTag("errorMessage"),
                        text = errorState.errorMessage,
                        color = errorTextColor,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        },
        controlsContent = {
            if (isTv) {
                // Only TV draws this bar. actionBarContent is still passed to the mobile top slot
                // in both modes.
                TvActionBar(
                    modifier = Modifier.padding(bottom = dimensions.extraLargePadding),
                    actionBarState = actionBarState,
                    actionBarPublisher = actionBarPublisher
                )
                /** push error title to the bottom */
                Spacer(modifier = Modifier.weight(1F))
            }
            Text(
                modifier = Modifier
                    .padding(
                        start = if (!isTv) dimensions.mediumPadding else 0.dp,
                        end = if (isTv) dimensions.mediumPadding else 0.dp,
                        bottom = dimensions.extraLargePadding
                    )
                    .testTag("errorTitle"),
                text = errorState.errorTitle,
                color = errorTextColor,
                fontWeight = FontWeight.Bold
            )
        }
    )
}

/**
 * Preview of the non-TV layout with a sample title and message and default action bar values.
 */
@Composable
fun ErrorUiPreview() {
    OasisTheme {
        ErrorUi(
            errorState = ErrorState("Error", "Unknown network error. (-66)")
        )
    }
}

/**
 * Makes the same call as ErrorUiPreview; any landscape look comes only from where it is rendered.
 */
@Composable
fun ErrorUiLandscapePreview() {
    OasisTheme {
        ErrorUi(
            errorState = ErrorState("Error", "Unknown network error. (-66)")
        )
    }
}

/**
 * Same sample state with isTv set, so the TvActionBar and the TV title padding are shown.
 */
@Composable
fun ErrorUiTvPreview() {
    OasisTheme {
        ErrorUi(
            errorState = ErrorState("Error", "Unknown network error. (-66)"),
            isTv = true
        )
    }
}

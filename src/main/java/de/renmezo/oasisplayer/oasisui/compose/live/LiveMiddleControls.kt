/*
 * Lays out the middle of a live-playback control overlay in a Compose ConstraintLayout: a
 * play/pause button centred in the available space, an optional back-to-live icon button beside it
 * and an optional text label below it. The composable holds no state of its own; the caller passes
 * in what to show, and user input leaves through two callbacks, one for play/pause actions and one
 * for general controls actions. The two previews render it on black, with and without the
 * back-to-live button.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.constraintlayout.compose.ConstraintLayout
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.PlayPauseButton
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.widget.control.PlayPauseAction
import de.renmezo.oasisplayer.widget.control.PlayPauseState

/**
 * With every default, it shows only the loading state of the play/pause button, with no-op
 * callbacks, no back-to-live button and no label.
 */
@Composable
internal fun LiveMiddleControls(
    modifier: Modifier = Modifier,
    playPauseState: PlayPauseState = PlayPauseState.ShowLoading,
    playPausePublisher: (PlayPauseAction) -> Unit = {},
    controlsPublisher: (ControlsAction) -> Unit = {},
    showBackToLiveButton: Boolean = false,
    infoText: String? = null
) {
    val dimensions = LocalDimensions.current
    ConstraintLayout(modifier = modifier.fillMaxSize()) {
        // All three references are created on every composition, but a reference only affects
        // layout once a shown child calls constrainAs with it.
        val (playPauseButton, infoLabel, backToLiveButton) = createRefs()

        PlayPauseButton(
            modifier = Modifier.constrainAs(playPauseButton) {
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            },
            playPauseState = playPauseState,
            playPausePublisher = playPausePublisher
        )

        // When the flag is false, the button is not composed at all, so nothing with the tag
        // "backToLiveButton" exists in the tree.
        if (showBackToLiveButton) {
            IconButton(
                modifier = Modifier
                    .testTag("backToLiveButton")
                    .constrainAs(backToLiveButton) {
                        top.linkTo(playPauseButton.top)
                        bottom.linkTo(playPauseButton.bottom)
                        // Its top and bottom follow the play/pause button, so it is vertically
                        // centred on it, and it sits half a button width past its end edge; a 64dp
                        // button would leave a 32dp gap.
                        start.linkTo(playPauseButton.end, margin = dimensions.playPauseButtonSize / 2)
                    },
                onClick = { controlsPublisher.invoke(ControlsAction.BackToLive) },
                content = {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = stringResource(id = R.string.back_to_live_button_content_desc),
                        modifier = Modifier.wrapContentSize()
                    )
                }
            )
        }

        // A null, empty or whitespace-only string such as "  " shows no label. In the modifier
        // chain, clip comes before background so the fill takes the rounded corners, and padding
        // comes after background so the padding is part of the coloured area.
        infoText?.takeIf { it.isNotBlank() }?.let { castInfoText ->
            Box(
                modifier = Modifier
                    .wrapContentSize()
                    .clip(RoundedCornerShape(dimensionResource(id = R.dimen.padding_small)))
                    .background(colorResource(id = R.color.info_label_background_color))
                    .padding(dimensionResource(id = R.dimen.padding_small))
                    .constrainAs(infoLabel) {
                        // The label hangs directly under the play/pause button and is centred
                        // horizontally in the parent; it has no bottom constraint.
                        top.linkTo(playPauseButton.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    },
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    modifier = Modifier
                        .wrapContentSize()
                        .testTag("castInfoLabel"),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall,
                    text = castInfoText,
                )
            }
        }
    }
}

@Composable
@Preview(
    name = "LiveMiddleControls.Normal",
    backgroundColor = 0x00000000,
    showBackground = true
)
/**
 * The state is left at its default, so this preview shows the loading button; the black backdrop
 * comes from the modifier.
 */
fun LiveMiddleControlsPreview() {
    OasisTheme {
        LiveMiddleControls(
            modifier = Modifier.background(Color.Black),
            playPausePublisher = {},
            controlsPublisher = {},
            showBackToLiveButton = false,
            infoText = null,
        )
    }
}

@Composable
@Preview(
    name = "LiveMiddleControls.BackToLiveButton",
    backgroundColor = 0x00000000,
    showBackground = true
)
/**
 * Same as the normal preview, except that the back-to-live button is shown to the right of the
 * play/pause button.
 */
fun LiveMiddleControlsWithBackToLiveButtonPreview() {
    OasisTheme {
        LiveMiddleControls(
            modifier = Modifier.background(Color.Black),
            playPausePublisher = {},
            controlsPublisher = {},
            showBackToLiveButton = true,
            infoText = null,
        )
    }
}

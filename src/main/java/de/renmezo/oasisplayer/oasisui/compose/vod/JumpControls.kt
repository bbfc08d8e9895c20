/*
 * Draws two tap zones on the player, each spanning the full height and a third of the width at the
 * left and right edges, which publish a backward or forward jump action when tapped. While a
 * side's visibility flag in JumpControlsState is set, that side fades in a "-10s" or "+10s" badge
 * drawn by JumpBadge. JumpControls picks each side's modifier from four remembered variants built
 * by jumpControlModifier, and the variant used while a side is hidden also turns a long press into
 * a ControlsAction.ToggleVisibility. When isEnabled is false, nothing is composed at all.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.tooling.preview.Preview
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.utils.noRippleClickable
import de.renmezo.oasisplayer.oasisui.compose.utils.noRippleCombinedClickable
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.vod.JumpControlsAction
import de.renmezo.oasisplayer.oasisui.vod.JumpControlsState

@Composable
fun JumpControls(
    jumpControlsState: JumpControlsState,
    jumpControlsPublisher: (JumpControlsAction) -> Unit = {},
    controlsPublisher: (ControlsAction) -> Unit = {},
) {
    // When disabled, no zones are laid out, so these controls take no taps anywhere.
    if (jumpControlsState.isEnabled) {
        // Modifiers for visible / hidden backward and forward controls, built once per pair of publishers
        val controlModifierList = remember(jumpControlsPublisher, controlsPublisher) {
            // Each pair is (zone visible, action to publish), and the indices read below depend on
            // this exact order.
            listOf(
                true to JumpControlsAction.Backward(true),
                false to JumpControlsAction.Backward(true),
                true to JumpControlsAction.Forward(true),
                false to JumpControlsAction.Forward(true),
            ).map {
                mutableStateOf(
                    Modifier.jumpControlModifier(it.first, it.second, jumpControlsPublisher, controlsPublisher),
                )
            }
        }

        // Index 0 is the visible backward zone, 1 the hidden backward zone, 2 the visible forward
        // zone and 3 the hidden forward zone.
        val jumpBackwardModifier = controlModifierList[0]
        val jumpDisabledBackwardModifier = controlModifierList[1]
        val jumpForwardModifier = controlModifierList[2]
        val jumpDisabledForwardModifier = controlModifierList[3]

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The Row keeps its full tap area even while the badge is hidden, because the size
            // comes from the modifier and not from the content. Only the gesture set changes with
            // visibility.
            Row(
                modifier = (if (jumpControlsState.isBackwardVisible) jumpBackwardModifier.value else jumpDisabledBackwardModifier.value)
                    .align(Alignment.CenterStart)
                    .testTag("jumpBackward"),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Only the badge fades in and out; the tap zone around it stays in place.
                AnimatedVisibility(
                    visible = jumpControlsState.isBackwardVisible,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    // Removing spaces turns " -10s" into "-10s".
                    JumpBadge(amountInSeconds = " -10s".replace(" ", ""), alignEnd = false)
                }
            }
            Row(
                modifier = (if (jumpControlsState.isForwardVisible) jumpForwardModifier.value else jumpDisabledForwardModifier.value)
                    .align(Alignment.CenterEnd)
                    .testTag("jumpForward"),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                AnimatedVisibility(
                    visible = jumpControlsState.isForwardVisible,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    // "+10s" has no spaces, so replace leaves it unchanged.
                    JumpBadge(amountInSeconds = "+10s".replace(" ", ""), alignEnd = true)
                }
            }
        }
    }
}

/**
 * Builds a zone's gestures and size. The width fraction 0.33 applies to the full-size parent Box,
 * so the two zones take the outer thirds and leave the middle third free.
 */
private fun Modifier.jumpControlModifier(
    isControlVisible: Boolean,
    jumpControlsAction: JumpControlsAction,
    jumpControlsPublisher: (JumpControlsAction) -> Unit,
    controlsActionPublisher: (ControlsAction) -> Unit,
): Modifier = (if (isControlVisible) {
    // A visible zone reacts only to a single click, which publishes the jump.
    this.noRippleClickable {
        jumpControlsPublisher(jumpControlsAction)
    }
} else {
    // A hidden zone still jumps on click, and a long press asks the surrounding controls to toggle
    // their visibility instead.
    this.noRippleCombinedClickable(
        onClick = {
            jumpControlsPublisher(jumpControlsAction)
        },
        onLongClick = {
            controlsActionPublisher(ControlsAction.ToggleVisibility)
        }
    )
})
    .fillMaxHeight()
    .fillMaxWidth(fraction = .33f)

//previews

@Preview
@Composable
fun JumpControlsForwardPreview() = OasisTheme {
    // Only the state is passed, so the default no-op publishers make taps in previews do nothing.
    JumpControls(
        jumpControlsState = JumpControlsState(
            isBackwardVisible = false,
            isForwardVisible = true
        )
    )
}

@Preview
@Composable
fun JumpControlsBackwardPreview() = OasisTheme {
    JumpControls(
        jumpControlsState = JumpControlsState(
            isBackwardVisible = true,
            isForwardVisible = false
        )
    )
}

@Preview
@Composable
fun JumpControlsForwardAndBackwardPreview() = OasisTheme {
    JumpControls(
        jumpControlsState = JumpControlsState(
            isBackwardVisible = true,
            isForwardVisible = true
        )
    )
}

@Preview
@Composable
fun JumpControlsDisabledPreview() = OasisTheme {
    // Both sides are flagged visible here, but isEnabled false means the preview renders empty.
    JumpControls(
        jumpControlsState = JumpControlsState(
            isBackwardVisible = true,
            isForwardVisible = true,
            isEnabled = false
        )
    )
}

/** The "-10s" / "+10s" label a jump shows, at the start or the end of its half of the player. */
@Composable
internal fun JumpBadge(amountInSeconds: String, alignEnd: Boolean) {
    // Font size, paddings and corner radius all come from the theme's dimensions, not fixed
    // values.
    val dimensions = LocalDimensions.current
    // The Box fills its parent, so alignEnd pins the forward badge to the right edge and the
    // backward badge to the left.
    Box(Modifier.fillMaxSize(), contentAlignment = if (alignEnd) Alignment.CenterEnd else Alignment.CenterStart) {
        // Modifier order matters here: the outer padding keeps the badge off the screen edge, and
        // the background is drawn before the inner padding, so the translucent rounded pill
        // surrounds the text with room to spare.
        Text(
            text = amountInSeconds,
            color = Color.White,
            fontSize = dimensions.largeFontSize,
            modifier = Modifier
                .padding(horizontal = dimensions.extraLargePadding)
                .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(dimensions.infoTextRadius))
                .padding(dimensions.infoTextPadding),
        )
    }
}

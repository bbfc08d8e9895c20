package de.renmezo.oasisplayer.oasisui.compose.utils

import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutModifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

/**
 * Works like standard [clickable] modifier but without a ripple effect
 */
fun Modifier.noRippleClickable(onClick: () -> Unit) = clickable(
    interactionSource = MutableInteractionSource(),
    indication = null,
    enabled = true,
    onClick = onClick
)

/**
 * Works like standard [combinedClickable] modifier but without a ripple effect
 */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.noRippleCombinedClickable(
    onClickLabel: String? = null,
    onLongClickLabel: String? = null,
    onLongClick: (() -> Unit)? = null,
    onDoubleClick: (() -> Unit)? = null,
    onClick: () -> Unit
) = combinedClickable(
    interactionSource = MutableInteractionSource(),
    indication = null,
    enabled = true,
    onClickLabel = onClickLabel,
    role = null,
    onLongClickLabel = onLongClickLabel,
    onLongClick = onLongClick,
    onDoubleClick = onDoubleClick,
    onClick = onClick
)


/**
 * This modifier shows or hides a UI Component, depending on [visible].
 * When the content is hidden, it is still measured and keeps its size, but it is not placed and therefore not drawn.
 *
 * If the component should be shown, the modifier has no effect.
 *
 * @param visible Controls whether the content of this layout should be shown or hidden.
 */
fun Modifier.visible(visible: Boolean) =
    if (!visible) {
        // When hidden, the child is still measured and reports its size but is never placed, so
        // the surrounding layout does not shift when visibility toggles.
        this then object : LayoutModifier {
            override fun MeasureScope.measure(
                measurable: Measurable,
                constraints: Constraints
            ): MeasureResult {
                // Measuring with the incoming constraints keeps the hidden size identical to the
                // size it would have when shown.
                val placeable = measurable.measure(constraints)
                // The empty placement block is what hides the content: the placeable is not
                // placed, so it is not drawn.
                return layout(width = placeable.width, height = placeable.height) { }
            }
        }
    } else {
        // When visible, the receiver is returned unchanged, so no extra layout modifier is added.
        this
    }

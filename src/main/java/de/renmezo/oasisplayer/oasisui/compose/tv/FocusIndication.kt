package de.renmezo.oasisplayer.oasisui.compose.tv

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.DelegatableNode

/**
 * Draws a translucent overlay in the given color while the interaction source reports focus.
 */
class FocusIndication(private val color: Color) : IndicationNodeFactory {
    // One node per interaction source; focus changes reach the node through the source's
    // interactions, so no rebuild is needed for them.
    override fun create(interactionSource: InteractionSource): DelegatableNode =
        FocusIndicationInstance(interactionSource, color)

    override fun equals(other: Any?) = other is FocusIndication && other.color == color

    override fun hashCode() = color.hashCode()
}

/*
 * Draws a translucent rectangle of the given color, at alpha 0.2, over the node's content while
 * its interaction source reports focus. On attach, a collector records each focus and unfocus
 * event and asks for a redraw, and draw reads the recorded state.
 */
package de.renmezo.oasisplayer.oasisui.compose.tv

import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.invalidateDraw
import kotlinx.coroutines.launch

internal class FocusIndicationInstance(
  private val interactionSource: InteractionSource,
  private val color: Color
) : Modifier.Node(), DrawModifierNode {
    private var isEnabled = false

    override fun onAttach() {
        coroutineScope.launch {
            interactionSource.interactions.collect {
                if (it is FocusInteraction.Focus || it is FocusInteraction.Unfocus) {
                    // Presses and other interactions leave the state alone, so only focus events
                    // change what draw shows.
                    isEnabled = it is FocusInteraction.Focus
                    invalidateDraw()
                }
            }
        }
    }

    override fun ContentDrawScope.draw() {
        drawContent()
        if (isEnabled) {
            drawRect(color = color, size = size, alpha = 0.2f)
        }
    }
}

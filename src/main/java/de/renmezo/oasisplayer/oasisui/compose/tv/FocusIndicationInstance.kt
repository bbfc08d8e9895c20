package de.renmezo.oasisplayer.oasisui.compose.tv

import androidx.compose.foundation.IndicationInstance
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

internal class FocusIndicationInstance(
  isEnabledState: State<Boolean>,
  private val color: Color
) : IndicationInstance {
    /**
     * Read at draw time, so a focus change triggers a redraw of the overlay.
     */
    private val isEnabled by isEnabledState

    override fun ContentDrawScope.drawIndication() {
        // Content first, so the 20% overlay tints it instead of being hidden.
        drawContent()
        if (isEnabled) {
            drawRect(color = color, size = size, alpha = 0.2f)
        }
    }
}

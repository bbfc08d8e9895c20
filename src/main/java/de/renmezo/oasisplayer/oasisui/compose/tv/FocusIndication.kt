package de.renmezo.oasisplayer.oasisui.compose.tv

import androidx.compose.foundation.Indication
import androidx.compose.foundation.IndicationInstance
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

/**
 * Draws a translucent overlay in the given color while the interaction source reports focus.
 */
class FocusIndication(private val color: Color) : Indication {
    @Composable
    override fun rememberUpdatedInstance(interactionSource: InteractionSource): IndicationInstance {
        val isFocused = interactionSource.collectIsFocusedAsState()
        // Keyed on the interaction source only; focus changes reach the instance through the
        // State, so no rebuild is needed for them.
        return remember(interactionSource) { FocusIndicationInstance(isFocused, color) }
    }
}

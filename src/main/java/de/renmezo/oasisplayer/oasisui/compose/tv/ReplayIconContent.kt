/*
 * Draws the white replay icon at half the action button size, built like BackIconContent with only
 * the drawable differing.
 */
package de.renmezo.oasisplayer.oasisui.compose.tv

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.compose.Dimensions

class ReplayIconContent(private val dimens: Dimensions) {

    @Composable
    operator fun invoke() {
        // div(2) halves the Dp value, so 56 dp becomes 28 dp.
        val modifier = Modifier
            .size(dimens.tvActionButtonSize.div(2))
        // A null contentDescription makes the icon decorative for accessibility services.
        Icon(
            painter = painterResource(id = R.drawable.ic_replay),
            contentDescription = null,
            modifier = modifier,
            tint = Color.White
        )
    }
}

/*
 * Shows ad playback progress by handing the elapsed and total seconds unchanged to ProgressBar, so
 * any scaling or clamping of the fill happens there.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.ProgressBar

@Composable
fun AdSeekBar(
    progressSecsFloat: Float,
    durationSecsFloat: Float,
){
    ProgressBar(
        progressSecsFloat = progressSecsFloat,
        durationSecsFloat = durationSecsFloat,
    )
}

@Preview(backgroundColor = 0xFF757575, showBackground = true)
@Composable
fun AdSeekBarPreview(){
    OasisTheme() {
        // 30 of 60 seconds previews the bar at half of its duration on a grey background.
        AdSeekBar(
            progressSecsFloat = 30f,
            durationSecsFloat = 60f,
        )
    }
}

package com.velrolia.sdk_presentation_compose.render

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.velrolia.sdk_presentation_compose.AdStateInterface

/**
 * Modular “renderer” for AdState.
 */
interface AdRenderer {
    /** called when the renderer is used for a new [adState] */
    fun prepare(adState: AdStateInterface)

    /** the actual Compose side – draws _inside_ the AdView */
    @Composable
    fun RenderAd(modifier: Modifier)

    /** optional clean-up */
    fun release() {}
}

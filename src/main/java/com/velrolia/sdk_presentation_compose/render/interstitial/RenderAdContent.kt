/*
 * Holds the bitmap states, renderer, modifier and visibility flag the interstitial needs, and
 * draws it inside an animated-visibility block. Because the State values are read during
 * composition, the content recomposes as each bitmap loads.
 */
package com.velrolia.sdk_presentation_compose.render.interstitial

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap

internal class RenderAdContent(
    private val imageBitmap: State<ImageBitmap?>,
    private val renderer: InterstitialCloseButtonAdRenderer,
    private val modifier: Modifier,
    private val closeButtonBitmap: State<ImageBitmap?>,
    private val showInterstitial: MutableState<Boolean>
) {
    @Composable
    fun Content(animatedVisibilityScope: AnimatedVisibilityScope) {
        // Nothing is drawn until the main bitmap exists; a missing close-button bitmap does not
        // block drawing and is passed on as null.
        if (imageBitmap.value != null) {
            // The remembered dismiss lambda is reused across recompositions, and calling it hides
            // the interstitial by setting showInterstitial to false.
            renderer.Interstitial(
                onDismissRequest = remember { { showInterstitial.value = false } },
                modifier = modifier,
                adState = renderer.adState,
                imageBitmap = imageBitmap.value!!,
                closeButtonBitmap = closeButtonBitmap.value
            )
        }
    }
}

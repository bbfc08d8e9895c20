/*
 * Identity mapping on Int, as a singleton that returns its argument unchanged.
 */
package com.velrolia.sdk_presentation_compose.render.interstitial

internal object RenderAdIdentity2 : (Int) -> Int {
    override fun invoke(value: Int): Int = value
}

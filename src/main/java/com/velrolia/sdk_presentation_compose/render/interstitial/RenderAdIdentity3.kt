/*
 * Singleton Int function that hands back exactly the value it is given.
 */
package com.velrolia.sdk_presentation_compose.render.interstitial

internal object RenderAdIdentity3 : (Int) -> Int {
    override fun invoke(value: Int): Int = value
}

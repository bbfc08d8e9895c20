/*
 * Builds the library-backed MixpanelSDK, keeping one context and reusing it for every token it is
 * asked for.
 */
package de.jalrovik.easytracking.mixpanel

import android.content.Context

internal class MixpanelFactoryDefault(private val context: Context) : MixpanelFactory {

    override fun getMixpanel(token: String, debug: Boolean): MixpanelWrapper =
        MixpanelSDK(context, token, debug)
}

/*
 * Abstracts creating a Mixpanel wrapper from a token and a debug flag.
 */
package de.jalrovik.easytracking.mixpanel

internal interface MixpanelFactory {

    fun getMixpanel(token: String, debug: Boolean): MixpanelWrapper
}

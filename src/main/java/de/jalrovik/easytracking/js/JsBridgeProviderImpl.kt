/*
 * Builds a new global-script wrapper on each create call. It reuses the injected JsBridge when one
 * is given and otherwise creates a bridge from the standard config built from "et".
 */
package de.jalrovik.easytracking.js

import android.content.Context

import de.renmezo.oasisjsbridge.JsBridge
import de.renmezo.oasisjsbridge.JsBridgeConfig

internal class JsBridgeProviderImpl(
    private val context: Context,
    private val jsFilename: String,
    private val url: String,
    private val jsBridge: JsBridge?
) : JsBridgeProvider {
    override suspend fun create(): JsBridgeWrapper =
        JsBridgeGlobalWrapper(
            context = context,
            jsFilename = jsFilename,
            url = url,
            jsBridge = jsBridge ?: JsBridge(JsBridgeConfig.standardConfig("et"), context)
        )
}

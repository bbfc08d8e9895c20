/*
 * Loads the TV UI plugin by reflection on TV devices only, and returns null when the device isn't
 * a TV or the plugin class can't be loaded or created. Because the class is looked up by name at
 * runtime, the TV module can be left out of the build.
 */
@file:JvmName("OasisUiPluginKt")

package de.renmezo.oasisplayer.oasisui.servicelocator

import android.content.Context

import timber.log.Timber
import de.renmezo.oasisplayer.utils.Utils

private const val OASIS_TV_UI_PLUGIN_CLASS_NAME = "de.renmezo.oasisplayer.tv.OasisTvUiPlugin"

internal fun loadOasisTvUiPlugin(context: Context): OasisUiPlugin? {
    if (!Utils.isTV(context)) {
        return null
    }

    return try {
        @Suppress("UNCHECKED_CAST")
        val pluginClass = Class.forName(OASIS_TV_UI_PLUGIN_CLASS_NAME) as Class<OasisUiPlugin>
        // newInstance needs a public no-argument constructor, and anything it throws is caught
        // below.
        pluginClass.newInstance()
    } catch (error: Throwable) {
        Timber.d(error, "Could not load Oasis TV UI plugin")
        null
    }
}

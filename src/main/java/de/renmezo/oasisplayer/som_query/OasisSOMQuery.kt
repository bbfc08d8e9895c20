/*
 * Holds one process-wide Configuration of request identifiers and turns it into a flat key/value
 * map. Callers store it on the shared instance through setup and read it back through
 * shared.configuration, which stays null until setup has run.
 */
package de.renmezo.oasisplayer.som_query

import android.content.Context
import de.renmezo.oasisplayer.utils.Utils

/**
 *
 * Class that stores global configuration common to all SOMQuery calls.
 */

class OasisSOMQuery {

    companion object {
        /**
         * Reassigning shared drops any configuration set earlier, because setup writes only to the
         * current instance.
         */
        var shared: OasisSOMQuery = OasisSOMQuery()

        fun setup(configuration: Configuration) {
            shared.configuration = configuration
        }
    }
    var configuration: Configuration? = null

    class Configuration(
        val aaid: String? = null,
        val appId: String = "",
        val appVersion: String = "",
        val consentString: String = "",
        val ppid: String = ""
    ) {
        /**
         * A null aaid becomes "0", and the other fields pass through unchanged, defaulting to
         * empty strings. The os and clientType values are fixed, and device is looked up from the
         * context on each call.
         */
        fun buildMap(context: Context): Map<String, Any> {
            return mapOf(
                "aaid" to (aaid ?: "0"),
                "appId" to appId,
                "appVersion" to appVersion,
                "gdprConsent" to consentString,
                "ppid" to ppid,
                "device" to getDeviceTypeString(context),
                "os" to "android",
                "clientType" to "nativeapp"
            )
        }

        fun getDeviceTypeString(context: Context): String {
            // The when covers all three device types, so it needs no else branch.
            return when (Utils.getDeviceType(context)) {
                Utils.DeviceType.TV -> "ctv"
                Utils.DeviceType.TABLET -> "tablet"
                Utils.DeviceType.PHONE -> "phone"
            }
        }

        private fun Boolean.toMapValue(): String {
            return if (this) "1" else "0"
        }
    }
}

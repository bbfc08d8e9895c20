/*
 * Holds a serializable description of a playable source, where every field is nullable with a null
 * default so absent values still construct. Drm carries two optional DRM containers and resolves
 * the active one, preferring widevine whenever it is set.
 */
package de.renmezo.oasisplayer.player

import de.renmezo.oasisplayer.json.DrmContainerSerializer
import kotlinx.serialization.Serializable

@Serializable
data class JSSource(
        val mimetype: String? = null,
        val url: String? = null,
        val adUrl: String? = null,
        val bitrate: Int? = null,
        val metadata: Metadata? = null,
        val drm: Drm? = null) {

    @Serializable
    data class Drm (
            val widevine: DrmContainer? = null,
            val playready: DrmContainer? = null
    ) {
        // Name of the container in use, widevine preferred over playready
        val containerName: String? = (widevine ?: playready).let {
            // Branches compare by equals, so when widevine is null the selected playready value
            // reaches the playready branch.
            when(it) {
                null -> null
                widevine -> "widevine"
                playready -> "playready"
                else -> null
            }
        }

        /**
         * Uses the same fallback as containerName, so it returns the container that name
         * describes.
         */
        fun getContainer() = (widevine ?: playready)

        @Serializable(with = DrmContainerSerializer::class)
        data class DrmContainer(
                val licenseUrl: String? = null,
                val certificateUrl: String? = null,
                val token: String? = null
        )
    }

    @Serializable
    data class Metadata(
            val vasLifecycleId: String? = null,
            val geoLocation: String? = null,
            val contentDeliveryNetwork: String? = null,
            val contentSourceId: Int? = null
    )
}

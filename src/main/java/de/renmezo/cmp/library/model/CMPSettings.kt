/*
 * Gson model for a settings response whose "data" object holds the controller and settings id
 * strings, each null when missing.
 */
package de.renmezo.cmp.library.model

import com.google.gson.annotations.SerializedName

/**
 * Class for CMP Settings response
 */
internal class CMPSettings {

    @SerializedName("data") var data: SettingsContainer? = null

    internal class SettingsContainer {
        @SerializedName("controllerId") var controllerId: String? = null
        @SerializedName("settingsId") var settingsId: String? = null
    }

}

/*
 * Declares the consent API. Several methods start the consent dialog in different modes and take
 * an OnCMPResultListener. Others read or delete consents, vendors, the controller id, TCF data and
 * the settings id, each looked up with a Context. The companion holds integer result codes and the
 * EXTRA key strings. Step is Serializable, so it can be placed in a Bundle or Intent extra.
 */
package de.renmezo.cmp.library

import android.content.Context

import androidx.fragment.app.FragmentActivity

import de.renmezo.cmp.library.model.CMPVendor
import de.renmezo.cmp.library.model.TCFModel
import de.renmezo.cmp.library.ui.OnCMPResultListener

import java.io.Serializable

interface ConsentManager {

    /**
     * Sealed with only object cases, so a when over Step can be exhaustive without an else branch.
     */
    sealed class Step : Serializable {
        object StepNone : Step()
        object StepSplash : Step()
        object StepConfiguration : Step()
        object StepShowAuto : Step()
    }

    companion object {

        /**
         * The codes cover 100 through 109 with each value distinct, but they are not in numeric
         * order here: 104 sits between 101 and 102.
         */
        const val RESULT_TYPE_USER_ACTION_REQUIRED = 100
        const val RESULT_TYPE_USER_ACTION_NOT_REQUIRED = 101
        const val RESULT_TYPE_CONSENT_OPEN_URL = 104
        const val RESULT_TYPE_CONSENT_SAVED_ALL = 102
        const val RESULT_TYPE_CONSENT_SAVED = 103
        const val RESULT_TYPE_CONSENT_FAILED = 105
        const val RESULT_TYPE_WRONG_URL_PROVIDED = 106
        const val RESULT_TYPE_DIALOG_CANCELED = 107
        const val RESULT_TYPE_CONSENT_STEP_SHOWN = 108
        const val RESULT_TYPE_INIT = 109

        const val EXTRA_URL = "extra_url"
        const val EXTRA_ERROR = "extra_error"
        const val EXTRA_STEP = "extra_step"
    }


    /**
     * Default values declared on interface functions carry over to implementations, and overriding
     * functions may not redeclare them.
     */
    fun startCMPDialog(
            bundleCMPPage: String,
            controllerId: String?,
            activity: FragmentActivity,
            step: Step,
            onCmpResultListener: OnCMPResultListener,
            backdropHidden: Boolean = false,
            withTimeout: Long = 0
    )

    /**
     * Unlike startCMPDialog, this method takes no withTimeout parameter.
     */
    fun startCMPDialogFullscreen(
            bundleCMPPage: String,
            controllerId: String?,
            activity: FragmentActivity,
            step: Step,
            onCmpResultListener: OnCMPResultListener,
            backdropHidden: Boolean = false
    )

    /**
     * Unlike the start methods, this takes no Step and adds alwaysUpdateVendors.
     */
    fun startDialogIfNeeded(
            bundleCMPPage: String,
            controllerId: String?,
            activity: FragmentActivity,
            onCmpResultListener: OnCMPResultListener,
            backdropHidden: Boolean = false,
            alwaysUpdateVendors: Boolean = false,
            withTimeout: Long = 0
    )

    fun deleteConsents(context: Context)

    fun deleteControllerId(context: Context)

    fun getAllConsents(context: Context): Map<String, Boolean>

    fun getConsentStatus(context: Context, vendorId: String): Boolean

    fun getAllVendors(context: Context): List<CMPVendor>

    /**
     * Returns null when no vendor matches, while getVendorStatus returns a plain Boolean.
     */
    fun getVendor(context: Context, id: String): CMPVendor?

    fun getVendorStatus(context: Context, id: String): Boolean

    fun getControllerId(context: Context): String?

    fun getTCFModel(context: Context): TCFModel.InAppTCData?

    fun getSettingsId(context: Context): String?
}

/*
 * Reads and clears consent data kept in the default SharedPreferences under fixed keys, and opens
 * the consent dialog fragment. The keys hold the consent map, the vendor list, the TCF data, and
 * the controller and settings ids. Each reader fetches its key and parses the JSON with Gson on
 * every call, with no caching. Missing, empty or unparsable data falls back to an empty
 * collection, null or the empty string. The three start methods differ only in the step and flags
 * they pass to CMPDialogFragment.newInstance. Each attaches the listener and then shows the
 * fragment on the activity's support fragment manager.
 */
package de.renmezo.cmp.library.functionality

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.renmezo.cmp.library.ConsentManager
import de.renmezo.cmp.library.ConsentManager.Step
import de.renmezo.cmp.library.model.CMPVendor
import de.renmezo.cmp.library.model.TCFModel
import de.renmezo.cmp.library.ui.CMPDialogFragment
import de.renmezo.cmp.library.ui.OnCMPResultListener

/**
 * Implementation of the CMP API
 */
class ConsentManagerImpl : ConsentManager {

    /**
     * Returns false only when the vendor id is stored with a value other than false. For example,
     * with {"a": true}, "a" gives false, while "b" or an empty store gives true.
     */
    override fun getConsentStatus(context: Context, vendorId: String): Boolean {
        val map = getAllConsents(context)
        return if (map.isEmpty()) {
            // no consents have been saved yet, always show rejection
            true
        } else {
            // if the vendor id is not available, it means the cookie should be rejected
            // otherwise, pass the actual value
            map.containsKey(vendorId).not() || map[vendorId] == false
        }
    }

    /**
     * A missing key, an empty string, a JSON null or unparsable text all yield an empty map, so
     * callers never see a parse exception from here.
     */
    override fun getAllConsents(context: Context): Map<String, Boolean> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val storedMapJson = prefs.getString("CMP_CONSENT_MAP", "")
        return if (storedMapJson.isNullOrEmpty()) {
            // no consents have been saved yet, return an empty map
            HashMap<String, Boolean>()
        } else {
            // the consents, as map, are saved encoded as a JSON, need to be unpacked
            val type = object : TypeToken<HashMap<String, Boolean?>?>() {}.type
            runCatching {
                Gson().fromJson<HashMap<String, Boolean>?>(storedMapJson, type) ?: hashMapOf()
            }.getOrElse {
                HashMap()
            }
        }
    }

    /**
     * Always starts the fragment at Step.StepShowAuto and shows it; this method makes no check of
     * its own before showing.
     */
    override fun startDialogIfNeeded(
        bundleCMPPage: String,
        controllerId: String?,
        activity: FragmentActivity,
        onCmpResultListener: OnCMPResultListener,
        backdropHidden: Boolean,
        alwaysUpdateVendors: Boolean,
        withTimeout: Long,
    ) {
        CMPDialogFragment.newInstance(
            Step.StepShowAuto,
            bundleCMPPage,
            controllerId,
            backdropHidden = backdropHidden,
            alwaysUpdateVendors = alwaysUpdateVendors,
            withTimeOut = withTimeout,
        ).apply {
            setOnCMPResultListener(onCmpResultListener)
            // The listener is set before show, so it is attached before the fragment manager runs
            // the fragment. All three start methods use the same tag, the class's toString, for
            // example "class de.renmezo.cmp.library.ui.CMPDialogFragment".
            show(activity.supportFragmentManager, CMPDialogFragment::class.java.toString())
        }
    }

    /**
     * Like startDialogIfNeeded, but the caller picks the step and alwaysUpdateVendors is not
     * passed.
     */
    override fun startCMPDialog(
        bundleCMPPage: String,
        controllerId: String?,
        activity: FragmentActivity,
        step: Step,
        onCmpResultListener: OnCMPResultListener,
        backdropHidden: Boolean,
        withTimeout: Long,
    ) {
        CMPDialogFragment.newInstance(
            step,
            bundleCMPPage,
            controllerId,
            backdropHidden = backdropHidden,
            withTimeOut = withTimeout,
        ).apply {
            setOnCMPResultListener(onCmpResultListener)
            show(activity.supportFragmentManager, CMPDialogFragment::class.java.toString())
        }
    }

    override fun startCMPDialogFullscreen(
        bundleCMPPage: String,
        controllerId: String?,
        activity: FragmentActivity,
        step: Step,
        onCmpResultListener: OnCMPResultListener,
        backdropHidden: Boolean,
    ) {
        // The arguments after controllerId are positional here: the literal true fills the fourth
        // parameter and backdropHidden the fifth, and no timeout is passed.
        CMPDialogFragment.newInstance(
            step,
            bundleCMPPage,
            controllerId,
            true,
            backdropHidden,
        ).apply {
            setOnCMPResultListener(onCmpResultListener)
            show(activity.supportFragmentManager, CMPDialogFragment::class.java.toString())
        }
    }

    /**
     * Writes an empty string instead of removing the key. getAllConsents reads that as no
     * consents, so getConsentStatus then returns true for every id.
     */
    override fun deleteConsents(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString("CMP_CONSENT_MAP", "")
            .apply()
    }

    /**
     * Uses the same fallbacks as getAllConsents: missing, empty, null or malformed JSON gives an
     * empty list.
     */
    override fun getAllVendors(context: Context): List<CMPVendor> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val vendorsJson = prefs.getString("CMP_VENDORS_LIST", "")
        return if (vendorsJson.isNullOrEmpty()) {
            arrayListOf()
        } else {
            // the vendors, as list, are saved encoded as a JSON, need to be unpacked
            val type = object : TypeToken<List<CMPVendor?>?>() {}.type
            runCatching {
                Gson().fromJson<List<CMPVendor>?>(vendorsJson, type) ?: arrayListOf()
            }.getOrElse {
                arrayListOf()
            }
        }
    }

    /**
     * An unknown id gives false. A known vendor with no consent object gives false; otherwise its
     * stored status is returned.
     */
    override fun getVendorStatus(context: Context, id: String): Boolean {
        // If ids are duplicated, the first stored vendor wins.
        val vendor = getAllVendors(context).firstOrNull { it.id == id } ?: return false
        return vendor.consent?.status ?: false
    }

    override fun getVendor(context: Context, id: String): CMPVendor? {
        return getAllVendors(context).firstOrNull { it.id == id }
    }

    /**
     * Returns null when the key is missing or empty, when the JSON is the literal null, or when
     * parsing throws.
     */
    override fun getTCFModel(context: Context): TCFModel.InAppTCData? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val jsonTCFModel = prefs.getString("TCFModel", "")
        return if (jsonTCFModel.isNullOrEmpty()) {
            null
        } else {
            // the TCF model is saved encoded as a JSON, needs to be unpacked
            val type = object : TypeToken<TCFModel.InAppTCData?>() {}.type
            runCatching {
                Gson().fromJson<TCFModel.InAppTCData>(jsonTCFModel, type)
            }.getOrNull()
        }
    }

    /**
     * An absent key gives the empty string rather than null, which is the same value
     * deleteControllerId leaves behind.
     */
    override fun getControllerId(context: Context): String? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getString("PREF_CONTROLLER_ID", "")
    }

    override fun deleteControllerId(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString("PREF_CONTROLLER_ID", "")
            .apply()
    }

    /**
     * As with getControllerId, an absent key yields the empty string.
     */
    override fun getSettingsId(context: Context): String? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getString("PREF_SETTINGS_ID", "")
    }
}

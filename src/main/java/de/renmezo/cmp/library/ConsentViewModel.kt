/*
 * Holds consents and vendors parsed from JSON payloads with Gson and writes them to the default
 * SharedPreferences on save or confirm. setConsents and setVendors must run before the save
 * methods, because those write whatever the lists hold, possibly nothing. Confirming sets every
 * status to true, while saving keeps the parsed statuses. The parse methods return values without
 * storing them, and dismissDialog signals observers through dismissedEvent.
 */
package de.renmezo.cmp.library

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.preference.PreferenceManager

import com.google.gson.Gson

import de.renmezo.cmp.library.model.CMPConsent
import de.renmezo.cmp.library.model.CMPConsentControllerIdResponse
import de.renmezo.cmp.library.model.CMPConsentResponse
import de.renmezo.cmp.library.model.CMPConsentUrlResponse
import de.renmezo.cmp.library.model.CMPSettings
import de.renmezo.cmp.library.model.CMPVendor
import de.renmezo.cmp.library.model.CMPVendorResponse

internal class ConsentViewModel : ViewModel() {

    private val consents = arrayListOf<CMPConsent>()
    private val vendors = arrayListOf<CMPVendor>()

    val dismissedEvent = MutableLiveData<Boolean>()

    fun setConsents(payload: String) {
        // A payload without a container or data leaves the previous list untouched instead of
        // clearing it.
        val consentContainers = Gson().fromJson(payload, CMPConsentResponse::class.java)
        consentContainers.consentContainer?.let {
            it.data?.let {
                consents.clear()
                consents.addAll(it)
            }
        }
    }

    fun setVendors(payload: String) {
        val vendorsContainer = Gson().fromJson(payload, CMPVendorResponse::class.java)
        vendorsContainer.vendorsContainer?.let {
            it.data?.let {
                vendors.clear()
                vendors.addAll(it)
            }
        }
    }

    fun parseUrl(payload: String): String {
        val consentUrlContainer = Gson().fromJson(payload, CMPConsentUrlResponse::class.java)
        consentUrlContainer.consentContainer?.let {
            // A missing container and a missing url both yield an empty string, so callers cannot
            // tell absent from empty.
            return it.url ?: ""
        }
        return ""
    }

    fun parseControllerId(payload: String): String {
        val updatedControllerId = Gson().fromJson(payload, CMPConsentControllerIdResponse::class.java)
        val controllerIdContainer = updatedControllerId.data
        controllerIdContainer?.received?.let {
            return it
        }
        return ""
    }

    fun parseSettings(payload: String): CMPSettings {
        return Gson().fromJson(payload, CMPSettings::class.java)
    }

    private fun saveConsent(context: Context, consentMap: HashMap<String, Boolean>) {
        // A serialization failure stores an empty string instead of throwing.
        val storedMap = try {
            Gson().toJson(consentMap) ?: ""
        } catch (t: Throwable) {
            ""
        }

        // apply writes to disk asynchronously, unlike the commit used for vendors.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Constants.CMP_CONSENT_MAP, storedMap)
                .apply()
    }

    private fun saveVendorsToDevice(context: Context) {
        val storedVendors = try {
            Gson().toJson(vendors) ?: ""
        } catch (t: Throwable) {
            ""
        }

        // commit writes synchronously and returns only after the write.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Constants.CMP_VENDORS_LIST, storedVendors)
                .commit()
    }

    fun saveConsents(context: Context) {
        saveConsent(context, getConsentMapOnSave(confirmAll = false))
    }

    fun confirmConsents(context: Context) {
        saveConsent(context, getConsentMapOnSave(confirmAll = true))
    }

    fun saveVendors(context: Context) {
        saveVendorsToDevice(context)
    }

    fun confirmVendors(context: Context) {
        vendors.forEach {
            // Vendors without a consent object are left as they are.
            it.consent?.status = true // confirmation
        }
        saveVendorsToDevice(context)
    }

    private fun getConsentMapOnSave(confirmAll: Boolean): HashMap<String, Boolean> {
        val storageMap = hashMapOf<String, Boolean>()
        consents.forEach {
            // Entries with a null or empty consentId are skipped, and for duplicate ids the last
            // entry wins. For example, ids a, "", a with statuses true, true, false give {a=false}
            // when saving and {a=true} when confirming.
            if (it.consentId?.length ?: 0 > 0) {
                storageMap[it.consentId!!] = if (confirmAll) {
                    true // confirmation
                } else {
                    (it.consentStatus?.value ?: false)
                }
            }
        }
        return storageMap
    }


    fun dismissDialog() {
        // postValue delivers on the main thread, so this can be called from any thread. Several
        // posts made before delivery collapse into the last one.
        dismissedEvent.postValue(true)
    }
}

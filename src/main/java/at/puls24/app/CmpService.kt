/*
 * Connects a consent dialog library to Flutter over a method channel. initialize stores the
 * activity that the dialogs and vendor lookups need, and setupChannelHandler routes channel calls,
 * answering tracking-permission queries with fixed values. Dialog results pass through a listener
 * that serializes the consent string and vendors as CmpData JSON, toggles EasyTrackerService and
 * replies to the pending call once.
 */
package at.puls24.app

import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson

import de.renmezo.cmp.library.ConsentLibrary
import de.renmezo.cmp.library.ConsentManager
import de.renmezo.cmp.library.model.CMPVendor
import de.renmezo.cmp.library.ui.OnCMPResultListener

import io.flutter.plugin.common.MethodChannel

/**
 * The CmpService forwards cmp settings to flutter
 */
object CmpService {

    /**
     * Stays null until initialize runs; while it is null, the two dialog calls start nothing and
     * getTcString throws.
     */
    private var activity: FragmentActivity? = null
    var adId: String? = null

    fun setupChannelHandler(channel: MethodChannel) {
        channel.setMethodCallHandler { call, result ->
            Log.i("cmp", "${call.method} called")
            // The three ID calls get a fixed answer of null, and requiresATT gets a fixed false.
            when (call.method) {
                "getIDFA" -> result.success(null)
                "getIDFV" -> result.success(null)
                "requestIDFA" -> result.success(null)
                "requiresATT" -> result.success(false)
                "showCmpOverlayIfNeeded" ->
                    activity?.let { activity ->
                        consentManager.startDialogIfNeeded(
                            "puls24",
                            null,
                            activity,
                            getOnCmpResultListener(result, true),
                            true
                        )
                    }
                "showCmpSettings" ->
                    activity?.let { activity ->
                        consentManager.startCMPDialog(
                            "puls24",
                            null,
                            activity,
                            ConsentManager.Step.StepConfiguration,
                            getOnCmpResultListener(result, false),
                            true
                        )
                    }
                else -> {
                    result.notImplemented()
                }
            }
        }
    }


    fun initialize(activity: FragmentActivity) {
        this.activity = activity
    }


    /**
     * Obtained once, when the object is first used, and shared by every call.
     */
    private var consentManager = ConsentLibrary.provideConsentManager()

    fun getTcString(): String? {
        // Throws if initialize has not run, and returns null when no TCF model exists.
        val tcfModel = consentManager.getTCFModel(activity!!.applicationContext)
        return tcfModel?.tcString
    }

    fun getAllVendorAsList(): List<CMPVendor> {
        // Before initialize, this returns an empty list instead of throwing.
        if (activity != null) {
            return consentManager.getAllVendors(activity!!.applicationContext)
        }
        return emptyList()
    }


    fun updateEtVendors(vendorsList: List<CMPVendor>) {
        // An empty list is also the fallback when the vendor lookup fails in the listener.
        if (vendorsList.size != 0) {
            Log.i("CMP", "Easytracker: update vendorlist" + vendorsList)
            EasyTrackerService.enable()
        } else {
            EasyTrackerService.disable()
        }
    }

    /**
     * ifNeeded is true only for showCmpOverlayIfNeeded, and it decides whether a no-action-needed
     * result answers the call.
     */
    fun getOnCmpResultListener(resultHandler: MethodChannel.Result, ifNeeded: Boolean): OnCMPResultListener {
        return object : OnCMPResultListener {
            /**
             * A MethodChannel result may be answered only once, so callbacks that arrive after a
             * reply are ignored.
             */
            var triggered = false

            override fun onResult(result: Int, data: Intent?) {
                if (triggered) {
                    Log.i("cmp-integration", "Ignoring event after response")
                    return
                }

                Log.e("cmp-integration", result.toString())

                var vendorList = emptyList<CMPVendor>()

                // Any failure yields "{}"; vendorList keeps the vendors only if getAllVendors
                // returned before the throw, and otherwise stays empty.
                val responseStr = try {
                    vendorList = consentManager.getAllVendors(activity!!.applicationContext)
                    Gson().toJson(
                        CmpData(consentManager.getTCFModel(activity!!.applicationContext)?.tcString ?: "", vendorList)
                    )
                } catch (e: Exception) {
                    System.err.println(e)
                    "{}"
                }

                // CMP dialog result codes
                when (result) {
                    // Failure, cancel and URL results leave EasyTracker unchanged.
                    ConsentManager.RESULT_TYPE_USER_ACTION_NOT_REQUIRED,
                    ConsentManager.RESULT_TYPE_CONSENT_SAVED_ALL,
                    ConsentManager.RESULT_TYPE_CONSENT_SAVED -> {
                        updateEtVendors(vendorList)
                    }
                }

                when (result) {
                    ConsentManager.RESULT_TYPE_USER_ACTION_NOT_REQUIRED -> {
                        // From the settings dialog this result sends no reply, which leaves the
                        // call open for a later result.
                        if (ifNeeded) {
                            triggered = true
                            resultHandler.success(responseStr)
                        }
                    }
                    ConsentManager.RESULT_TYPE_CONSENT_SAVED_ALL -> {
                        triggered = true
                        resultHandler.success(responseStr)

                    }
                    ConsentManager.RESULT_TYPE_CONSENT_SAVED -> {
                        triggered = true
                        resultHandler.success(responseStr)
                    }
                    // Failure and cancel reply through success rather than error, with the same
                    // JSON shape as a saved consent.
                    ConsentManager.RESULT_TYPE_CONSENT_FAILED -> {

                        triggered = true
                        resultHandler.success(responseStr)
                    }
                    ConsentManager.RESULT_TYPE_DIALOG_CANCELED -> {
                        triggered = true
                        resultHandler.success(responseStr)
                    }
                    // Opens the privacy URL without setting triggered, so the dialog's later
                    // result can still answer the call.
                    ConsentManager.RESULT_TYPE_CONSENT_OPEN_URL -> {
                        val privacyIntent =
                            Intent(Intent.ACTION_VIEW, Uri.parse(data?.getStringExtra(ConsentManager.EXTRA_URL)))
                        activity?.startActivity(privacyIntent)
                    }
                }
            }
        }
    }
}

/*
 * Shows a consent page in a WebView inside a dialog and turns the page's messages into result
 * codes for a listener the caller registers. The arguments built by newInstance are read in
 * onCreate. onCreateView then gets the views, configures the WebView with the "NativeWebView"
 * bridge, and loads an HTML shell filled in with the bundle, the element type and the controller
 * id. The page calls postMessage with JSON, and CMPCallback turns each topic into view-model
 * calls, SharedPreferences writes and listener results. Most closing paths go through
 * viewModel.dismissDialog, whose event the view observes, and an optional timeout fails the flow
 * unless the page's Init topic arrives first.
 */
package de.renmezo.cmp.library.ui

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager

import com.google.gson.Gson

import de.renmezo.cmp.library.ConsentManager
import de.renmezo.cmp.library.ConsentManager.Step
import de.renmezo.cmp.library.ConsentViewModel
import de.renmezo.cmp.library.model.CommonModel
import de.renmezo.cmp.library.model.NonTCFModel
import de.renmezo.cmp.library.model.TCFModel

import org.json.JSONException

/**
 * Results are delivered only to the listener set through setOnCMPResultListener; any result
 * produced while it is still null is dropped.
 */
internal class CMPDialogFragment : DialogFragment() {

    private lateinit var webView: WebView
    private lateinit var cmpResult: TextView
    private lateinit var rootView: View
    private val TAG = "CMPDialogFragment"
    private var listener: OnCMPResultListener? = null
    /**
     * The handler and task exist only when withTimeOut is above zero. The Init topic cancels the
     * task, and so does onDestroyView.
     */
    private var timeoutHandler: Handler? = null
    private var timeoutTask: Runnable? = null
    /**
     * The expanded flags change only through the TooltipOpen and TooltipClose topics.
     */
    private var forTablet = false
    private var len = 0F
    private var expanded = false
    private var tooltipExpanded = false
    /**
     * Decides whether the root view starts hidden and which showStep or showBanner call follows
     * Init.
     */
    private var step: Step = Step.StepNone
    private var backdropHidden = false
    private var alwaysUpdateVendors = false
    private var withTimeOut: Long = 0L
    /**
     * The script bundle name put into the HTML template. When it is empty no page can be built, so
     * onCreateView reports a wrong URL.
     */
    private var bundle: String = ""
    /**
     * Controller id passed as an argument. When it is not empty it overrides the one stored under
     * PREF_CONTROLLER_ID.
     */
    private var controllerId: String? = null
    private lateinit var preferences: SharedPreferences
    /**
     * Set in loadUrl when the argument id differs from the stored one. Like alwaysUpdateVendors,
     * it makes UserActionNotRequired save consents and vendors.
     */
    private var isNewControllerId: Boolean = false
    private var preferencesListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    private var isFullscreen = false
    private lateinit var viewModel: ConsentViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Integer division happens before the conversion, so for example 500 dpi / 6 gives 83 and
        // then 83.0f.
        len = (resources.displayMetrics.densityDpi / 6).toFloat()
        // The step must be in the arguments. Casting a missing value to the non-null Step throws,
        // so the fragment has to be created through newInstance.
        step = arguments?.getSerializable("CMP_STEP") as Step
        backdropHidden = arguments?.getBoolean(ARG_BACKDROP_HIDDEN) ?: false
        // A hidden backdrop uses the translucent fullscreen theme; otherwise the plain platform
        // theme is used.
        if (backdropHidden) {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        } else {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme)
        }
        alwaysUpdateVendors = arguments?.getBoolean(ARG_ALWAYS_UPDATE_VENDORS) ?: false
        // A value of 0, which is also the default, means that no timeout is scheduled in
        // onViewCreated.
        withTimeOut = arguments?.getLong(ARG_TIMEOUT) ?: 0L
        bundle = arguments?.getString("CMP_URL_FOR_LOAD") ?: ""
        controllerId = arguments?.getString(ARG_CONTROLLER_ID)
        isFullscreen = arguments?.getBoolean(ARG_FULLSCREEN) ?: false
        preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        // Registered here and unregistered in onDestroy, so the listener lives as long as the
        // fragment.
        registerPreferencesListener()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val created = super.onCreateDialog(savedInstanceState)
        // Requested on the new dialog because a window feature must be set before the dialog gets
        // its content view.
        created.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return created
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(de.renmezo.cmp.library.R.layout.dialog_webview, container)
        // Without a bundle the result is reported and the dialog closes at once. This happens
        // before the view model, the WebView and the page are set up, and the inflated view is
        // still returned.
        if (bundle.isEmpty()) {
            listener?.onResult(ConsentManager.RESULT_TYPE_WRONG_URL_PROVIDED)
            dismissAllowingStateLoss()
            return view
        }
        // Scoped to this fragment, so the dismiss event and the consent data belong to this dialog
        // instance.
        viewModel = ViewModelProvider(this).get(ConsentViewModel::class.java)
        // Other dismissals go through the view model's event and are observed with the view
        // lifecycle. State loss is allowed because web callbacks and the timeout can fire after
        // the state has been saved.
        viewModel.dismissedEvent.observe(viewLifecycleOwner, {
            if (it == true) {
                dismissAllowingStateLoss()
            }
        })
        // The order is required: initViews assigns webView, initWebView configures it, and loadUrl
        // posts work to it.
        initViews(view)
        initWebView()
        loadUrl()
        return view
    }

    override fun onStart() {
        super.onStart()
        // The dim flag is set but dimAmount is 0, so nothing behind the dialog gets darker.
        if (backdropHidden) {
            val window = dialog!!.window!!
            val params = window.attributes
            params.dimAmount = 0.0f
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            window.attributes = params
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A transparent window background, together with the WebView's own transparent background,
        // leaves only what the page draws visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (isFullscreen) {
            dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT)
        }
        // Example: withTimeOut 5000 with no Init topic within 5 s closes the dialog and reports
        // RESULT_TYPE_CONSENT_FAILED with the error "Timeout".
        if (withTimeOut > 0L) {
            timeoutHandler = Handler(Looper.getMainLooper())
            timeoutTask = Runnable {
                dismissLocal()
                val intent = Intent().apply { putExtra(ConsentManager.EXTRA_ERROR, "Timeout") }
                listener?.onResult(ConsentManager.RESULT_TYPE_CONSENT_FAILED, intent)
            }
            timeoutHandler?.postDelayed(timeoutTask!!, withTimeOut)
        }
    }

    private fun dismissLocal() {
        viewModel.dismissDialog()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume and makes the window fill the screen whatever isFullscreen holds.
        dialog?.let {
            it.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Canceling, for example with the back key, reports the canceled code and skips the view
        // model's dismiss path.
        listener?.onResult(ConsentManager.RESULT_TYPE_DIALOG_CANCELED)
    }

    override fun onDestroyView() {
        // Removes a pending timeout so it cannot run after the view and its observer are gone.
        timeoutTask?.let { timeoutHandler?.removeCallbacks(it) }
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Pairs with registerPreferencesListener in onCreate.
        preferences.unregisterOnSharedPreferenceChangeListener(preferencesListener)
        super.onDestroy()
    }

    private fun initWebView() {
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            // This overload runs only from API 23. It is reported for any failed request of the
            // page, and each one closes the dialog with the error's text.
            @RequiresApi(api = Build.VERSION_CODES.M)
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                Log.d(TAG, "onReceivedError--$error")
                dismissLocal()
                val intent = Intent().apply { putExtra(ConsentManager.EXTRA_ERROR, error.toString()) }
                listener?.onResult(ConsentManager.RESULT_TYPE_CONSENT_FAILED, intent)
            }

            // The consent page stays the only page in this bridge-enabled view: a link the user
            // follows from it goes to the caller with code 104, as the OpenLink topic's links do.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return true
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Subframe navigations load normally. A main-frame navigation is always blocked
                // and is reported only when a user gesture started it. Example: tapping a link
                // gives RESULT_TYPE_CONSENT_OPEN_URL with EXTRA_URL, while a scripted redirect is
                // dropped silently.
                if (request?.isForMainFrame != true) return false
                if (request.hasGesture()) listener?.onResult(ConsentManager.RESULT_TYPE_CONSENT_OPEN_URL, Intent().apply { putExtra(ConsentManager.EXTRA_URL, request.url.toString()) })
                return true
            }
        }
        // Third-party cookies are accepted for this WebView only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        // JavaScript and DOM storage are needed because the page is built by the loaded script and
        // talks back through the bridge.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.setSupportMultipleWindows(true)
        webView.settings.setAppCacheEnabled(false)
        // With caching off, every load fetches the page's resources again.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // The page reaches CMPCallback.postMessage through window.NativeWebView.
        webView.addJavascriptInterface(CMPCallback(), "NativeWebView")
        @Suppress("DEPRECATION")
        webView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                Log.d(
                    TAG,
                    consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId()
                )
                // An ERROR-level console message closes the dialog and reports failure. Messages
                // containing the checked text, which the WebView prints when a bridge method
                // throws, are only logged.
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    @Suppress("KotlinConstantConditions")
                    if (!consoleMessage.message().contains("Java exception was raised during method invocation")) {
                        dismissLocal()
                        val intent = Intent().apply {
                            putExtra(ConsentManager.EXTRA_ERROR, consoleMessage.message())
                        }
                        listener?.onResult(ConsentManager.RESULT_TYPE_CONSENT_FAILED, intent)
                    }
                }
                return super.onConsoleMessage(consoleMessage)
            }
        }
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    private fun loadUrl() {
        // Posting defers building and loading the page until the WebView's queue runs it, after
        // onCreateView has returned.
        webView.post {
            // Fullscreen renders the cmp-dialog element; otherwise cmp-banner is used.
            val cmpType = if (isFullscreen) "dialog" else "banner"
            // The two templates differ only in the hiddenBackdrop attribute.
            val html_template = if (backdropHidden) {
                """<!doctype html><html><head><meta charset="utf-8"/><meta name="viewport" content="width=device-width,initial-scale=1"/></head><body><cmp-{cmp_type} controllerId="{controllerId}" hiddenBackdrop="true"></cmp-banner><script src="https://cdn.cmp.example/cmp/cmp-{bundle}-app.js"></script></body></html>"""
            } else {
                """<!doctype html><html><head><meta charset="utf-8"/><meta name="viewport" content="width=device-width,initial-scale=1"/></head><body><cmp-{cmp_type} controllerId="{controllerId}"></cmp-banner><script src="https://cdn.cmp.example/cmp/cmp-{bundle}-app.js"></script></body></html>"""
            }
            // The bundle and the type are filled in first. The controller id is filled in last,
            // after it has been resolved. Example: bundle "abc" and no fullscreen give a
            // cmp-banner element and the script cmp-abc-app.js.
            val withBundle = html_template.replace("{bundle}", bundle)
                .replace("{cmp_type}", cmpType)
            // The argument id wins over the stored one. Example: stored "A" and argument "B" give
            // "B" and isNewControllerId true. A null argument gives "A" and leaves the flag false.
            var savedControllerId = preferences.getString("PREF_CONTROLLER_ID", "")
            if (!controllerId.isNullOrEmpty()) {
                isNewControllerId = savedControllerId != controllerId
                savedControllerId = controllerId
            }
            // Storage is wiped only when neither source yields an id.
            if (savedControllerId.isNullOrEmpty()) {
                // No controllerId was sent via API or stored in preferences:
                // clean web storage and cookies.
                clearLocalStorage()
            }
            val encodedHtml =
                withBundle.replace("{controllerId}", savedControllerId ?: "")
            // The base URL gives the inline HTML a web origin, so the storage and cookies its
            // script writes are kept under that origin.
            webView.loadDataWithBaseURL("https://cdn.cmp.example/", encodedHtml, "text/html", "UTF-8", null)
        }
    }

    private fun initViews(view: View) {
        rootView = view.findViewById(de.renmezo.cmp.library.R.id.parent)
        // For StepShowAuto the page loads unseen. It becomes visible only on UserActionRequired,
        // so otherwise the dialog may close without ever showing.
        rootView.visibility = if (step == Step.StepShowAuto) View.INVISIBLE else View.VISIBLE
        webView = view.findViewById(de.renmezo.cmp.library.R.id.webView)
        cmpResult = view.findViewById(de.renmezo.cmp.library.R.id.cmpResult)
    }

    private fun clearLocalStorage() {
        // WebStorage and CookieManager are process-wide, so this clears data for every WebView in
        // the app, not only this page.
        WebStorage.getInstance().deleteAllData()
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    private fun registerPreferencesListener() {
        // The listener is kept in a field because SharedPreferences holds registered listeners
        // only weakly, and the same instance is needed to unregister it.
        preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        preferencesListener =
            SharedPreferences.OnSharedPreferenceChangeListener { _, key: String ->
                if (key.startsWith("IABTCF_")) {
                    Log.d(
                        TAG,
                        "SharedPreferences got update for key: $key with value: ${preferences.all[key]}"
                    )
                }
            }
        preferences.registerOnSharedPreferenceChangeListener(preferencesListener)
    }

    /**
     * Null data writes nothing. Missing numbers are stored as -1, missing strings as "", and
     * booleans as 1 or 0. The numeric keys are Ints, as the IAB TCF keys are read.
     */
    private fun putTcDataIntoPreferences(inAppTCData: TCFModel.InAppTCData?) {
        if (inAppTCData == null) {
            Log.d(TAG, "inAppTCData is null. Returning")
            return
        }
        // Every TCF key goes into one editor and one apply. Example: a null cmpId is stored as -1,
        // and a null or false gdprApplies is stored as 0.
        preferences.edit()
            .putInt(TCFModel.IABTCFKeys.CmpSdkId.key, (inAppTCData.cmpId ?: -1).toInt())
            .putInt(TCFModel.IABTCFKeys.CmpSdkVersion.key, (inAppTCData.cmpVersion ?: -1).toInt())
            .putInt(TCFModel.IABTCFKeys.PolicyVersion.key, (inAppTCData.tcfPolicyVersion ?: -1).toInt())
            .putInt(TCFModel.IABTCFKeys.GDPRApplies.key, if (inAppTCData.gdprApplies == true) 1 else 0)
            .putString(TCFModel.IABTCFKeys.PublisherCC.key, inAppTCData.publisherCC ?: "")
            .putInt(
                TCFModel.IABTCFKeys.PurposeOneTreatment.key,
                if (inAppTCData.purposeOneTreatment == true) 1 else 0
            )
            .putInt(
                TCFModel.IABTCFKeys.UseNonStandardStacks.key,
                if (inAppTCData.useNonStandardStacks == true) 1 else 0
            )
            .putString(
                TCFModel.IABTCFKeys.TCString.key,
                inAppTCData.tcString ?: ""
            )
            .putString(
                TCFModel.IABTCFKeys.VendorConsents.key,
                inAppTCData.vendorConsents ?: ""
            )
            .putString(
                TCFModel.IABTCFKeys.VendorLegitimateInterests.key,
                inAppTCData.vendorLegitimateInterests ?: ""
            )
            .putString(
                TCFModel.IABTCFKeys.PurposeConsents.key,
                inAppTCData.purposeConsents ?: ""
            )
            .putString(
                TCFModel.IABTCFKeys.PurposeLegitimateInterests.key,
                inAppTCData.purposeLegitimateInterests ?: ""
            )
            .putString(
                TCFModel.IABTCFKeys.SpecialFeaturesOptIns.key,
                inAppTCData.specialFeatureOptins ?: ""
            )
            .putString(
                TCFModel.IABTCFKeys.PublisherConsent.key,
                inAppTCData.publisherConsent ?: ""
            )
            .putString(
                TCFModel.IABTCFKeys.PublisherLegitimateInterests.key,
                inAppTCData.publisherLegitimateInterests ?: ""
            )
            .putString(
                TCFModel.IABTCFKeys.PublisherCustomPurposesConsents.key,
                inAppTCData.publisherCustomPurposesConsents ?: ""
            )
            .putString(
                TCFModel.IABTCFKeys.PublisherCustomPurposesLegitimateInterests.key,
                inAppTCData.publisherCustomPurposesLegitimateInterests ?: ""
            )
            .apply()
        // The whole model is also stored as JSON under "TCFModel", in a second, separate apply.
        val tcf = Gson().toJson(inAppTCData)
        preferences.edit().putString("TCFModel", tcf).apply()
    }

    /**
     * The WebView calls bridge methods on a background thread. That is why the UI work below is
     * moved to the main thread with runOnUiThread or a main-looper Handler.
     */
    inner class CMPCallback {
        @JavascriptInterface
        @Throws(JSONException::class)
        fun postMessage(json: String?) {
            // A topic not listed in the when falls to the empty else branch and is ignored.
            val topic = NonTCFModel.parseTopic(json)
            Log.d(TAG, "chromium Native postMessage : $json")
            handleCmpCallback(json, topic)
        }

        private fun handleCmpCallback(json: String?, topic: CommonModel.Topic?) {
            when (topic) {
                CommonModel.Topic.Init -> {
                    // Init stops the timeout first, so a page that starts in time is never failed
                    // by it.
                    if (timeoutTask != null) {
                        timeoutHandler?.removeCallbacks(timeoutTask!!)
                    }
                    Log.d(TAG, "CMPTopic.Init")
                    val initEvent = NonTCFModel.parseInitEventData(json)
                    Log.d(TAG, "initEvent : $initEvent")

                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        listener?.onResult(ConsentManager.RESULT_TYPE_INIT)
                        // A fullscreen dialog calls showStep, a banner calls showBanner. Only the
                        // configuration and splash steps get a call; other steps only report init.
                        if (isFullscreen) {
                            if (step == Step.StepConfiguration) {
                                webView.evaluateJavascript(
                                    "javascript:(window.cmp.showStep({ 'step': 'configuration' }))",
                                    null
                                )
                            } else if (step == Step.StepSplash) {
                                webView.evaluateJavascript(
                                    "javascript:(window.cmp.showStep({ 'step': 'splash' }))",
                                    null
                                )
                            }
                        } else {
                            // show banner
                            if (step == Step.StepConfiguration) {
                                webView.evaluateJavascript(
                                    "javascript:(window.cmp.showBanner({ 'step': 'configuration' }))",
                                    null
                                )
                            } else if (step == Step.StepSplash) {
                                webView.evaluateJavascript(
                                    "javascript:(window.cmp.showBanner({ 'step': 'splash' }))",
                                    null
                                )
                            }
                        }

                    }
                }

                CommonModel.Topic.UserActionNotRequired -> {
                    println()
                    Log.d(TAG, "CMPTopic.UserActionNotRequired")
                    activity?.runOnUiThread {
                        // For StepNone and StepShowAuto the user never sees the page, so the
                        // dialog closes. Consents and vendors are saved only when
                        // alwaysUpdateVendors or a changed controller id asks for it. Other steps
                        // keep the dialog open, and the listener is called in every case.
                        if (step == Step.StepNone || step == Step.StepShowAuto) {
                            // update vendors when the user does not see the cmp dialog
                            if (alwaysUpdateVendors || isNewControllerId) {
                                context?.let {
                                    viewModel.saveConsents(it)
                                    viewModel.saveVendors(it)
                                }
                            }
                            dismissLocal()
                        }
                        listener?.onResult(ConsentManager.RESULT_TYPE_USER_ACTION_NOT_REQUIRED)
                    }
                }

                CommonModel.Topic.UserActionRequired -> {
                    Log.d(TAG, "CMPTopic.UserActionRequired")
                    activity?.runOnUiThread {
                        if (step == Step.StepShowAuto) {
                            rootView.visibility = View.VISIBLE
                        }
                        listener?.onResult(ConsentManager.RESULT_TYPE_USER_ACTION_REQUIRED)
                    }
                }

                // Confirmed and Saved differ only in the confirm or save calls, the status text
                // and the result code. Both store the data before closing and call the listener
                // last.
                CommonModel.Topic.Confirmed -> {
                    Log.d(TAG, "CMPTopic.Confirmed")
                    activity?.runOnUiThread {
                        cmpResult.text = getString(de.renmezo.cmp.library.R.string.status_consent_confirmed)
                        viewModel.confirmConsents(activity!!)
                        viewModel.confirmVendors(activity!!)
                        dismissLocal()
                        listener?.onResult(ConsentManager.RESULT_TYPE_CONSENT_SAVED_ALL)

                    }
                }

                CommonModel.Topic.Saved -> {
                    Log.d(TAG, "CMPTopic.Saved")
                    activity?.runOnUiThread {
                        cmpResult.text = getString(de.renmezo.cmp.library.R.string.status_consent_save)
                        viewModel.saveConsents(activity!!)
                        viewModel.saveVendors(activity!!)
                        dismissLocal()
                        listener?.onResult(ConsentManager.RESULT_TYPE_CONSENT_SAVED)
                    }
                }

                // These topics pass the raw JSON to the view model and neither close the dialog
                // nor call the listener.
                CommonModel.Topic.Consents -> {
                    Log.d(TAG, "CMPTopic.Consents")
                    if (json == null) return
                    viewModel.setConsents(json)
                }

                CommonModel.Topic.Vendors -> {
                    Log.d(TAG, "CMPTopic.Vendors")
                    if (json == null) return
                    viewModel.setVendors(json)
                }

                CommonModel.Topic.InAppTCData -> {
                    Log.d(TAG, "CMPTopic.InAppTCData")
                    // When parsing yields no data, putTcDataIntoPreferences logs and writes
                    // nothing.
                    val inAppTCDataModel = TCFModel.parseInAppTCData(json)
                    val inAppTCData = inAppTCDataModel?.inAppTCData
                    Log.d(TAG, "inAppTCData : $inAppTCData")
                    putTcDataIntoPreferences(inAppTCData)
                }

                // This runs on the bridge thread, so the listener gets this result off the main
                // thread. The same holds for Failed and Step.
                CommonModel.Topic.OpenLink -> {
                    Log.d(TAG, "CMPTopic.OpenLink")
                    if (json == null) return
                    val url = viewModel.parseUrl(json)
                    val intent = Intent().apply {
                        putExtra(ConsentManager.EXTRA_URL, url)
                    }
                    listener?.onResult(ConsentManager.RESULT_TYPE_CONSENT_OPEN_URL, intent)
                }

                CommonModel.Topic.Failed -> {
                    Log.d(TAG, "CMPTopic.Failed")
                    // Failure reported by the page carries no EXTRA_ERROR, unlike the timeout,
                    // load and console paths.
                    dismissLocal()
                    listener?.onResult(ConsentManager.RESULT_TYPE_CONSENT_FAILED)
                }

                CommonModel.Topic.TooltipOpen -> {
                    // Opens only from the collapsed state with forTablet false. TooltipClose
                    // clears the flags only when the tooltip set them.
                    if (!expanded && !forTablet) {
                        tooltipExpanded = true
                        expanded = true
                    }
                }

                CommonModel.Topic.TooltipClose -> {
                    if (tooltipExpanded) {
                        tooltipExpanded = false
                        expanded = false
                    }
                }

                CommonModel.Topic.Step -> {
                    Log.d(TAG, "CMPTopic.Step")
                    val stepData = NonTCFModel.parseStepData(json)
                    val bundle = Intent().apply {
                        // When the step data cannot be parsed, the listener gets a null
                        // EXTRA_STEP.
                        putExtra(ConsentManager.EXTRA_STEP, stepData?.name)
                    }
                    listener?.onResult(ConsentManager.RESULT_TYPE_CONSENT_STEP_SHOWN, bundle)
                }

                CommonModel.Topic.ControllerId -> {
                    Log.d(TAG, "CMPTopic.ControllerId")
                    val controllerId = json?.let { viewModel.parseControllerId(it) }
                    // The stored id is used by the next loadUrl that gets no id argument. A null
                    // id passed to putString removes the key.
                    preferences.edit().putString("PREF_CONTROLLER_ID", controllerId).apply()
                }

                CommonModel.Topic.Settings -> {
                    // Returns early when the JSON, the parsed settings or the settingsId is
                    // missing, so nothing is written.
                    val settingsId = json?.let { viewModel.parseSettings(it) }?.data?.settingsId
                        ?: return
                    preferences.edit().putString("PREF_SETTINGS_ID", settingsId).apply()
                }

                else -> {}
            }
        }
    }

    /**
     * Replaces any earlier listener. It must be set before the page sends messages, or their
     * results are lost.
     */
    fun setOnCMPResultListener(listener: OnCMPResultListener) {
        this.listener = listener
    }

    companion object {

        /**
         * With the defaults the fragment shows a banner with a visible backdrop, forces no vendor
         * update and sets no timeout. The keys match the ones onCreate reads.
         */
        fun newInstance(step: Step, bundle: String,
                        controllerId: String?,
                        fullscreen: Boolean = false,
                        backdropHidden: Boolean = false,
                        alwaysUpdateVendors: Boolean = false,
                        withTimeOut: Long = 0L): CMPDialogFragment {
            val args = Bundle().apply {
                putString("CMP_URL_FOR_LOAD", bundle)
                putSerializable("CMP_STEP", step)
                putBoolean(ARG_FULLSCREEN, fullscreen)
                putBoolean(ARG_BACKDROP_HIDDEN, backdropHidden)
                putString(ARG_CONTROLLER_ID, controllerId)
                putBoolean(ARG_ALWAYS_UPDATE_VENDORS, alwaysUpdateVendors)
                putLong(ARG_TIMEOUT, withTimeOut)
            }
            return CMPDialogFragment().apply {
                arguments = args
            }
        }
        /**
         * Argument keys shared by newInstance and onCreate. The URL and step keys are written as
         * literals in both places.
         */
        const val ARG_BACKDROP_HIDDEN = "backdrop_hidden"
        const val ARG_ALWAYS_UPDATE_VENDORS = "always_update_vendors"
        const val ARG_TIMEOUT = "timeout"
        const val ARG_CONTROLLER_ID = "controllerId"
        const val ARG_FULLSCREEN = "fullscreen"
    }
}

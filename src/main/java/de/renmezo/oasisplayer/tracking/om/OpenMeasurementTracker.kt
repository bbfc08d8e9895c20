/*
 * Forwards player viewability events to an Open Measurement ad session. On construction the SDK is
 * activated once per process, and a background fetch of the OM JavaScript starts on this
 * main-dispatcher scope. Each track call launches a coroutine. On the first event, that coroutine
 * creates a session from the fetched script and the ad's verification resources and replays queued
 * ad-view registrations. Each event then maps to AdEvents or MediaEvents calls. Completion or an
 * ad error finishes the session, so a later event starts a fresh one; destroy finishes it and
 * cancels every pending coroutine.
 */
package de.renmezo.oasisplayer.tracking.om

import android.content.Context
import android.view.View

import com.iab.omid.library.sevenone.Omid
import com.iab.omid.library.sevenone.adsession.AdEvents
import com.iab.omid.library.sevenone.adsession.AdSession
import com.iab.omid.library.sevenone.adsession.AdSessionConfiguration
import com.iab.omid.library.sevenone.adsession.AdSessionContext
import com.iab.omid.library.sevenone.adsession.CreativeType
import com.iab.omid.library.sevenone.adsession.ErrorType
import com.iab.omid.library.sevenone.adsession.ImpressionType
import com.iab.omid.library.sevenone.adsession.Owner
import com.iab.omid.library.sevenone.adsession.Partner
import com.iab.omid.library.sevenone.adsession.VerificationScriptResource
import com.iab.omid.library.sevenone.adsession.media.InteractionType
import com.iab.omid.library.sevenone.adsession.media.MediaEvents
import com.iab.omid.library.sevenone.adsession.media.PlayerState
import com.iab.omid.library.sevenone.adsession.media.Position
import com.iab.omid.library.sevenone.adsession.media.VastProperties

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisjsbridge.PayloadObject
import de.renmezo.oasisplayer.ad.AdRollType
import de.renmezo.oasisplayer.ad.AdVerification
import de.renmezo.oasisplayer.ad.AdViewabilityInfo
import de.renmezo.oasisplayer.ad.ViewabilityEvent
import de.renmezo.oasisplayer.ad.ViewabilityProvider
import de.renmezo.oasisplayer.config.model.OpenMeasurementConfiguration
import de.renmezo.oasisplayer.network.NetworkClient
import timber.log.Timber

import java.lang.ref.WeakReference

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

/**
 * Open Measurement Viewability Tracker
 *
 * @see [ViewabilityProvider].
 */
class OpenMeasurementTracker(context: Context,
                             configuration: OpenMeasurementConfiguration,
                             appVersion: String?) : ViewabilityProvider, CoroutineScope {
    companion object {
        /**
         * Shared by all tracker instances, so only the first one constructed calls Omid.activate.
         */
        private var activated = false
    }

    /**
     * Null until the first successful startSession, and null again after stopSession.
     */
    private var sessionData: SessionData? = null
    /**
     * A SupervisorJob keeps a failing tracking coroutine from cancelling its siblings or the
     * script fetch. Cancelling it in destroy cancels them all.
     */
    private val mainJob: CompletableJob = SupervisorJob()
    private val okHttpClient = NetworkClient.okHttpClient
    /**
     * Actions waiting for a session; they run with the new session once it exists, and the list is
     * emptied after they run or when the script fetch fails.
     */
    private val sessionInitialTracking = mutableListOf<suspend (SessionData) -> Unit>()

    /**
     * Initializers run in declaration order, so activation happens before the fetch below, and
     * mainJob is already set when coroutineContext is first read by async.
     */
    init {
        if (!activated) {
            Omid.activate(context)
            activated = true
        }
    }

    /**
     * Started once at construction and never retried. A failed fetch means no session can start
     * for this tracker's lifetime.
     */
    private val jsCode: Deferred<String?> = fetchJsCodeAsync(configuration)
    /**
     * Falls back to a placeholder version when appVersion is null.
     */
    private val partner: Partner = Partner.createPartner(configuration.partnerName, appVersion ?: "<unknown_version>")

    /**
     * Tracking coroutines and all reads and writes of sessionData from them run on the main
     * thread; only the network read switches to IO.
     */
    override val coroutineContext: CoroutineContext
        get() = mainJob + Dispatchers.Main

    /**
     * The session is finished before the job is cancelled. Coroutines launched by track after this
     * belong to a cancelled job, so they are cancelled at once.
     */
    fun destroy() {
        stopSession()
        mainJob.cancel()
    }

    /**
     * isAdPaused records that a pause was reported, so resume is only sent after a matching pause.
     */
    private class SessionData(val adSession: AdSession, val adEvents: AdEvents, val mediaEvents: MediaEvents) {
        var isAdPaused = false
    }

    /**
     * Does nothing when data is null; SDK exceptions are printed and swallowed.
     */
    private fun registerAdView(data: SessionData?, adView: View) {
        try {
            data?.adSession?.registerAdView(adView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Without a session the registration is queued. The weak reference keeps the closure from
     * holding the view; if the view is collected before the session starts, registration is
     * skipped.
     */
    fun setAdView(adView: View) {
        Timber.d("Setting OM ad view...")
        val data = sessionData
        if (data == null) {
            val weak = WeakReference<View?>(adView)
            val func: suspend (SessionData) -> Unit = { session ->
                weak.get()?.let { registerAdView(session, it) }
            }
            sessionInitialTracking.add(func)
        } else {
            registerAdView(data, adView)
        }
    }

    /**
     * Unlike setAdView, nothing is queued: before a session exists this call has no effect.
     */
    fun addFriendlyObstruction(view: View) {
        try {
            sessionData?.adSession?.addFriendlyObstruction(view, null, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun removeFriendlyObstruction(view: View) {
        try {
            sessionData?.adSession?.removeFriendlyObstruction(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns at once; the work runs later on the main thread. Payload parse errors are logged
     * with the payload, and any other error is logged as a warning.
     */
    override fun track(eventName: String, payload: JsonObjectWrapper) {
        Timber.d("Attempt to track event $eventName for viewability measurement...")
        launch {
            try {
                trackHelper(eventName, payload)
            } catch (e: AdViewabilityInfo.Error.JsonPayloadError) {
                Timber.w("Could not parse ViewabilityPayload (event: $eventName): $e")
                Timber.v("-> payload object: ${e.payloadObject.toJsonString()}")
            } catch (e: Throwable) {
                Timber.w("OM tracker error: $e")
            }
        }
    }

    private fun fetchJsCodeAsync(configuration: OpenMeasurementConfiguration): Deferred<String?> {
        return async {
            fetchJsCode(configuration)
        }
    }

    /**
     * Yields null for a missing URL, an unparsable URL or a non-success response. Exceptions
     * thrown by execute reach the Deferred and are rethrown by await in trackHelper, where they
     * are caught.
     */
    private suspend fun fetchJsCode(configuration: OpenMeasurementConfiguration): String? {
        val jsUrl = configuration.omSdkJsUrl
        if (jsUrl == null) {
            Timber.w("WARNING: no omSdkJsUrl found in the configuration!")
            return null
        }
        // A parsable URL passes through unchanged; a null result goes to run, which returns null
        // from the whole function.
        val jsUrlHttp = jsUrl.toHttpUrlOrNull()?.let {
            return@let it
        } ?: run {
            Timber.w("Cannot parse OM JS URL: $jsUrl")
            return null
        }
        val request = Request.Builder()
                .url(jsUrlHttp)
                .get()
                .build()
        return withContext(Dispatchers.IO) {
            okHttpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    response.body?.string()
                } else {
                    Timber.w("Could not fetch JS code: $response")
                    null
                }
            }
        }
    }

    private suspend fun trackHelper(eventName: String, payload: JsonObjectWrapper) {
        // An unparsable payload or an unknown event name ends the call without tracking anything.
        val po = PayloadObject.fromJsonString(payload.jsonString) ?: return
        val et = ViewabilityEvent.fromName(eventName) ?: return
        // Lazy values defer parsing to the branches that need them; a parse error in adUnitInfo
        // only surfaces when its value is read.
        val duration = lazy { po.duration() }
        val isMuted = lazy { po.isMuted() }
        val payloadVolume = lazy { po.payloadVolume() }
        // Volume is reduced to 0 or 1. Muted or volume 0 gives 0f, while an unmuted volume of 0.4
        // gives 1f. Both lazies are read here, for every event.
        val currentVolume: Float = if (isMuted.value == true || payloadVolume.value == 0f) {
            0f
        } else {
            1f
        }
        val adUnitInfo: Lazy<AdViewabilityInfo> = lazy { po.adUnitInfo() }
        val adRollType: Lazy<Position> = lazy {
            when (adUnitInfo.value.adRollType) {
                AdRollType.Preroll -> Position.PREROLL
                AdRollType.Midroll -> Position.MIDROLL
                AdRollType.Postroll -> Position.POSTROLL
            }
        }

        // Whichever event arrives first creates the session, and it needs that event's payload to
        // yield adUnitInfo for the verification list.
        val data = sessionData ?: run {
            val omJsCode = try {
                // A null script is turned into an exception so that a failed or empty fetch takes
                // the same path. The fetch runs once, so no session can start afterwards.
                jsCode.await() ?: throw Exception()
            } catch (e: Throwable) {
                // No session can be started, so queued actions would never run
                sessionInitialTracking.clear()
                return
            }
            // On success the queued actions run against the new session. If startSession returns
            // null, this event is dropped and the queue is kept for the next attempt.
            startSession(omJsCode, adUnitInfo.value.adVerifications)?.also {
                sessionData = it
                sessionInitialTracking.forEach { function ->
                    function(it)
                }
                sessionInitialTracking.clear()
            } ?: return
        }

        Timber.d("Sending tracking event $eventName for viewability measurement...")

        when (et) {
            ViewabilityEvent.AD_LOADED -> registerAdLoadEvent(adRollType.value)
            // A payload without a duration drops the start event.
            ViewabilityEvent.AD_VIDEO_START -> data.mediaEvents.start(duration.value ?: return, currentVolume)
            ViewabilityEvent.AD_PLAYING -> {
                // Repeated playing events send resume only once, and only after a pause.
                if (data.isAdPaused) {
                    data.mediaEvents.resume()
                    data.isAdPaused = false
                }
            }
            ViewabilityEvent.AD_PAUSED -> {
                data.isAdPaused = true
                data.mediaEvents.pause()
            }
            ViewabilityEvent.AD_STALL_STARTED -> data.mediaEvents.bufferStart()
            ViewabilityEvent.AD_STALL_ENDED -> data.mediaEvents.bufferFinish()
            ViewabilityEvent.AD_VIDEO_FIRST_QUARTILE -> data.mediaEvents.firstQuartile()
            ViewabilityEvent.AD_VIDEO_MIDPOINT -> data.mediaEvents.midpoint()
            ViewabilityEvent.AD_VIDEO_THIRD_QUARTILE -> data.mediaEvents.thirdQuartile()
            ViewabilityEvent.AD_IMPRESSION -> data.adEvents.impressionOccurred()
            // Finishing here means any later event opens a new session.
            ViewabilityEvent.AD_VIDEO_COMPLETE -> {
                data.mediaEvents.complete()
                stopSession()
            }
            ViewabilityEvent.AD_SKIPPED -> data.mediaEvents.skipped()
            ViewabilityEvent.AD_ERROR -> {
                // An ad without an error message is reported with a fixed fallback text.
                data.adSession.error(ErrorType.VIDEO, adUnitInfo.value.errorMessage ?: "no message")
                stopSession()
            }
            ViewabilityEvent.AD_CLICK_THROUGH -> data.mediaEvents.adUserInteraction(InteractionType.CLICK)
            ViewabilityEvent.AD_VOLUME_CHANGE -> data.mediaEvents.volumeChange(currentVolume)
            ViewabilityEvent.AD_SIZE_CHANGE -> {
                // A missing fullscreen flag is treated as the normal player state.
                val isFs = po.getBoolean("isFullscreen") ?: false
                data.mediaEvents.playerStateChange(if (isFs) {
                    PlayerState.FULLSCREEN
                } else {
                    PlayerState.NORMAL
                })
            }
            else -> {}
        }
    }

    /**
     * Always reports non-skippable media with autoplay set, at the position derived from the ad
     * roll type. SDK errors are printed and swallowed.
     */
    private fun registerAdLoadEvent(position: Position) {
        val vastProps = VastProperties.createVastPropertiesForNonSkippableMedia(true, position)
        sessionData?.adEvents?.let {
            try {
                it.loaded(vastProps)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns null instead of replacing a running session. The caller then drops the event.
     */
    private fun startSession(jsCode: String, adVerifications: List<AdVerification>): SessionData? {
        if (sessionData != null) {
            Timber.w("Cannot start OpenMeasurement tracker session: there is already a session running!")
            return null
        }
        try {
            val verificationScripts = adVerifications.map {
                // The vendor-keyed, parameterised resource is used only when both vendorKey and
                // params are present; otherwise only the URL is passed.
                if (it.vendorKey != null && it.params != null) {
                    VerificationScriptResource.createVerificationScriptResourceWithParameters(it.vendorKey, it.url, it.params)
                } else {
                    VerificationScriptResource.createVerificationScriptResourceWithoutParameters(it.url)
                }
            }
            // A native context using the fetched script. The two trailing optional arguments are
            // passed as null.
            val adSessionContext = AdSessionContext.createNativeAdSessionContext(
                    partner, jsCode, verificationScripts, null, null)
            // A video creative with a viewable impression; the native layer owns both impression
            // and media events, and verification scripts are not isolated.
            val adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.VIDEO,
                    ImpressionType.VIEWABLE,
                    Owner.NATIVE,
                    Owner.NATIVE,
                    false)
            val adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext)
            val adEvents = AdEvents.createAdEvents(adSession)
            val mediaEvents = MediaEvents.createMediaEvents(adSession)
            // AdEvents and MediaEvents are created before start, because the SDK expects both to
            // exist before the session begins.
            adSession.start()
            return SessionData(adSession!!, adEvents!!, mediaEvents!!)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Clearing the field after finishing lets the next tracked event start a new session.
     */
    private fun stopSession() {
        sessionData?.adSession?.finish()
        sessionData = null
    }
}

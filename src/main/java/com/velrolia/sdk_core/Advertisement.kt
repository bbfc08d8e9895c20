/*
 * Wraps one ad request: it builds the loader, logger, image downloader and event handler from a
 * set of parameters, loads the ad once, and exposes the result through a state flow that moves
 * from Loading to Success or Error. When a load succeeds, the loader calls back into
 * handleSuccessfulResponse, which stores the response data and reports the impression before the
 * state becomes Success. Clicks, custom events and tracking go through the shared event handler.
 * The ad can be saved to and restored from a Bundle, or parcelled, which carries only its
 * parameters.
 */
package com.velrolia.sdk_core

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import com.velrolia.sdk_core.internal.HttpClientInterface
import com.velrolia.sdk_core.internal.entities.AdvertisementParameters
import com.velrolia.sdk_core.internal.entities.DSA
import com.velrolia.sdk_core.internal.entities.PlacementType
import com.velrolia.sdk_core.internal.events.AdEventHandler
import com.velrolia.sdk_core.internal.events.AdEventStatus
import com.velrolia.sdk_core.internal.events.AdLogger
import com.velrolia.sdk_core.internal.model.AdMetaData
import com.velrolia.sdk_core.internal.model.AdResponse
import com.velrolia.sdk_core.internal.model.FullResultData
import com.velrolia.sdk_core.internal.network.AdLoader
import com.velrolia.sdk_core.internal.network.ImageDownloader

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class Advertisement(override var adParameters: AdvertisementParameters): Parcelable, AdInterface {
    /**
     * Starts in Loading, so a new ad reports Loading until loadAdvertisement or setState changes
     * it.
     */
    private val _state = MutableStateFlow<State>(State.Loading)
    override val state: StateFlow<State> = _state
    override var adMetaData: AdMetaData? = null
    override var adResponse: AdResponse? = null
    var adResponseReceived: Boolean = false
        private set
    override var fullResultData: FullResultData? = null
    private var notifiedImpression: Boolean = false
    /**
     * The HTTP client and service come from the AdService singleton, so every ad shares one
     * client.
     */
    private val httpClient: HttpClientInterface = AdService.instance.httpClient
    private val adService: AdService = AdService.instance
    /**
     * The loader and logger are handed the parameters object present at construction, before any
     * later reassignment of adParameters.
     */
    private val adLoader = AdLoader(httpClient, adParameters)
    private val adLogger = AdLogger(adParameters.contentId)
    private val imageDownloader = ImageDownloader(httpClient, adLogger)
    private val adEventHandler: AdEventHandler

    init {
        val status = AdEventStatus()
        // A handler supplied in the parameters takes priority; otherwise a default one is built
        // from the service context.
        val targetURLHandler = adParameters.targetURLHandler ?: TargetURLHandler(adService.context)
        // The handler is given this ad, so it can read the ad's data when it reports events.
        adEventHandler = AdEventHandler(status, httpClient, this, targetURLHandler, adLogger, adService)
    }

    constructor(
        contentId: String,
        adTypes: List<String>,
        wi: UInt? = null,
        timeoutAfterSeconds: UInt? = null,
        profiles: HashMap<String, String> = hashMapOf(),
        keywords: List<String> = listOf(),
        gdprPd: Boolean? = null,
        serverSideHeaderBidding: Boolean? = null,
        campaignId: String? = null,
        bannerId: String? = null,
        dsa: DSA? = null,
        placementType: PlacementType = PlacementType.INLINE,
        targetURLHandler: TargetURLHandlerInterface? = null
    ) : this(AdvertisementParameters(
        contentId, adTypes, wi, timeoutAfterSeconds,
        profiles, keywords, gdprPd, serverSideHeaderBidding,
        campaignId, bannerId, placementType, dsa, targetURLHandler
    ))

    /**
     * The keys read here must match the keys written in saveToBundle; missing parameters or state
     * throw on the !! checks. A restored Success state wraps a fresh Advertisement rebuilt from
     * parameters alone.
     */
    constructor(bundle: Bundle) : this(bundle.getParcelable<AdvertisementParameters>("adParameters")!!) {
        _state.value = bundle.getParcelable("state")!!
        adResponse = bundle.getParcelable("adResponse")
        adMetaData = bundle.getParcelable("adMetaData")
        fullResultData = bundle.getParcelable("fullResultData")
        // Restoring the flag keeps a restored ad from reporting its impression a second time.
        notifiedImpression = bundle.getBoolean("notifiedImpression")
    }

    override suspend fun loadAdvertisement(): State {
        return try {
            // An already loaded ad is returned without a new request
            when (state.value) {
                is State.Success -> {
                    return state.value
                }
                else -> {}
            }

            // The success callback runs inside the loader and fills in the response fields before
            // the state is set here. A loader Success is replaced by Success(this), so the state
            // always points at this instance.
            when (val result = adLoader.loadAdvertisement(::handleSuccessfulResponse)) {
                is State.Success -> _state.value = State.Success(this)
                is State.Error -> _state.value = State.Error(result.adException)
                is State.Loading -> _state.value = State.Loading
            }
            state.value
        } catch (e: Exception) {
            // Cancellation is rethrown so coroutine cancellation still propagates; any other
            // exception becomes an Error state.
            if (e is CancellationException) throw e
            _state.value = State.Error(mapErrorToAdException(e))
            state.value
        }
    }

    private fun handleSuccessfulResponse(data: FullResultData) {
        fullResultData = data
        adResponse = data.adResponse
        // Assumes the loaded data carries a response; a null one throws here.
        adMetaData = AdMetaData(adResponse!!)
        adResponseReceived = true
        // The impression is checked as soon as the response arrives, before the state turns to
        // Success.
        checkAndNotifyEvents(TrackingEventType.IMPRESSION)
    }

    override fun triggerAdClick(url: String?) {
        // An explicit URL wins; for example, triggerAdClick(null) falls back to the response's
        // click URL, and if that is also null or empty the click is only logged.
        val clickUrl = url ?: adResponse?.clickUrl
        if (clickUrl.isNullOrEmpty()) {
            Log.e("Advertisement", "click url is null")
            return
        }
        Log.d("Advertisement", "triggerAdClick: $clickUrl")
        adEventHandler.triggerAdClick(clickUrl)
    }

    override fun triggerCustomEvent(name: String, info: String) {
        Log.d("Advertisement", "CustomRendererEvent: $name, $info")
        adEventHandler.triggerEvent(EventType.CustomRendererEvent(name, info))
    }

    /**
     * Stores everything the Bundle constructor reads back, including the impression flag.
     */
    fun saveToBundle(): Bundle {
        return Bundle().apply {
            putParcelable("state", _state.value)
            putParcelable("adResponse", adResponse)
            putParcelable("adMetaData", adMetaData)
            putParcelable("adParameters", adParameters)
            putParcelable("fullResultData", fullResultData)
            putBoolean("notifiedImpression", notifiedImpression)
        }
    }

    override fun setState(state: State) {
        _state.value = state
    }

    suspend fun downloadImage(url: String): Result<Bitmap> =
        imageDownloader.downloadImage(url)

    override fun checkAndNotifyEvents(eventType: TrackingEventType) {
        // The impression is reported only once per advertisement
        if (eventType == TrackingEventType.IMPRESSION && notifiedImpression) {
            return
        }
        // The flag is set before the handler is called, so a second impression request is dropped
        // even while the first is still being handled. Other event types pass through every time.
        if (eventType == TrackingEventType.IMPRESSION && !notifiedImpression) {
            notifiedImpression = true
        }

        adEventHandler.checkAndNotifyEvents(eventType, adResponse, adMetaData)
    }

    sealed interface State : Parcelable {
        object Loading : State {
            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Loading has no data, so it writes a single int that createFromParcel reads and
                // discards, keeping the parcel position aligned.
                parcel.writeInt(1)
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<Loading> {
                override fun createFromParcel(parcel: Parcel): Loading {
                    parcel.readInt()
                    return Loading
                }

                override fun newArray(size: Int): Array<Loading?> = arrayOfNulls(size)
            }
        }

        data class Success(val advertisement: Advertisement) : State {
            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Only the ad's parameters are written, so a Success read back from a parcel holds
                // a newly built Advertisement.
                advertisement.writeToParcel(parcel, flags)
            }

            companion object CREATOR : Parcelable.Creator<Success> {
                override fun createFromParcel(parcel: Parcel): Success {
                    return Success(Advertisement.CREATOR.createFromParcel(parcel))
                }

                override fun newArray(size: Int): Array<Success?> = arrayOfNulls(size)
            }
        }

        data class Error(val adException: AdException) : State {
            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Delegates to the exception's own parcel format; the Error creator reads it back
                // with AdException.CREATOR.
                adException.writeToParcel(parcel, flags)
            }

            companion object CREATOR : Parcelable.Creator<Error> {
                override fun createFromParcel(parcel: Parcel): Error {
                    return Error(AdException.CREATOR.createFromParcel(parcel))
                }

                override fun newArray(size: Int): Array<Error?> = arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    // Only the parameters are parcelled; the ad is rebuilt from them
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        adParameters.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<Advertisement> {
        override fun createFromParcel(parcel: Parcel): Advertisement {
            // Reads exactly what writeToParcel wrote: the parameters, which then go through the
            // primary constructor.
            return Advertisement(AdvertisementParameters.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<Advertisement?> = arrayOfNulls(size)
    }
}

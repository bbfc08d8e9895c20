/*
 * Exposes an Advertisement's lifecycle to Compose as snapshot state. Construction starts a
 * collector on an IO scope that maps each Advertisement.State to State and writes it on the main
 * thread. A success result stores the ad's metadata, data and JSON, then resolves and prepares a
 * renderer from AdComposeRenderRegistry. onStart restarts that collector if it was cancelled and
 * loads the ad unless a response is already held, while onStop cancels every coroutine in the
 * scope.
 */
package com.velrolia.sdk_presentation_compose

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.velrolia.sdk_core.AdError
import com.velrolia.sdk_core.AdException
import com.velrolia.sdk_core.AdExceptionInterface
import com.velrolia.sdk_core.Advertisement
import com.velrolia.sdk_core.internal.model.AdMetaData
import com.velrolia.sdk_presentation_compose.render.AdRenderer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class AdState(val advertisement: Advertisement) :
    AdStateInterface {
    /**
     * SupervisorJob keeps one failing child, such as a load, from cancelling the state collector.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var stateJob: Job? = null

    /**
     * Rebuilds the Advertisement from a Bundle produced by saveToBundle, which AdStateSaver relies
     * on.
     */
    constructor(bundle: Bundle): this(Advertisement(bundle))

    override var state by mutableStateOf<State>(State.Loading)

    sealed interface State {
        object Loading : State
        data class Error(val adException: AdExceptionInterface) : State

        object Caching : State
        object AdReadyToDisplay : State
        object AdHasImpression : State
        object AdClicked : State
    }

    var adRenderer: AdRenderer? by mutableStateOf(null)
        private set

    var adData: Map<String, String>? by mutableStateOf(null)
        private set

    var adMetaData: AdMetaData? by mutableStateOf(null)
        private set

    /**
     * Not snapshot state: it is set only on success, and left empty when the result carries no
     * JSON.
     */
    override var jsonString: String = ""

    init {
        stateJob = collectState()
    }

    private fun collectState(): Job {
        return advertisement.state.onEach { advertisementState ->
            withContext(Dispatchers.Main) {
                // State is written on Dispatchers.Main because the collector itself runs on IO.
                state = mapToAdState(advertisementState, this@AdState.advertisement)
            }
        }.launchIn(scope)
    }

    fun saveToBundle(): Bundle {
        return advertisement.saveToBundle()
    }

    fun onStart() {
        // onStop cancels the collector along with the other children, so it is relaunched here.
        if (stateJob?.isActive != true) {
            stateJob = collectState()
        }
        when {
            advertisement.adResponseReceived ->
                Log.i(
                    "Ad",
                    "Response for ad with bannerId ${advertisement.adResponse?.bannerId} already received, will not request it again."
                )

            else -> scope.launch {
                advertisement.loadAdvertisement()
            }
        }
    }

    fun onStop() {
        // Cancels only the children, so the scope stays usable for the next onStart.
        scope.coroutineContext.cancelChildren()
    }

    override fun triggerAdClick(url: String?) {
        advertisement.triggerAdClick(url)
    }

    override fun triggerCustomEvent(name: String, info: String) {
        advertisement.triggerCustomEvent(name, info)
    }

    internal fun mapToAdState(advertisementState: Advertisement.State, advertisement: Advertisement): State {
        return when (advertisementState) {
            is Advertisement.State.Error -> {
                State.Error(advertisementState.adException)
            }

            Advertisement.State.Loading -> {
                State.Loading
            }

            is Advertisement.State.Success -> {
                handleSuccessState(advertisement)
            }
        }
    }

    /**
     * Stores the metadata before preparing the renderer, so prepare sees it on this object; the
     * result is still Loading, and no later State is set in this class.
     */
    private fun handleSuccessState(advertisement: Advertisement): State {
        adMetaData = advertisement.adMetaData
        adData = advertisement.adMetaData?.adData
        jsonString = advertisement.fullResultData?.jsonString ?: ""

        val renderer = getRenderer(advertisement.adResponse?.adType)

        return if (renderer == null) {
            State.Error(
                AdException(
                    AdError.UNKNOWN_RENDERER,
                    Exception("failed to get renderer")
                )
            )
        } else {
            renderer.prepare(this)
            adRenderer = renderer
            State.Loading
        }
    }

    private fun getRenderer(adType: String?): AdRenderer? {
        // Custom native ads are looked up by adName, others by adType; each registry entry is a
        // factory called once per success, and a missing entry yields null.
        return if (adType == C.CUSTOM_NATIVE) {
            val rendererGetter =
                AdComposeRenderRegistry.getRenderer(advertisement.adResponse!!.adName)
            rendererGetter?.let { it(Any()) }
        } else {
            val rendererGetter = AdComposeRenderRegistry.getRenderer(adType!!)
            rendererGetter?.let { it(Any()) }
        }
    }

    override fun updateAdData(
        renderMetaData: Map<String, Any>?,
        adData: Map<String, String>?
    ) {
        // Null arguments leave values unchanged, and nothing happens while adMetaData is null;
        // only the AdMetaData object is mutated, not the adData state field.
        if (renderMetaData != null) {
            adMetaData?.rendererMetadata = renderMetaData
        }

        if (adData != null) {
            adMetaData?.adData = adData
        }
    }

    override suspend fun downloadImage(url: String): Result<Bitmap> {
        return advertisement.downloadImage(url)
    }
}

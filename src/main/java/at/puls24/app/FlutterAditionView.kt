/*
 * Embeds an ad in a Flutter screen as an Android platform view drawn by a Compose view. On
 * construction it copies the consent string and external user id from the creation parameters into
 * the ad SDK's global request and tracking parameters, then sets the Compose content. The
 * composable first looks up the advertising ID off the main thread and shows nothing until that
 * lookup finishes. It then builds the ad state with targeting parameters and reports error and
 * ready states back to Dart over the method channel.
 */
package at.puls24.app

import android.content.Context
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import com.velrolia.sdk_core.AdService
import com.velrolia.sdk_core.internal.entities.AdRequestGlobalParameters
import com.velrolia.sdk_core.internal.entities.ExternalUID
import com.velrolia.sdk_core.internal.entities.GDPR
import com.velrolia.sdk_core.internal.entities.TrackingGlobalParameters
import com.velrolia.sdk_presentation_compose.Ad
import com.velrolia.sdk_presentation_compose.AdState
import com.velrolia.sdk_presentation_compose.rememberAdState
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

class FlutterAditionView(
    private val context: Context,
    id: Int,
    private val activity: FlutterFragmentActivity,
    private val outgoingChannel: MethodChannel,
    private val creationParams: Map<String, String>,
) : PlatformView {


    /**
     * The Compose host returned by getView; its content is set once, from init.
     */
    private val composeView = ComposeView(context)

    init {
        // Global parameters are written before setContent, so they are already set when the
        // composable builds its ad state.
        setupAdView()
    }

    override fun getView(): View = composeView


    override fun dispose() {
    }

    private fun setupAdView() {

        // An absent key skips both calls, so this view leaves the SDK's global value as it was; a
        // present key is written to both request and tracking parameters.
        if (creationParams["tcfString"] != null) {
            println("set tcfString for ads")
            AdService.getInstance().setAdRequestGlobalParameter(
                AdRequestGlobalParameters::gdpr, GDPR(creationParams["tcfString"] ?: "", null)
            )
            AdService.getInstance().setTrackingGlobalParameter(
                TrackingGlobalParameters::gdpr, GDPR(creationParams["tcfString"] ?: "", null)
            )
        }

        if (creationParams["externalUserId"] != null) {
            println("set externalUserId for ads")
            AdService.getInstance().setAdRequestGlobalParameter(
                AdRequestGlobalParameters::externalUID,
                ExternalUID(creationParams["externalUserId"] ?: "", true)
            );
            AdService.getInstance().setTrackingGlobalParameter(
                TrackingGlobalParameters::externalUID,
                ExternalUID(creationParams["externalUserId"] ?: "", true)
            );
        }

        composeView.setContent {
            // A missing contentUnitId is passed on as an empty string.
            AdScreen(creationParams["contentUnitId"] ?: "")
        }
    }

    @Composable
    fun AdScreen(contentUnitId: String) {
        // The state starts as null, and the ?: return below leaves composition empty until the IO
        // lookup assigns a value and triggers recomposition. A failed lookup yields "" rather than
        // null, so the ad still renders, with an empty aaid.
        val aaid = produceState<String?>(initialValue = null) {
            value = withContext(Dispatchers.IO) {
                val advertisingInfo = try {
                    AdvertisingIdClient.getAdvertisingIdInfo(activity.applicationContext)
                } catch (e: Throwable) {
                    null
                }
                advertisingInfo?.id ?: ""
            }
        }.value ?: return
        // idfa is taken from CmpService.adId, or "" when that is null.
        val adState = rememberAdState(
            contentId = contentUnitId, customParams = hashMapOf(
                "devicetype" to (creationParams["deviceType"] ?: ""),
                "distributionchannel" to "nativeapp",
                "operatingsystem" to "android",
                "blocknumber" to "1",
                "idfa" to (CmpService.adId ?: ""),
                "aaid" to aaid,
            )
        )

        val eventHandler = AdService.getInstance().eventHandler
        // Listen for ad events from the SDK
        LaunchedEffect(eventHandler) {
            // The collection lives as long as this composition and restarts if a different
            // eventHandler is returned; a null handler collects nothing.
            eventHandler?.events?.collectLatest { event ->
                println("Ad event: $event")
            }
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.LightGray), contentAlignment = Alignment.TopStart
        ) {
            // This when runs on every recomposition of the Box, so the same "on" message can reach
            // Dart more than once while a state holds.
            when (adState.state) {
                is AdState.State.Error -> {
                    println("external ad error")
                    outgoingChannel.invokeMethod("on", "error")
                }

                is AdState.State.Loading -> {
                }

                is AdState.State.Caching -> {
                }

                is AdState.State.AdReadyToDisplay -> {
                    println("external ad ready")
                    outgoingChannel.invokeMethod("on", "ready")
                }

                else -> {
                }
            }
            // The ad composable is drawn in every state, filling the grey box.
            Ad(adState = adState, modifier = Modifier.fillMaxSize())
        }
    }
}

package com.velrolia.sdk_presentation_compose

import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import com.velrolia.sdk_core.Advertisement
import com.velrolia.sdk_core.TargetURLHandlerInterface
import com.velrolia.sdk_core.TrackingEventType
import com.velrolia.sdk_core.internal.entities.AdvertisementParameters
import com.velrolia.sdk_core.internal.entities.DSA
import com.velrolia.sdk_core.internal.entities.PlacementType

/**
 * There is no default; reading this outside the provider set up by Ad throws.
 */
val LocalAdState: ProvidableCompositionLocal<AdState> = compositionLocalOf<AdState> {
    error("No adState found!")
}

/**
 * A Composable function that remembers and manages the state of an AdView within a Composable.
 * It ensures that the ad state persists through configuration changes (such as rotations) and recompositions.
 *
 * @param contentId The ID of the content to be fetched and displayed in the ad.
 * @param renderers A list of ad renderers that will be used to render the ad.
 * @param width The desired width of the ad view, specified in unsigned integers.
 * @param height The desired height of the ad view, specified in unsigned integers.
 * @param customParams Custom parameters to configure how the ad is displayed.
 * @param keywords A list of keywords to target ads for better matching.
 * @param excludeCategories A flag indicating whether ad categories should be excluded from the request.
 * @param excludeSensitive A flag indicating whether sensitive ad content should be excluded from the request.
 * @param label Custom Label (for internal use only).
 * @param custom2 Custom Label 2 (for internal use only).
 * @param type Type of placement (for internal use only).
 * @param dsa Digital Services Act Params
 *
 * @return The remembered [AdState] of the ad.
 */
@Composable
fun rememberAdState(
    contentId: String,
    renderers: List<String> = AdComposeRenderRegistry.allRendererNames,
    width: UInt? = null,
    height: UInt? = null,
    customParams: HashMap<String, String> = hashMapOf(),
    keywords: List<String> = listOf(),
    excludeCategories: Boolean? = null,
    excludeSensitive: Boolean? = null,
    label: String? = null,
    custom2: String? = null,
    type: PlacementType = PlacementType.INLINE,
    dsa: DSA? = null,
    adservingDomainOverride: TargetURLHandlerInterface? = null
): AdState {
    val ad = Advertisement(
        AdvertisementParameters(
            contentId,
            renderers,
            width,
            height,
            customParams,
            keywords,
            excludeCategories,
            excludeSensitive,
            label,
            custom2,
            type,
            dsa,
            adservingDomainOverride
        )
    )
    return rememberAdState(ad)
}

/**
 * A Composable function that remembers and manages the state of an ad within a Composable.
 * It ensures that the ad state persists through configuration changes (such as rotations) and recompositions.
 *
 * @param advertisementParameters Class providing all the required parameters to make an ad.
 *
 * @return The remembered [AdState] of the ad.
 */
@Composable
fun rememberAdState(advertisementParameters: AdvertisementParameters): AdState {
    val ad = Advertisement(advertisementParameters)
    return rememberAdState(ad)
}

/**
 * A Composable function that remembers and manages the state of an ad within a Composable.
 * It ensures that the ad state persists through configuration changes (such as rotations) and recompositions.
 *
 * @param advertisement The advertisement for which the ad state is being remembered.
 *
 * @return The remembered [AdState] of the ad.
 */
@Composable
fun rememberAdState(advertisement: Advertisement): AdState {
    val adState = rememberSaveable(stateSaver = AdStateSaver) {
        mutableStateOf(AdState(advertisement))
    }
    // A new Advertisement is built on every recomposition by the overloads above; the saved state
    // is replaced only when the new one already has a response with a different banner id.
    if (compareAds(advertisement, adState)) {
        adState.value = AdState(advertisement)
    }

    // Keyed on Unit, so release runs only when this call leaves the composition, not when the
    // state value is swapped above. It releases the renderer of whatever value is current at that
    // time.
    DisposableEffect(Unit) {
        onDispose {
            Log.d("AdState", "rememberAdState: RELEASING AD")
            adState.value.adRenderer?.release()
        }
    }

    return adState.value
}

/**
 * A Composable function for displaying an advertisement (Ad) in the UI, based on the provided ad state.
 * This function renders the ad and handles triggering the ad display logic.
 *
 * @param adState The state of the advertisement, which includes the ad data.
 * @param modifier A modifier to apply to the container of the ad.
 */
@Composable
fun Ad(adState: AdState, modifier: Modifier = Modifier) {
    var oneSentPercentImpression by rememberSaveable { mutableStateOf(false) }
    var fiftySentPercentImpression by rememberSaveable { mutableStateOf(false) }
    var hundredSentPercentImpression by rememberSaveable { mutableStateOf(false) }
    CompositionLocalProvider(LocalAdState provides adState) {
        Box(
            modifier = modifier
                .onGloballyPositioned { coordinates ->
                    val visibleSize = coordinates.size.height.toFloat() * coordinates.size.width.toFloat()
                    val boundsInRoot = coordinates.boundsInRoot()
                    val boundsHeightVisible = boundsInRoot.bottom - boundsInRoot.top
                    val boundsWidthVisible = boundsInRoot.right - boundsInRoot.left
                    // Area of the part inside the root's bounds as a share of the full size, e.g.
                    // a 300x250 ad with only 125 px of height on screen gives 37500 / 75000 * 100
                    // = 50. A zero-sized ad gives 0/0 = NaN, so no threshold below ever passes.
                    val percentageInView = boundsWidthVisible * boundsHeightVisible / visibleSize * 100
                    // Each threshold fires only once, and the flags survive configuration changes
                    // through rememberSaveable. Events wait until a renderer exists, so measuring
                    // an ad that is not yet shown does not use them up.
                    if (percentageInView >= 1f && !oneSentPercentImpression && adState.adRenderer != null) {
                        adState.advertisement.checkAndNotifyEvents(TrackingEventType.VIEWABLE_MRC1)
                        oneSentPercentImpression = true
                    }
                    if (percentageInView >= 50f && !fiftySentPercentImpression && adState.adRenderer != null) {
                        adState.advertisement.checkAndNotifyEvents(TrackingEventType.VIEWABLE_MRC50)
                        fiftySentPercentImpression = true
                    }
                    if (percentageInView >= 100f && !hundredSentPercentImpression && adState.adRenderer != null) {
                        adState.advertisement.checkAndNotifyEvents(TrackingEventType.VIEWABLE_MRC100)
                        hundredSentPercentImpression = true
                    }
                },
            contentAlignment = Alignment.TopStart
        ) {
            // Nothing is drawn until a renderer is set. The caller's modifier applies to the Box,
            // and the rendered ad fills it.
            adState.adRenderer?.RenderAd(Modifier.fillMaxSize())
        }
    }
    // Keyed on adState, so a replaced state gets onStop for the old one and onStart for the new
    // one.
    DisposableEffect(adState) {
        adState.onStart()
        onDispose {
            adState.onStop()
        }
    }
}

/**
 * Returns true when the advertisement has a banner id that differs from the one held in [adState].
 */
fun compareAds(advertisement: Advertisement, adState: MutableState<AdState>): Boolean {
    // An ad without a response or banner id never counts as different, so an unloaded ad cannot
    // replace the saved state.
    return if (advertisement.adResponse != null && advertisement.adResponse?.bannerId != null) {
        advertisement.adResponse?.bannerId != adState.value.advertisement.adResponse?.bannerId
    } else {
        false
    }
}

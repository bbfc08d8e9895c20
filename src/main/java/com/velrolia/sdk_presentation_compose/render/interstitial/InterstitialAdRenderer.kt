/*
 * Decodes an ad's JSON response, takes the image and click URLs from its "banner" file, and loads
 * that image on a background scope before marking the ad ready. prepare has to run before
 * RenderAd, because it sets adState and starts the load. RenderAd watches the shared adState.state
 * and slides the ad in once the state is AdReadyToDisplay, records the impression, and hides the
 * ad after closeAfter seconds. A tap passes clickUrl on and sets the state to AdClicked, and
 * release cancels the load scope.
 */
package com.velrolia.sdk_presentation_compose.render.interstitial

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import com.velrolia.sdk_core.internal.model.AdResponse
import com.velrolia.sdk_presentation_compose.AdState
import com.velrolia.sdk_presentation_compose.AdStateInterface
import com.velrolia.sdk_presentation_compose.render.AdRenderer
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.serialization.json.Json

public class InterstitialAdRenderer : AdRenderer {
  private lateinit var adState: AdStateInterface

  /**
   * Held in Compose state, so a bitmap stored by the background load triggers recomposition of
   * RenderAd.
   */
  private var imageBitmap: ImageBitmap? by mutableStateOf(null)
  private var imageUrl: String? = null
  private var clickUrl: String? = null
  /**
   * Seconds before the ad hides itself; stays 10 unless the response supplies closeAfter.
   */
  private var closeAfter: UInt = 10u

  /**
   * In seconds; RenderAd multiplies it by 1000, which gives a 250 ms slide-in.
   */
  private val animationTime = 0.25f

  // Keeps failed loads from crashing the app
  private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
  /**
   * With SupervisorJob, one failed child does not cancel the scope, and Dispatchers.IO keeps the
   * loading work off the main thread.
   */
  private val scope =
    CoroutineScope(SupervisorJob() + Dispatchers.IO + exceptionHandler)

  override fun release() {
    scope.cancel()
    super.release()
  }

  override fun prepare(adState: AdStateInterface) {
    this.adState = adState
    // ignoreUnknownKeys lets the response carry fields that AdResponse does not declare.
    val json = Json { ignoreUnknownKeys = true }
    val adResponse = json.decodeFromString<AdResponse>(adState.jsonString)

    // Only the first file named "banner" is used.
    adResponse.files.firstOrNull() { it.name == "banner" }?.let {
      clickUrl = it.options?.clickUrl
      imageUrl = it.url
    }

    adResponse.options.closeAfter?.let {
      this.closeAfter = it
    }

    // State is Caching while the image loads.
    this.adState.state = AdState.State.Caching
    scope.launch {
      val deferred = async {
        loadBitmap(adState, imageUrl!!)
      }
      imageBitmap = deferred.await()

      // The ready state is set only after the bitmap is stored, so RenderAd has an image to draw
      // when it reacts.
      if (imageBitmap != null) {
        this@InterstitialAdRenderer.adState.state = AdState.State.AdReadyToDisplay
      }
    }
  }

  @Composable
  override fun RenderAd(modifier: Modifier) {
    var isAdVisible by remember { mutableStateOf(false) }

    val currentImageBitmap by rememberUpdatedState(imageBitmap)

    // Keyed on the state, so the effect runs again on each change; moving on to AdHasImpression
    // right away records the impression once per ready transition.
    LaunchedEffect(
      adState.state
    ) {
      if (adState.state == AdState.State.AdReadyToDisplay) {
        isAdVisible = true
        adState.state = AdState.State.AdHasImpression
      }
    }

    // Hides the interstitial once closeAfter seconds have passed
    LaunchedEffect(closeAfter, isAdVisible) {
      if (!isAdVisible) return@LaunchedEffect
      // UInt arithmetic, so closeAfter 10u gives 10000 ms.
      val closeTime = (closeAfter * 1_000u).toLong()
      delay(closeTime)
      isAdVisible = false
    }

    // initialOffsetY of the full height makes the ad slide up from below the bottom edge.
    AnimatedVisibility(
      isAdVisible,
      enter = slideInVertically(
        animationSpec = tween(
          durationMillis = (1000 * animationTime).toInt(),
          delayMillis = 0,
          easing = LinearEasing,
        ),
        initialOffsetY = { it }
      ),
    ) {
      Box(modifier = Modifier.fillMaxSize()) {
        // Nothing is drawn until the bitmap has loaded.
        currentImageBitmap?.let { bitmap ->
          Interstitial(imageBitmap = bitmap, modifier = modifier, adState = adState)
        }
      }
    }
  }

  @Composable
  fun Interstitial(imageBitmap: ImageBitmap, modifier: Modifier, adState: AdStateInterface) {
    // The outer box always fills the screen with black and catches taps, while the caller's
    // modifier reaches only the inner image.
    Box(
      modifier = Modifier
        .fillMaxSize()
        .background(Color.Black)
        .clickable {
          adState.triggerAdClick(clickUrl)
          adState.state = AdState.State.AdClicked
        },
      contentAlignment = Alignment.Center
    ) {
      CustomImage(
        imageBitmap = imageBitmap,
        modifier = modifier
      )
    }
  }

  @Composable
  fun CustomImage(imageBitmap: ImageBitmap, modifier: Modifier) {
    Box(
      modifier = modifier.fillMaxSize(),
      contentAlignment = Alignment.Center
    ) {
      Image(
        imageBitmap,
        null,
        modifier = Modifier.fillMaxSize()
      )
    }
  }

  private suspend fun loadBitmap(
    adState: AdStateInterface, url: String
  ): ImageBitmap = supervisorScope {
    loadCachedOrDownloadedBitmap(url, adState)
  }
}

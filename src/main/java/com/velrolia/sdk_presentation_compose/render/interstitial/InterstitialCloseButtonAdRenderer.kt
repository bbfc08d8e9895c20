/*
 * Loads and shows a full-screen interstitial image ad whose close button appears only after a
 * countdown. prepare parses the ad JSON from the shared AdStateInterface, keeps the banner,
 * close-button and option values in fields, and loads bitmaps on a background scope. It moves the
 * state to Caching and then to AdReadyToDisplay once the banner bitmap exists. RenderAd watches
 * that state to slide the ad in. CloseButton runs runTimer and swaps the countdown ring for a
 * tappable close image when the count reaches zero.
 */
package com.velrolia.sdk_presentation_compose.render.interstitial

import android.annotation.SuppressLint
import android.graphics.Color.parseColor
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velrolia.sdk_core.internal.model.AdResponse
import com.velrolia.sdk_presentation_compose.AdState
import com.velrolia.sdk_presentation_compose.AdStateInterface
import com.velrolia.sdk_presentation_compose.render.AdRenderer
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.serialization.json.Json

class InterstitialCloseButtonAdRenderer : AdRenderer {
    internal var clickUrl: String? = null
    private var imageUrl: String? = null
    internal var closeButtonUrl: String? = null
    /**
     * Seconds before the close button appears; it stays 0 unless the response sets it, and 0 means
     * the button is shown at once.
     */
    private var closeButtonAfter: UInt = 0u

    private val animationTime: Float = 0.25f

    /**
     * Backed by Compose state so that writes from the IO coroutine in prepare recompose RenderAd.
     */
    private var imageBitmap: ImageBitmap? by mutableStateOf(null)

    private var closeButtonBitmap: ImageBitmap? by mutableStateOf(null)

    private var countdownColor: String = "#FFFFFF"

    /**
     * Plain field, not Compose state: it is set false once when any countdown ends and is never
     * reset, so later close buttons on this renderer compute zero progress.
     */
    internal var timerRunning: Boolean = true

    /**
     * Instance-wide, so only the first CloseButton composition over this renderer's lifetime gets
     * the full ring.
     */
    private var firstTime: Boolean = true

    internal lateinit var adState: AdStateInterface

    /**
     * Swallows uncaught failures from coroutines in scope, so a failed load leaves the state at
     * Caching instead of crashing.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ ->
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + exceptionHandler)

    override fun release() {
        // After cancel this scope starts no new work, so a later prepare call would not load
        // bitmaps.
        scope.cancel()
    }

    override fun prepare(adState: AdStateInterface) {
        this.adState = adState

        // Unknown keys are ignored, but malformed JSON still makes decodeFromString throw out of
        // prepare.
        val json = Json {
            ignoreUnknownKeys = true
        }
        // adState must be assigned before RenderAd or Interstitial read the lateinit field, so
        // prepare has to run first.
        val jsonString = adState.jsonString
        val adResponse = json.decodeFromString<AdResponse>(jsonString)

        val fileList = adResponse.files
        // Only the first entry with each name is used; a missing banner leaves clickUrl and
        // imageUrl null.
        val bannerFile = fileList.firstOrNull { it.name == "banner" }

        if (bannerFile != null) {
            clickUrl = bannerFile.options?.clickUrl
            imageUrl = bannerFile.url
        }

        val closeButtonFile = fileList.firstOrNull { it.name == "close_button_image" }
        if (closeButtonFile != null) {
            closeButtonUrl = closeButtonFile.url;
        }

        adResponse.options.closeButtonAfter?.let {
            closeButtonAfter = it
        }

        adResponse.options.countdownColor?.let {
            countdownColor = it
        }

        // Caching is set before loading starts, and it remains the state if the banner bitmap
        // comes back null or loading throws.
        adState.state = AdState.State.Caching

        scope.launch {
            // Each async is awaited at once, so the banner loads before the close button rather
            // than in parallel.
            val imageBitmapDeferred = async { loadBitmap(adState, imageUrl) }
            imageBitmap = imageBitmapDeferred.await()

            if (closeButtonUrl != null) {
                val closeButtonBitmapDeferred = async { loadBitmap(adState, closeButtonUrl) }
                closeButtonBitmap = closeButtonBitmapDeferred.await()
            }

            // Readiness depends only on the banner; a missing close-button bitmap falls back to
            // the bundled drawable.
            if (imageBitmap != null) {
                adState.state = AdState.State.AdReadyToDisplay
            }
        }
    }

    @Composable
    override fun RenderAd(modifier: Modifier) {
        var showAd by remember { mutableStateOf(false) }

        // Keeps the latest bitmaps visible inside the AnimatedVisibility content lambda as they
        // arrive from the background load.
        val currentImageBitmap = rememberUpdatedState(imageBitmap)
        val currentCloseButtonBitmap = rememberUpdatedState(closeButtonBitmap)

        // Restarts whenever the state value read here differs between compositions; showAd only
        // turns true, and dismissing sets it false again.
        LaunchedEffect(adState.state) {
            if (adState.state == AdState.State.AdReadyToDisplay) {
                showAd = true
            }
        }

        // Both slides take 250 ms (0.25 s times 1000) and offset by the full height, so the ad
        // enters from and leaves toward the bottom.
        AnimatedVisibility(
            visible = showAd,
            enter = slideInVertically(
                animationSpec = tween(
                    durationMillis = (animationTime * 1000).toInt(),
                    easing = LinearEasing
                ),
                initialOffsetY = { fullHeight -> fullHeight }
            ),
            exit = slideOutVertically(
                animationSpec = tween(
                    durationMillis = (animationTime * 1000).toInt(),
                    easing = LinearEasing
                ),
                targetOffsetY = { fullHeight -> fullHeight }
            )
        ) {
            currentImageBitmap.value?.let { bitmap ->
                Interstitial(
                    onDismissRequest = { showAd = false },
                    modifier = modifier,
                    adState = adState,
                    imageBitmap = bitmap,
                    closeButtonBitmap = currentCloseButtonBitmap.value
                )
            }
        }
    }

    @Composable
    fun Interstitial(
        onDismissRequest: () -> Unit,
        modifier: Modifier,
        adState: AdStateInterface,
        imageBitmap: ImageBitmap,
        closeButtonBitmap: ImageBitmap?
    ) {
        // The black backdrop fills the screen, and a tap anywhere reports clickUrl; with no
        // clickUrl the tap does nothing.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .clickable {
                    clickUrl?.let { adState.triggerAdClick(it) }
                },
            contentAlignment = Alignment.Center
        ) {
            // The caller's modifier applies only to this inner box that holds the image and the
            // close button.
            Box(
                modifier = modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    bitmap = imageBitmap,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize()
                )
                Box(modifier = Modifier.align(Alignment.TopEnd), contentAlignment = Alignment.TopStart) {
                    CloseButton(onDismissRequest, closeButtonBitmap)
                }
            }
        }
    }

    @SuppressLint("UnrememberedMutableState")
    @Composable
    fun CloseButton(onDismissRequest:(() -> Unit), closeButtonBitmap: ImageBitmap?) {
        // timerExpired is local Compose state that decides between the countdown and the close
        // image; timerRunning only feeds the progress calculation.
        var timerExpired by remember { mutableStateOf(false) }

        var timeRemaining: UInt by remember { mutableStateOf(closeButtonAfter) }
        var timeTotal: UInt by remember { mutableStateOf(closeButtonAfter) }

        // Keyed on Unit, so the countdown starts once each time CloseButton enters composition;
        // leaving composition cancels it before onTimerExpired runs.
        LaunchedEffect(Unit) {
            runTimer(
                timeTotal,
                {
                    timerRunning = false
                    timerExpired = true
                },
                { timeRemaining = it }
            )
        }

        // With a total of 4, the target is (3-1)/4 = 0.5 when 3 is shown, 0.25 at 2 and 0 at 1, so
        // the ring runs one step ahead of the digit.
        val timeRemainingPercentage: Float = when {
            (!timerRunning && timeTotal != timeRemaining) -> 0.0f
            !timerRunning -> 0.0f
            timeTotal == 0u -> 0.0f
            else -> (timeRemaining.toFloat() - 1.0f) / timeTotal.toFloat()
        }

        var animProgress: Float = timeRemainingPercentage

        // The indicator starts full on the first composition
        if (firstTime) {
            firstTime = false
            animProgress = 1.0f
        }

        // The 1000 ms linear tween matches the one-second tick, so the ring drains smoothly toward
        // each new target.
        val animatedProgress by animateFloatAsState(
            targetValue = animProgress,
            animationSpec = tween(durationMillis = 1000, easing = LinearEasing),
            label = ""
        )

        Box(
            modifier = Modifier
                .padding(top = 15.dp, end = 15.dp)
                .size(40.dp),
            contentAlignment = Alignment.Center
        ) {
            if (timerExpired) {
                // A downloaded close image takes priority; otherwise the bundled close drawable is
                // used.
                val painter = closeButtonBitmap?.let { BitmapPainter(it) } ?: painterResource(id = com.velrolia.sdk_presentation.R.drawable.close)

                Image(
                    painter = painter,
                    contentDescription = null,
                    modifier = Modifier.clickable { onDismissRequest() }
                )
            } else {
                Text(
                    text = timeRemaining.toString(),
                    fontSize = 16.sp,
                    color = Color(parseColor(countdownColor)),
                    fontWeight = FontWeight.Bold
                )

                CircularProgressIndicator(
                    progress = { animatedProgress },
                    strokeWidth = 4.dp,
                    color = Color(parseColor(countdownColor)),
                    trackColor = Color.Black
                )
            }
        }
    }

    /**
     * Runs the unshown lookup inside supervisorScope and returns its result, which may be null.
     */
    internal suspend fun loadBitmap(adState: AdStateInterface, url: String?): ImageBitmap? {
        return supervisorScope {
            loadCachedOrDownloadedBitmap(url, adState)
        }
    }

    suspend fun runTimer(
        totalTime: UInt,
        onTimerExpired: () -> Unit,
        onTick: (UInt) -> Unit
    ) {
        var num: UInt = totalTime
        // Each pass waits one second, then reports the decremented count; a total of 3 reports 2,
        // 1, 0 and then expires, while a total of 0 expires immediately with no tick.
        while (num > 0u) {
            delay(1000)
            --num
            onTick(num)
        }
        onTimerExpired()
    }
}

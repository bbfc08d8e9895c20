/*
 * Bridges a JavaScript player core and a native UI: the core pushes UI state as JS values that are
 * parsed into UiState objects and forwarded to the attached UiInterface, and UI actions go back to
 * the core as calls on a registered JS actions interface. All bridge work runs in one scope with a
 * shared exception handler. The last state is cached so a UI attached later still receives it.
 * While a seek is being sent, incoming core states are dropped so they cannot overwrite the seek
 * position shown to the user.
 */
package de.renmezo.oasisplayer.oasisui

import de.renmezo.oasisjsbridge.JsBridgeError
import de.renmezo.oasisjsbridge.JsValue
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.error.oasisCoroutineExceptionHandler
import de.renmezo.oasisplayer.oasiscore.OasisCoreClient
import de.renmezo.oasisplayer.player.OasisAudioTrack
import de.renmezo.oasisplayer.player.Subtitle
import de.renmezo.oasisplayer.tracking.coral.NativeTrackingEvent
import timber.log.Timber

import java.lang.ref.WeakReference

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class UiInterfaceProviderImpl(coroutineContext: CoroutineContext, client: OasisCoreClient) :
        UiInterfaceProvider {
    private val scope = CoroutineScope(coroutineContext + oasisCoroutineExceptionHandler("UiInterfaceProvider"))
    /**
     * Tracking and ad skipping go through this reference, so those calls do nothing once the
     * client has been garbage-collected.
     */
    private val weakClient = WeakReference(client)
    /**
     * Rebuilt on every state update; non-null only while the latest state is an ad.
     */
    private var adClickAction: (() -> Unit)? = null

    /**
     * Temporarily ignore UI State updates for example after the user triggered a seek to ensure
     * that the state is not overridden before a new state is set from the core.
     */
    @Volatile
    private var ignoreUiStateUpdates = false

    var uiInterface: UiInterface? = null
        set(value) {
            // Attaching a UI hands it the action handler and replays the cached state, so it shows
            // current data without waiting for the next core update.
            field = value
            value?.let {
                it.actions = uiActions
                latestUiState?.let(it::setState)
            }
        }

    private var latestUiState: UiState = UiStateData()
    /**
     * Only replaced by states with isContent set, so it keeps the last content state while an ad
     * is showing.
     */
    var lastContentUiState: UiState = latestUiState

    init {
        // Increments a shared counter in init and decrements it in finalize, so the logs show how
        // many instances are still alive.
        Timber.d("UiInterfaceProviderImpl INIT - ${++instanceCounter} instances")
    }

    protected fun finalize() {
        Timber.d("UiInterfaceProviderImpl FINALIZE - ${--instanceCounter} instances")
    }

    override fun setActions(actions: JsValue?) {
        scope.launch {
            // A null argument clears the actions, so every forwarded UI action becomes a no-op
            // until new actions are registered.
            uiActions.jsUiActions = actions?.let {
                // If the interpreter is gone, the exception is thrown inside the coroutine and
                // handled by the scope's handler, and jsUiActions keeps its old value.
                val jsBridge = it.jsBridge
                    ?: throw JsBridgeError.NativeToJsRegistrationError(
                        UiActionsJsInterface::class,
                        customMessage = "Cannot map JS value to native object because the JS interpreter has been destroyed"
                    )
                jsBridge.registerNativeToJsInterfaceBlocking(it, UiActionsJsInterface::class, false, null)
            }
        }
    }


    override fun setState(state: JsValue) {
        // States arriving during a seek are discarded, not deferred, because the check runs before
        // anything is launched.
        if (ignoreUiStateUpdates) return

        scope.launch {
            // The JS value is evaluated by its string form, and nothing is updated if the bridge
            // is gone or the evaluation yields no JSON.
            state.jsBridge?.evaluate<JsonObjectWrapper>("$state")?.jsonString?.let { jsonString ->
                val uiState = UiState.fromJson(jsonString)
                latestUiState = uiState
                if (uiState.isContent) {
                    lastContentUiState = uiState
                }
                uiInterface?.setState(uiState)
                // The closure captures this state's JS value, so a click calls adClick() on the ad
                // state that was current at that point.
                adClickAction = if (uiState.isAd) {
                    {
                        scope.launch {
                            state.jsBridge?.evaluate<Unit>("$state.adClick()")
                        }
                    }
                } else {
                    null
                }
            }
        }
    }


    @Suppress("EXPERIMENTAL_API_USAGE")
    private val uiActions = CoreClientUiActions()

    inner class CoreClientUiActions : UiActions {

        var jsUiActions: UiActionsJsInterface? = null

        override fun seek(offset: Double) {
            jsUiActions?.let {
                // Sends a relative offset, unlike seekTo, which sends an absolute position.
                it.seek(JsonObjectWrapper("offset" to offset))
            }
        }


        override fun seekTo(position: Double) {
            // Set before launching so that core states arriving in the meantime cannot undo the
            // optimistic seek position.
            ignoreUiStateUpdates = true

            scope.launch {
                (latestUiState as? UiStateData)?.copy(
                    position = position,
                    isSeeking = true
                )?.let {
                    uiInterface?.setState(it)
                }

                jsUiActions?.let {
                    it.seekTo(JsonObjectWrapper("position" to position))
                }

                // Cleared only after the seek call returns, so core states are accepted again from
                // then on.
                ignoreUiStateUpdates = false
            }
        }

        override fun seekStart() {
            jsUiActions?.seekStart()
        }

        override fun seekEnd() {
            jsUiActions?.seekEnd()
        }

        override fun setVolume(volume: Int) {
            jsUiActions?.setVolume(JsonObjectWrapper("volume" to volume))
        }

        override fun skipToPlaylistIndex(index: Int) {
            jsUiActions?.skipToPlaylistIndex(JsonObjectWrapper("playlistIndex" to index))
        }

        override fun playRecommendationIndex(index: Int, isAuto: Boolean) {
            jsUiActions?.playRecommendationIndex(JsonObjectWrapper("recommendationIndex" to index, "isAuto" to isAuto))
        }

        override fun skipToNextVideo() {
            jsUiActions?.skipToNextVideo()
        }

        override fun skipToPreviousVideo() {
            jsUiActions?.skipToPreviousVideo()
        }

        override fun skipToNextTeaser(isAuto: Boolean) {
            jsUiActions?.skipToNextTeaser(JsonObjectWrapper("isAuto" to isAuto))
        }

        override fun trackNextVideoTeaser(isAuto: Boolean) {
            // Goes to the core client rather than the JS actions, so it works without registered
            // actions.
            weakClient.get()?.track(NativeTrackingEvent.SKIP_TO_TEASER.eventName, mapOf("isAuto" to isAuto))
        }

        override fun play() {
            jsUiActions?.play()
        }

        override fun pause() {
            jsUiActions?.pause()
        }

        override fun replay() {
            jsUiActions?.replay()
        }

        override fun mute() {
            jsUiActions?.mute()
        }

        override fun unmute() {
            jsUiActions?.unmute()
        }

        override fun enterFullscreen() {
            jsUiActions?.enterFullscreen()
        }

        override fun exitFullscreen() {
            jsUiActions?.exitFullscreen()
        }

        override fun selectSubtitle(subtitle: Subtitle?) {
            // A null subtitle still sends an object, with id, label and language all null.
            jsUiActions?.selectSubtitle(
                JsonObjectWrapper(
                    "id" to subtitle?.id,
                    "label" to subtitle?.label,
                    "language" to subtitle?.language
                )
            )
        }

        override fun selectAudioTrack(audioTrack: OasisAudioTrack?) {
            jsUiActions?.selectAudioTrack(
                JsonObjectWrapper(
                    "id" to audioTrack?.id,
                    "label" to audioTrack?.label,
                    "language" to audioTrack?.language
                )
            )
        }

        override fun adSlotClicked() {
            // Does nothing unless the latest state was an ad.
            adClickAction?.invoke()
        }

        fun forceSkippingAds() {
            weakClient.get()?.forceSkippingAds()
        }
    }

}

package de.renmezo.oasisplayer.cast

import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.oasisui.EmptyUiActions
import de.renmezo.oasisplayer.oasisui.UiActions
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.nowPlaying
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.isVasContentResource
import de.renmezo.oasisplayer.player_api.isVod
import timber.log.Timber

/**
 * With this class you can give away the implementation of interoperating the local player
 * and Chromecast, including the specialities of Chromecast.
 *
 * It enables you to load any [ContentResource] and will make sure the 'best' possible
 * implementation (local playback or Chromecast) will play it.
 *
 * @param oasisCast The relevant [OasisCast] instance to communicate w/ Chromecast.
 */
@Suppress("KDocMissingDocumentation")
class CastOrchestrator(private val oasisCast: OasisCast) {
    var listener: ((State) -> Unit)? = null
    private val castState get() = oasisCast.currentState
    private var state: State = State.Idle
        set(value) {
            // Only real changes reach the listener. Data-class states compare by value, so
            // re-setting equal options is silent.
            if (field != value) {
                field = value
                listener?.invoke(value)
            }
        }
    private var currentLoadOptions = LoadOptions()
    /**
     * Only written by uiInterface during Playback and never cleared, so it holds the last reported
     * local value.
     */
    private var localPosition: Double? = null
    private var localNowPlaying: ContentResource? = null
    private var waitForCastReplace = false
    private var previousCastState: OasisCastState? = null

    /**
     * LoadOptions describe what a client wants to load or play.
     */
    data class LoadOptions(
        /**
         * The resources to load; the one at [playlistIndex] is played.
         */
        val resources: List<ContentResource> = listOf(),
        val playlistIndex: Int = 0,
        /**
         * This is only relevant when the receiver is playing some other resource than
         * requested (the one at [playlistIndex] of [resources]).
         *
         * When `false` the currently playing content on the receiver will be continued.
         */
        val castForceReplace: Boolean = false
    )

    /**
     * The cast state
     */
    sealed class State {
        /**
         * The initial or final state
         */
        object Idle : State()

        /**
         * We are casting the wanted media
         */
        object Casting : State()

        /**
         * Some other media is currently loaded in the receiver, and we need to ask the user how to continue
         */
        data class CastNoForceReplace(val loadOptions: LoadOptions) : State()

        /**
         * Some error forced the cast receiver to stop, and we need to ask the user how to continue
         */
        data class CastError(val error: OasisError) : State()

        /**
         * We are playing locally but can expect the receiver to get ready
         */
        data class Playback(
            val loadOptions: LoadOptions,
            val isHandoverFromChromecast: Boolean = false
        ) : State()

        /**
         * While we are in this state a waiting for things to get ready we're blocked
         */
        object ChromecastIsPreparingForPlayback : State()

        /**
         * This state indicates that we just finished playing a VOD asset on the receiver and a replay
         * can be offered
         */
        data class CastReplay(val loadOptions: LoadOptions, val duration: Double) : State()
    }

    private val castStateListener = { castState: OasisCastState ->
        val previousCastState = this.previousCastState
        this.previousCastState = castState

        val newlyPlayingMedia = castState.nowPlaying
        val localNowPlaying = localNowPlaying

        when (val state = state) {
            is State.Idle -> {
                // nothing to do
            }
            is State.CastError -> {
                waitForCastReplace = false

                // The reload drops the forced replace. If the receiver now plays other media, the
                // state becomes CastNoForceReplace.
                if (castState.error == null) {
                    // there is no error anymore for us to care, so better issue a load without waiting
                    load(
                        currentLoadOptions.copy(
                            castForceReplace = false
                        )
                    )
                }
            }
            is State.ChromecastIsPreparingForPlayback -> {
                if (!isPreparingForPlayback(castState)) {
                    // device no longer expected to change, so we can issue a load
                    load(currentLoadOptions)
                }
            }
            is State.Playback -> {
                // we're playing locally, but now the receiver is ready to receive content so
                // we can then switch over and send the position of local playback
                if (castState.isReadyForPlayback &&
                    localNowPlaying != null &&
                    localNowPlaying.isVasContentResource
                ) {
                    // The handover sends only the locally playing resource, resumed at the last
                    // reported local position. It also sets waitForCastReplace.
                    load(
                        currentLoadOptions.copy(
                            resources = listOf(
                                localNowPlaying.copy(
                                    position = localPosition
                                )
                            ),
                            playlistIndex = 0
                        ),
                        isHandoverToChromecast = true
                    )
                }
            }
            is State.CastNoForceReplace -> {
                // we're waiting for a session to end so we can then reload the media
                if (isSessionEnding(castState)) {
                    load(currentLoadOptions)
                }
            }
            is State.CastReplay -> {
                // we're playing replay, but no longer connected or no longer idled which
                // indicates that the replay was dismissed
                if (castState.connectionState != OasisCastConnectionState.Connected ||
                    castState.playbackState != OasisCastPlaybackState.Idle
                ) {
                    // A dismissed replay reloads the asset that finished.
                    load(state.loadOptions)
                }
            }
            is State.Casting -> {
                val error = castState.error
                // True only when the receiver reports media other than the requested resource (the
                // one load() cast). It is false when the receiver reports nothing.
                val requested = currentLoadOptions.resources.getOrNull(
                    currentLoadOptions.playlistIndex.coerceIn(0, currentLoadOptions.resources.lastIndex.coerceAtLeast(0))
                )
                val waitingForMedia = requested != null && newlyPlayingMedia != null &&
                    !isPlaying(newlyPlayingMedia, requested)

                // Once the receiver reports the requested media, this stays false, so later
                // mismatches trigger a reload again.
                waitForCastReplace = waitForCastReplace && waitingForMedia

                if (waitingForMedia && !waitForCastReplace) {
                    // the receiver is playing some other media, so issue the load again
                    load(currentLoadOptions)
                } else if (isSessionEnding(castState) &&
                    newlyPlayingMedia != null
                ) {
                    // re-issue the load with resume offset to the resume point of currently play
                    val loadOptions = LoadOptions(
                        listOf(newlyPlayingMedia.toResumableContentResource())
                    )
                    // The receiver's current media is reloaded as a resumable resource, without
                    // forcing a replace.
                    load(loadOptions)
                } else if (previousCastState?.nowPlaying != null &&
                    previousCastState.nowPlaying!!.contentResource != null &&
                    previousCastState.nowPlaying!!.contentResource!!.isVod &&
                    castState.playbackState == OasisCastPlaybackState.Idle &&
                    castState.idleReason == OasisCastIdleReason.Finished
                ) {
                    // we were intently playing VOD content
                    // and we appear the asset is finished
                    // and we are currently idle
                    // so we can show a replay
                    this.state = State.CastReplay(
                        LoadOptions(
                            listOf(previousCastState.nowPlaying!!.contentResource)
                        ),
                        previousCastState.nowPlaying!!.duration
                    )
                } else if (error != null) {
                    // casting error
                    this.state = State.CastError(error)
                }
            }
        }
    }

    init {
        // The listener is registered for the orchestrator's whole life; destroy() must be called
        // to unregister it.
        oasisCast.addListener(castStateListener)
    }

    /**
     * This is setting the state of [Playback][State.Playback] iteratively to communicate local
     * playback state changes to the remote device later on.
     */
    val uiInterface = object : UiInterface {
        override var actions: UiActions = EmptyUiActions

        override fun setState(state: UiState) {
            // Local UI updates are only accepted in Playback; in any other state they throw.
            if (this@CastOrchestrator.state is State.Playback) {
                localPosition = state.position
                localNowPlaying = state.nowPlaying
            } else {
                throw IllegalStateException("BUG: Received local UI state update but was not in local playback state")
            }
        }
    }

    /**
     * Load the content given by [loadOptions].
     *
     * @param isHandoverToChromecast Indicates whether an app just moved away from playing
     * locally and asks us now to load for remote playback.
     */
    fun load(loadOptions: LoadOptions = LoadOptions(), isHandoverToChromecast: Boolean = false) {
        // Read this before the reset to Idle below; afterwards it would always be false.
        val isHandoverFromChromecast = state is State.Casting || state is State.CastReplay

        // The early returns below (empty list, non-VAS resource) leave the state Idle, and in Idle
        // the listener ignores every cast update until the next load.
        state = State.Idle

        currentLoadOptions = loadOptions

        // Destructured before castForceReplace is cleared, so this local keeps the caller's value
        // for the checks below.
        val (resources, playlistIndex, castForceReplace) = currentLoadOptions

        // The caller's wish to replace, or a handover, is kept here rather than in
        // currentLoadOptions. While set, the Casting branch of the listener won't re-issue the
        // load just because the receiver still plays other media.
        waitForCastReplace = isHandoverToChromecast || currentLoadOptions.castForceReplace
        // The stored options never carry castForceReplace, so reloads started by the cast-state
        // listener never force a replace on their own.
        currentLoadOptions = loadOptions.copy(
            castForceReplace = false
        )

        if (resources.isEmpty()) {
            // nothing to do
            return
        }

        // The index is clamped into range. For three resources, -3 picks index 0 and 7 picks index
        // 2.
        val contentResource = resources[
            playlistIndex.coerceAtLeast(0).coerceAtMost(
                resources.lastIndex
            )
        ]

        val castState = castState

        // Checked before readiness. The listener reloads once the device leaves this
        // connected-but-no-media condition.
        if (isPreparingForPlayback(castState)) {
            // obvious: cannot load now as the device is preparing for playback
            state = State.ChromecastIsPreparingForPlayback
        } else if (castState.isReadyForPlayback) {
            // A non-VAS resource is neither cast nor played locally, and the state stays Idle.
            if (!contentResource.isVasContentResource) {
                Timber.e("Cast receiver currently only supports VAS content resources.")
                return
            }

            val contentResourceOnDevice = castState.nowPlaying

            if (castState.playbackState != OasisCastPlaybackState.Idle &&
                contentResourceOnDevice != null
            ) {
                // we may or may not be playing
                if (isPlaying(
                        contentResourceOnDevice,
                        contentResource
                    )
                ) {
                    // we clearly are playing same content, consider it done
                    // continue playing, and that's it!
                    state = State.Casting
                    return
                } else if (!isPlaying(
                        contentResourceOnDevice,
                        contentResource
                    ) && !castForceReplace
                ) {
                    // we are not playing our intended media
                    // and we are not allowed to replace
                    // wait for that replace option
                    state = State.CastNoForceReplace(loadOptions)
                    return
                }
            }

            // either we are allowed to replace,
            // or the receiver is idling
            state = State.Casting
            // The state is set to Casting before the call, so a cast-state update reported by
            // cast() is handled by the Casting branch.
            oasisCast.cast(contentResource)
        } else {
            // we are not ready for cast user should go for own strategy to keep user happy
            state = State.Playback(
                loadOptions,
                isHandoverFromChromecast
            )
        }
    }

    /**
     * Frees resources allocated for the orchestrator.
     */
    fun destroy() {
        oasisCast.removeListener(castStateListener)
    }

    /**
     * Media are considered the same when their content resource ids match; other fields are
     * ignored.
     */
    private fun isPlaying(
        nowPlaying: OasisCastMediaInfo.Playback,
        contentResource: ContentResource
    ) = nowPlaying.contentResource.id == contentResource.id

    /**
     * Connected or connecting while the receiver reports no media info yet.
     */
    private fun isPreparingForPlayback(castState: OasisCastState) =
        (
            castState.connectionState == OasisCastConnectionState.Connected ||
                castState.connectionState == OasisCastConnectionState.Connecting
            ) && castState.mediaInfo == OasisCastMediaInfo.NotAvailable

    private fun isSessionEnding(castState: OasisCastState) =
        castState.sessionState == OasisCastSessionState.Ending
}

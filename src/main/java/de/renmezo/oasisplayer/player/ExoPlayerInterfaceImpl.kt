/*
 * Wraps a Media3 ExoPlayer behind PlayerInterface and turns its callbacks into PlayerStateListener
 * notifications. setContent builds a media source through MediaSourceBuilder, creates the player
 * on first use, prepares it, and reports PREPARING and the new content. ExoPlayerListenerImpl
 * turns playback-state, seek, track, metadata, load-error and player-error callbacks into
 * PlayerEvent and error notifications on the PlayerStateListenerHolder. AnalyticsListenerImpl
 * forwards video size and input format changes. Mute and volume requests made before the content
 * first reaches STATE_READY are kept in the companion's pendingPlayerState and replayed once by
 * applyPendingPlayerState. Surface, subtitle view, playWhenReady and repeat mode are kept in
 * fields so that initPlayer can attach them to a newly created player.
 */
package de.renmezo.oasisplayer.player

import android.annotation.SuppressLint
import android.content.Context
import android.view.Surface
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Metadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.extractor.metadata.emsg.EventMessage
import androidx.media3.ui.SubtitleView
import com.google.gson.Gson
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.network.NetworkUtil
import de.renmezo.oasisplayer.oasiscore.ApiCallOrigin
import timber.log.Timber
import de.renmezo.oasisplayer.utils.toOasisError
import androidx.media3.exoplayer.util.EventLogger
import de.renmezo.oasisplayer.player.PlayerInterface.PlayerEvent
import de.renmezo.oasisplayer.player.PlayerInterface.PlayerStateListener
import java.io.IOException
import java.util.Date
import kotlin.text.Charsets

/**
 * Holds at most one ExoPlayer at a time. release() ends the whole instance: it unregisters the
 * volume receiver and clears all listeners. releasePlayer() only drops the current player, so a
 * later setContent can build a new one.
 */
@SuppressLint("UnsafeOptInUsageError")
internal class ExoPlayerInterfaceImpl(
    private val context: Context,
    private val playerName: String,
) : PlayerInterface {

    /**
     * pendingPlayerState lives in the companion object, so every instance of this class shares it.
     */
    companion object {
        /**
         * The stream type given to VolumeChangeReceiver, so device volume is read and observed on
         * the music stream.
         */
        private const val AUDIO_STREAM_TYPE = C.STREAM_TYPE_MUSIC
        /**
         * How long onLoadError tolerates repeated load errors during one buffering phase. The time
         * is counted from the first error in that phase.
         */
        private const val MAX_LOAD_ERROR_RETRY_DURATION_MSECS = 30000L
        /**
         * The initial bandwidth estimate in bits per second for the UNKNOWN and MEDIUM speed
         * profiles in createBandwidthMeter.
         */
        private const val DEFAULT_MAX_INITIAL_BITRATE = 800000 // 800 kbps

        private val defaultPlayerState =
            PlayerState(muted = false, volume = 1f)

        /**
         * Volume and mute values requested before the player is prepared.
         * They are applied once the player is ready and reset in [applyPendingPlayerState].
         */
        internal var pendingPlayerState = PlayerState()
    }

    /**
     * Backing value for silentPlayback. While it is true, mute() keeps isMuted true whatever the
     * caller asks.
     */
    private var _silentPlayback = false

    /**
     * The same listener object is handed to MediaSourceBuilder and added to every player that
     * initPlayer creates.
     */
    internal val playerEventListener = ExoPlayerListenerImpl()
    private val analyticsListener = AnalyticsListenerImpl()

    /**
     * Null until setContent calls initPlayer, and null again after releasePlayer. Every player
     * access below is null-guarded for this reason.
     */
    private var player: ExoPlayer? = null
    /**
     * Also owns the trackSelector that initPlayer passes to ExoPlayer.Builder. Changing its
     * parameters in the subtitle and audio selectors therefore affects the running player.
     */
    private val mediaSourceBuilder = MediaSourceBuilder(playerEventListener, context)
    private val listenerHolder = PlayerStateListenerHolder()

    /**
     * Null before setContent and after stop. onPlaybackStateChanged ignores callbacks while it is
     * null, and onPlayerError uses it to rebuild the media source.
     */
    private var currentVideoSource: JSSource? = null
    /**
     * Wall-clock time of the first load error in the current buffering phase. It is cleared
     * whenever the player leaves STATE_BUFFERING.
     */
    private var initialLoadErrorTimestamp: Date? = null
    /**
     * True from the first STATE_READY after preparation until IDLE, ENDED, stop() or new content.
     * Seeks are dropped and mute requests are queued while it is false.
     */
    private var isContentPrepared: Boolean = false
    /**
     * Set by the seek methods and consumed by the next seek discontinuity. stop() and setContent
     * also clear it. isSeeking is true while it is non-null.
     */
    private var pendingSeekInfo: PendingSeekInfo? = null

    internal var isMuted: Boolean = false
    /**
     * Estimated wall-clock start for audio-only content whose window has no start time.
     * getCurrentTimestamp computes it once per content, and setContent resets it.
     */
    private var estimatedRadioWindowStartTimeMs: Long? = null
    /**
     * Reports system volume changes as user-origin updates through trackDeviceVolumeUpdate.
     */
    private val volumeChangeReceiver: VolumeChangeReceiver =
        object : VolumeChangeReceiver(AUDIO_STREAM_TYPE) {
            override fun onSystemVolumeChanged(volume: Float) {
                trackDeviceVolumeUpdate(volume, ApiCallOrigin.USER.origin)
            }
        }

    /**
     * Changed only by setSurface and clearSurface; releasePlayer also clears it through
     * clearSurface.
     */
    override var surface: Surface? = null
        private set

    /**
     * A new logger is created with each player in initPlayer and removed from it in releasePlayer.
     */
    private var eventLogger: EventLogger? = null

    init {
        // Registered for the whole lifetime of the instance and unregistered only in release().
        volumeChangeReceiver.register(context)
    }

    override var silentPlayback: Boolean
        get() = _silentPlayback
        set(newValue) {
            // An unchanged value returns early, so no redundant mute call and no duplicate volume
            // notification is emitted.
            if (newValue == _silentPlayback) return
            _silentPlayback = newValue
            // Because mute() ORs its argument with silentPlayback, switching silent playback off
            // with mute(false) also clears isMuted.
            mute(newValue, ApiCallOrigin.API.origin)
        }

    /**
     * True only while the player is buffering; false when there is no player.
     */
    override val isStalled: Boolean
        get() = player?.playbackState == ExoPlayer.STATE_BUFFERING

    /**
     * Compares the DRM type mapped from the current source's drm value against DrmType.CLEAR.
     */
    override val isDrm: Boolean
        get() = DrmType.fromJsSourceDrm(currentVideoSource?.drm) != DrmType.CLEAR

    override var audioOnly: Boolean = false

    /**
     * The field keeps the requested value even when it is not passed on. setSurface and initPlayer
     * apply it later.
     */
    override var playWhenReady: Boolean = false
        set(newValue) {

            Timber.d("$playerName setPlayWhenReady: $newValue ${if (surface != null) " (surface ready)" else " (surface cleared)"}")

            // Video content does not start until a surface exists unless audioOnly is set;
            // setSurface later applies the stored value.
            if (surface != null || audioOnly) {
                player?.playWhenReady = newValue
            }

            // If the current wall-clock timestamp has fallen before the start of the seekable
            // range, this jumps to the live position.
            checkIfLivePositionInRange()

            field = newValue
        }

    /**
     * Null without a player or tracks. A video format in any group gives false. Otherwise any
     * audio format gives true, and no media at all gives false. Example: one group with a 1280x720
     * format and one with 48000 Hz audio returns false.
     */
    val isAudioOnly: Boolean?
        get() {

            val tracks = player?.currentTracks ?: return null
            val trackGroups = tracks.groups ?: return null


            // The video pass must finish before the audio pass so that a video format in any group
            // wins over an audio format in an earlier group.
            trackGroups.forEach { group ->
                val tracksFormats = group.mediaTrackGroup.getFormats()

                tracksFormats.forEach { format ->
                    if (format.hasVideo) return false
                }
            }

            trackGroups.forEach { group ->
                val tracksFormats = group.mediaTrackGroup.getFormats()

                tracksFormats.forEach { format ->
                    if (format.hasAudio) return true
                }
            }

            return false
        }

    /**
     * Unset Format fields hold Format.NO_VALUE (-1), so only a positive value counts as known
     * video information.
     */
    private val Format.hasVideo
        get() = frameRate > 0 || width > 0 || height > 0

    private val Format.hasAudio
        get() = sampleRate > 0

    private fun TrackGroupArray.getAllFormats(): List<Format> {
        return (0 until length).map { get(it) }.flatMap { it.getFormats() }
    }

    /**
     * currentVideoSource is cleared before player.stop(), so the resulting state callbacks are
     * ignored by onPlaybackStateChanged. seekTo(0) then rewinds the stopped player.
     */
    override fun stop() {
        Timber.d("$playerName stop: ")
        currentVideoSource = null
        isContentPrepared = false
        pendingSeekInfo = null

        player?.apply {
            playWhenReady = false
            stop()
            seekTo(0)
        }
    }

    /**
     * Drops the request while content is not prepared; nothing is queued for later.
     */
    private fun seekToInternal(positionTo: Long) {
        if (!isContentPrepared) {
            return
        }
        player?.apply {
            val positionFrom = currentPosition
            val durationTo = duration

            // This refuses to seek when the target exceeds a known duration. An unset
            // duration (C.TIME_UNSET) does not block the seek.
            if (durationTo != C.TIME_UNSET && positionTo > durationTo) {
                Timber.w(
                    "Cannot seekTo $positionTo. Value is larger than video duration = $durationTo"
                )
                return
            }

            Timber.d("$playerName seekTo: from=$positionFrom to=$positionTo duration=$durationTo")
            seekTo(positionTo)
        }
    }

    override fun seekTo(positionTo: Long) {
        // Records the position before the seek so onPositionDiscontinuity can report the from and
        // to positions.
        pendingSeekInfo = PendingSeekInfo(isSeekInLivestream = false, positionFrom = getCurrentPosition())
        seekToInternal(positionTo)
    }

    /**
     * Converts a wall-clock time into a position inside the current window. Example: a window
     * start of 5,000,000 ms and a timestamp of 5,120,000 ms give a seek position of 120000. It
     * returns silently when there is no media item, the window lookup throws, or the window start
     * is unset.
     */
    override fun seekTo(timestamp: Date) {
        val mediaItemIndex = player?.currentMediaItemIndex ?: return
        if (mediaItemIndex < 0) return

        val timeline = player?.currentTimeline ?: return

        val window = try {
            timeline.getWindow(mediaItemIndex, Timeline.Window())
        } catch (e: Exception) {
            return
        }

        if (window.windowStartTimeMs == C.TIME_UNSET) return

        val windowStartTime = Date(window.windowStartTimeMs).toString()
        val windowPositionInFirstPeriod = Date(window.positionInFirstPeriodMs)
        val windowDuration = window.durationMs
        val playerPosition = player?.currentPosition ?: 0

        Timber.d("SeekToTimestamp: ---")
        Timber.d("SeekToTimestamp: windowStartTime = $windowStartTime")
        Timber.d("SeekToTimestamp: windowPositionInFirstPeriod = $windowPositionInFirstPeriod")
        Timber.d("SeekToTimestamp: playerPosition = $playerPosition")
        Timber.d("SeekToTimestamp: windowDuration = $windowDuration")
        Timber.d("SeekToTimestamp: seek position = ${timestamp.time - window.windowStartTimeMs}")

        val seekPosition = timestamp.time - window.windowStartTimeMs

        // A livestream seek stores timestampFrom, so the discontinuity handler reports timestamps
        // instead of positions.
        pendingSeekInfo = PendingSeekInfo(
            isSeekInLivestream = true,
            timestampFrom = getCurrentTimestamp()
        )
        seekToInternal(seekPosition)
    }

    /**
     * Returns when there is no player. The computed distance is only logged; the jump itself goes
     * to the current window's default position through seekToDefaultPosition.
     */
    override fun seekToLive() {

        val playerPosition = player?.currentPosition ?: return
        val seekPosition = getDistanceToLive() ?: 0


        Timber.d("seekToLive: ---")
        Timber.d("SeekToTimestamp: playerPosition = $playerPosition")
        Timber.d("SeekToTimestamp: seek position = $seekPosition")


        pendingSeekInfo = PendingSeekInfo(
            isSeekInLivestream = true,
            timestampFrom = getCurrentTimestamp()
        )
        player?.seekToDefaultPosition()
    }

    override fun mute(shouldMute: Boolean, origin: String?) {
        // Silent playback overrides an unmute request, so isMuted is true whenever silentPlayback
        // is.
        isMuted = shouldMute || silentPlayback

        Timber.d("$playerName mute: $shouldMute")

        // Before preparation the request is also queued, so applyPendingPlayerState replays it on
        // the first READY.
        if (!isContentPrepared) {
            pendingPlayerState = pendingPlayerState.copy(muted = isMuted, origin = origin)
        }

        // Only the player's own gain is switched between 0 and 1; the device volume is left
        // unchanged.
        if (isMuted) {
            player?.volume = 0f
        } else {
            player?.volume = 1f
        }

        Timber.d("volume: shouldMute=$shouldMute isMuted=$isMuted volume=${getDeviceVolume()}")

        // Listeners receive the device volume from the receiver, not the player gain.
        emitVolumeAndMute(getDeviceVolume(), isMuted, origin)
    }

    override fun addPlayerStateListener(playerStateListener: PlayerStateListener) {
        listenerHolder.add(playerStateListener)
    }

    override fun removePlayerStateListener(playerStateListener: PlayerStateListener) {
        listenerHolder.remove(playerStateListener)
    }

    override fun getAllListeners(): Set<PlayerStateListener> {
        // Returns the holder's callbacks set directly.
        return listenerHolder.callbacks
    }

    override fun clearListeners() {
        listenerHolder.clear()
    }

    /**
     * [initialPositionMs] if null, the player resets its position; otherwise the player seeks to it.
     */
    override fun setContent(jsSource: JSSource, initialPositionMs: Long?) {
        Timber.d("setContent: $playerName | $jsSource")
        // The radio start estimate belongs to the previous content, and an unfinished seek from
        // the previous content must not be reported for the new one.
        estimatedRadioWindowStartTimeMs = null
        pendingSeekInfo = null

        // The media source is built before the player exists, so the trackSelector it sets up is
        // ready for initPlayer.
        val mediaSource = mediaSourceBuilder.buildMediaSource(jsSource)

        // A player is created only when none exists; otherwise the existing one is reused with the
        // new source.
        when (player) {
            null -> {
                // instantiate the player
                initPlayer()
            }
        }

        // Marked unprepared before the source is swapped, so seeks and mute requests are handled
        // as pending until the next READY.
        isContentPrepared = false
        currentVideoSource = jsSource

        // The second argument is resetPosition. A null initialPositionMs resets to the default
        // position; a value keeps the position, and the seek below sets it.
        player?.setMediaSource(mediaSource, initialPositionMs == null)

        initialPositionMs?.let {
            player?.seekTo(it)
        }

        // PREPARING is emitted before prepare() is called, and onContentSet after it.
        listenerHolder.onPlayerEvent(PlayerEvent.PREPARING)

        // Prepare the player
        player?.prepare()

        listenerHolder.onContentSet(jsSource)
    }

    private fun emitVolumeAndMute(volume: Float, isMuted: Boolean, origin: String?) {
        listenerHolder.onVolumeChanged(volume, isMuted, origin)
    }

    /**
     * The order matters: unregister the receiver, release the player, emit RELEASED while
     * listeners are still registered, then clear them.
     */
    override fun release() {
        volumeChangeReceiver.unregister(context)
        Timber.d("$playerName release: ")
        releasePlayer()
        listenerHolder.onPlayerEvent(PlayerEvent.RELEASED)
        clearListeners()
    }

    /**
     * Detaches cues and the subtitle view and clears the surface before the player is released.
     * Both fields end up null, so a new player gets no surface or view until they are set again.
     */
    override fun releasePlayer() {
        Timber.d("$playerName releasePlayer: $player")
        clearTextOutput()
        subtitleView = null
        clearSurface()

        // Listeners are removed before release() so the released player cannot call back into this
        // object.
        player?.let { exoPlayer ->
            exoPlayer.removeListener(playerEventListener)
            exoPlayer.removeAnalyticsListener(analyticsListener)
            eventLogger?.let { eventLogger ->
                exoPlayer.removeAnalyticsListener(eventLogger)
            }
            exoPlayer.release()
        }

        player = null
    }

    /**
     * Setting the same surface again is ignored. Reapplying the stored playWhenReady starts
     * playback that the setter held back while there was no surface.
     */
    override fun setSurface(surface: Surface) {
        Timber.d("$playerName setSurface: $surface")
        if (surface == this.surface) {
            return
        }

        val oldSurface = this.surface
        this.surface = surface

        if (oldSurface != null) Timber.i("Applying a surface change in ExoPlayer!")
        // If player is null it will be set in initPlayer method
        player?.let { player ->
            player.setVideoSurface(surface)
            player.playWhenReady = playWhenReady
        }
    }

    private var subtitleView: SubtitleView? = null

    /**
     * Removes the previous cue listener before attaching a new one; a null view only detaches.
     * Without a player the listener is only stored, and initPlayer registers a new one.
     */
    override fun setSubtitleView(subtitleView: SubtitleView?) {
        if (this.subtitleView == subtitleView) return
        clearTextOutput()
        subtitleView?.let { setTextOutput(it, player) }
        this.subtitleView = subtitleView
    }

    private var subtitleListener: Player.Listener? = null

    /**
     * The listener forwards each cue list to the view and is kept so clearTextOutput can remove it
     * later.
     */
    private fun setTextOutput(subtitleView: SubtitleView, player: ExoPlayer?) {
        val listener = object : Player.Listener {
            override fun onCues(cues: List<Cue>) {
                subtitleView.setCues(cues)
            }
        }
        player?.addListener(listener)
        this.subtitleListener = listener
    }

    /**
     * Blanks any cues still on the view before the listener is dropped.
     */
    private fun clearTextOutput() {
        subtitleView?.setCues(null)
        subtitleListener?.let {
            player?.removeListener(it)
            subtitleListener = null
        }
    }

    /**
     * Setting the preferred text language to null through the shared trackSelector changes the
     * running player's text track selection.
     */
    override fun clearSubtitle() {
        mediaSourceBuilder.trackSelector.apply {
            parameters =
                buildUponParameters().setPreferredTextLanguage(null).build()
        }
    }

    /**
     * The preference changes only when a text track in the current tracks has the same language.
     * It returns that player-side subtitle, with the player's label, or null when nothing matches.
     */
    override fun selectSubtitle(subtitle: Subtitle): Subtitle? {
        val playerRequestedOasisSubtitle = findPlayerMappedSubtitleByLanguage(subtitle)

        playerRequestedOasisSubtitle?.let { subtitleToActivate ->
            mediaSourceBuilder.trackSelector.apply {
                parameters =
                    buildUponParameters().setPreferredTextLanguage(
                        subtitleToActivate.language
                    ).build()
            }
        }

        return playerRequestedOasisSubtitle
    }

    /**
     * Only the language is used, so two audio tracks with the same language, such as an
     * "(Alternative)" entry, select the same preference.
     */
    fun selectAudioTrack(audioTrack: OasisAudioTrack) {
        mediaSourceBuilder.trackSelector.apply {
            parameters =
                buildUponParameters().setPreferredAudioLanguage(
                    audioTrack.language
                ).build()
        }
    }

    /**
     *  Finds the player's text track that has the same language as the requested subtitle.
     */
    private fun findPlayerMappedSubtitleByLanguage(subtitle: Subtitle?): Subtitle? {
        // Returns null without a player. A requested subtitle with a null language never matches,
        // because findTextTracks skips tracks without a language.
        return player?.currentTracks?.let { tracksInfo ->
            tracksInfo.findTextTracks().firstOrNull() { playerSubtitle ->
                playerSubtitle.language == subtitle?.language
            }
        }
    }

    /**
     * Pauses playback and clears the player's video surface.
     */
    override fun clearSurface() {
        Timber.d("clearSurface")
        // Only the player is paused; the playWhenReady field is kept, so a later setSurface
        // resumes playback.
        player?.playWhenReady = false
        surface = null
        player?.clearVideoSurface()
    }

    /**
     * Returns null without a player, for a live window, or when the duration is C.TIME_UNSET, so
     * callers can treat null as not seekable by duration.
     */
    override fun getDuration(): Long? {
        val currentDuration = player?.duration ?: return null

        getCurrentWindow()?.let { window ->
            if (window.isLive)
                return null
        }

        if (currentDuration == C.TIME_UNSET) return null

        return currentDuration
    }

    override fun getCurrentPosition(): Long {
        return player?.currentPosition ?: 0
    }

    override fun getBufferedPosition(): Long {
        return player?.bufferedPosition ?: 0
    }

    /**
     * Returns window start plus position. Audio-only content whose window has no start time uses
     * an estimated start instead. Example: at wall-clock 1,000,000 ms with position 40,000 the
     * start becomes 960,000, and a later position of 70,000 yields 1,030,000.
     */
    override fun getCurrentTimestamp(): Date? {
        val player = player ?: return null

        val window = getCurrentWindow() ?: return null
        val currentPosition = player.currentPosition

        // The estimate is taken only once per content, so later positions are measured from the
        // same start.
        if (isAudioOnly == true && estimatedRadioWindowStartTimeMs == null) {
            estimatedRadioWindowStartTimeMs = System.currentTimeMillis() - currentPosition
        }

        if (window.windowStartTimeMs == C.TIME_UNSET) {
            return if (isAudioOnly == true) {
                val startTime = estimatedRadioWindowStartTimeMs ?: 0
                return Date(startTime + currentPosition)
            } else {
                null
            }
        }

        return Date(window.windowStartTimeMs + currentPosition)
    }

    /**
     * Returns null when there is no player, the media item index is negative, or getWindow throws,
     * for example on an empty timeline.
     */
    private fun getCurrentWindow(): Timeline.Window? {
        val mediaItemIndex = player?.currentMediaItemIndex ?: return null
        if (mediaItemIndex < 0) return null

        return try {
            player?.currentTimeline?.getWindow(mediaItemIndex, Timeline.Window())
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Window duration minus player position. Example: a duration of 60000 and a position of 45000
     * give 15000.
     */
    override fun getDistanceToLive(): Long? {
        val mediaItemIndex = player?.currentMediaItemIndex ?: return null
        if (mediaItemIndex < 0) return null
        val timeline = player?.currentTimeline ?: return null
        val window: Timeline.Window = try {
            timeline.getWindow(mediaItemIndex, Timeline.Window())
        } catch (e: Exception) {
            return null
        }

        return window.durationMs - player!!.currentPosition
    }

    /**
     * Returns the positions (in millis) that can be seeked to, or null if they are unknown.
     */
    override fun getSeekableRange(): DoubleArray? {

        // Content with a known positive duration uses position milliseconds from 0 to the
        // duration. Other content uses wall-clock values, from the window start to the start plus
        // the default position. Example: a start of 5,000,000 and a default position of 30,000
        // give [5,000,000, 5,030,000].
        getDuration()?.takeIf { duration -> duration > 0 }?.let { D ->
            return doubleArrayOf(0.0, D.toDouble())
        }

        val mediaItemIndex = player?.currentMediaItemIndex ?: return null
        if (mediaItemIndex < 0) return null
        val timeline = player?.currentTimeline ?: return null
        val window: Timeline.Window = try {
            timeline.getWindow(mediaItemIndex, Timeline.Window())
        } catch (e: Exception) {
            return null
        }

        val minimumUnixTimestamp = -9223372036854775000L
        // Raises the start to minimumUnixTimestamp, which also covers an unset windowStartTimeMs.
        val windowStartTime = window.windowStartTimeMs.coerceAtLeast(minimumUnixTimestamp)
        val windowEndTime = windowStartTime + window.defaultPositionMs
        return doubleArrayOf(windowStartTime.toDouble(), windowEndTime.toDouble())
    }

    override fun getBufferPercentage(): Int = player?.bufferedPercentage ?: 0

    /**
     * Device volume for the music stream as reported by the receiver, not the player gain.
     */
    override fun getDeviceVolume(): Float {
        return volumeChangeReceiver.getVolume(context)
    }

    override fun trackDeviceVolumeUpdate(volume: Float, origin: String?) {
        // Volume is written into the pending state even after preparation; applyPendingPlayerState
        // resets it at the next first READY.
        pendingPlayerState = pendingPlayerState.copy(volume = volume, origin = origin)
        // Any positive volume unmutes, unless silent playback is on. In that case listeners get
        // two notifications: one from mute() with origin "user", and one below with the given
        // origin.
        if (volume > 0) {
            mute(false, "user")
        }
        emitVolumeAndMute(volume, isMuted, origin)
    }

    private fun initPlayer() {

        // Both values are null when called from setContent, because the player is null there, so
        // the new player starts with playWhenReady false.
        val prevPlayWhenReady = player?.playWhenReady
        val startPosition = player?.currentPosition

        player?.clearVideoSurface()
        player?.release()

        Timber.d("initPlayer: playWhenReady=$prevPlayWhenReady startPosition=$startPosition")

        // The new player shares the builder's trackSelector, uses a default load control, and gets
        // an initial bitrate estimate chosen from the current network.
        player = ExoPlayer.Builder(context)
            .setTrackSelector(mediaSourceBuilder.trackSelector)
            .setLoadControl(DefaultLoadControl())
            .setBandwidthMeter(createBandwidthMeter())
            .build()
        eventLogger = EventLogger(mediaSourceBuilder.trackSelector, playerName)

        player?.apply {

            addListener(playerEventListener)

            addAnalyticsListener(analyticsListener)

            val volume = volumeChangeReceiver.getVolume(context)
            // Reports the queued mute request if there is one; otherwise it reports the current
            // isMuted.
            emitVolumeAndMute(
                volume,
                pendingPlayerState.muted ?: isMuted,
                null
            )

            eventLogger?.let { logger ->
                addAnalyticsListener(logger)
            }

            // Inside apply this sets the ExoPlayer's own playWhenReady, not this class's field.
            playWhenReady = prevPlayWhenReady == true

            // The second argument, true, lets the player handle audio focus for media usage.
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .setUsage(C.USAGE_MEDIA)
                    .build(),
                true
            )
        }?.also { player ->
            surface?.let {
                player.setVideoSurface(it)
            }
            // Moves the stored cue listener onto the new player and clears any old cues first.
            subtitleView?.let {
                clearTextOutput()
                setTextOutput(it, player)
            }
        }

        // Applies a repeat mode chosen through setRepeatMode before this player existed.
        player?.repeatMode = repeatMode
    }

    /**
     * Maps the network speed profile to an initial estimate in bits per second: 100 kbps for LOW
     * and UNSUPPORTED_TOO_LOW, 800 kbps for UNKNOWN and MEDIUM, 1.5 Mbps for HIGH and 30 Mbps for
     * ULTRA_HIGH. It is evaluated once, each time a player is created.
     */
    private fun createBandwidthMeter(): DefaultBandwidthMeter {
        val networkConnectionInfo = NetworkUtil.getNetworkConnectionInfo(context)

        val adaptedDefaultMaxInitialBitrate: Int = when (networkConnectionInfo.speedProfile) {
            NetworkUtil.NetworkConnectionSpeedProfile.UNSUPPORTED_TOO_LOW,
            NetworkUtil.NetworkConnectionSpeedProfile.LOW -> {
                100000
            }

            NetworkUtil.NetworkConnectionSpeedProfile.UNKNOWN,
            NetworkUtil.NetworkConnectionSpeedProfile.MEDIUM -> {
                DEFAULT_MAX_INITIAL_BITRATE
            }

            NetworkUtil.NetworkConnectionSpeedProfile.HIGH -> {
                1500000
            }

            NetworkUtil.NetworkConnectionSpeedProfile.ULTRA_HIGH -> {
                30000000
            }
        }

        Timber.d("networkConnectionInfo : ${networkConnectionInfo}")
        Timber.d("adaptedDefaultMaxInitialBitrate : ${adaptedDefaultMaxInitialBitrate}")

        return DefaultBandwidthMeter.Builder(context)
            .setInitialBitrateEstimate(adaptedDefaultMaxInitialBitrate.toLong())
            .build()
    }

    /**
     * Runs once, on the first READY after preparation. Volume is applied before mute so an
     * explicit mute wins. Example: pending volume 0.5 with muted true first unmutes through
     * trackDeviceVolumeUpdate, then mute(true) mutes again.
     */
    private fun applyPendingPlayerState() {
        Timber.d("applyPendingPlayerState = $pendingPlayerState")

        pendingPlayerState.volume?.let { trackDeviceVolumeUpdate(it, pendingPlayerState.origin) }
        pendingPlayerState.muted?.let { mute(it, pendingPlayerState.origin) }

        // allow the pending state to be set by other API cals again
        pendingPlayerState = PlayerState()
    }

    /**
     * Only the first format of each group is inspected. Groups without a language are skipped, and
     * the label may be null.
     */
    private fun Tracks.findTextTracks(): List<Subtitle> {
        return groups.mapNotNull { group ->
            var subtitle: Subtitle? = null
            if (group.length > 0) {
                val trackFormat = group.getTrackFormat(0)
                if (MimeTypes.getTrackType(trackFormat.sampleMimeType) == C.TRACK_TYPE_TEXT
                    && trackFormat.language != null
                ) {
                    subtitle = Subtitle(trackFormat.label, trackFormat.language)
                }
            }
            subtitle
        }
    }

    /**
     * The label falls back to the language. A track equal to one already listed is added again
     * with " (Alternative)" appended. Example: two English groups labelled "English" give
     * "English" and "English (Alternative)".
     */
    private fun Tracks.findAudioTracks(): List<OasisAudioTrack> {
        val listAudioTracks = mutableListOf<OasisAudioTrack>()
        for (group in groups) {
            if (group.length > 0) {
                val trackFormat = group.getTrackFormat(0)
                if (MimeTypes.getTrackType(trackFormat.sampleMimeType) == C.TRACK_TYPE_AUDIO) {
                    if (trackFormat.language != null) {
                        val trackLabel = trackFormat.label ?: trackFormat.language

                        val audioTrack = OasisAudioTrack(
                            label = trackLabel,
                            language = trackFormat.language
                        )
                        if (listAudioTracks.contains(audioTrack)) {
                            val audioAltTrack =
                                audioTrack.copy(label = "${audioTrack.label} (Alternative)")
                            listAudioTracks.add(audioAltTrack)
                        } else {
                            listAudioTracks.add(audioTrack)
                        }
                    }
                }
            }
        }

        return listAudioTracks
    }

    private fun TrackGroup.getFormats(): List<Format> {
        return (0 until length).map { this.getFormat(it) }
    }

    /**
     * Does nothing when either the timestamp or the range start is unknown.
     */
    private fun checkIfLivePositionInRange() {
        val timeStamp = getCurrentTimestamp()?.time?.toDouble()
        val seekableRange = getSeekableRange()
        val seekableRangeStart = seekableRange?.get(0)

        if (timeStamp != null && seekableRangeStart != null) {
            if (timeStamp < seekableRangeStart) {
                seekToLive()
            }
        }
    }

    /**
     * A null field means nothing is pending for that value.
     */
    data class PlayerState(
        val muted: Boolean? = null,
        val volume: Float? = null,
        val origin: String? = null
    )

    override fun setRepeatMode(repeatMode: Int) {
        /**
         * Stored so initPlayer can apply it to a player created later.
         */
        this.repeatMode = repeatMode
        player?.repeatMode = repeatMode
    }

    private var repeatMode = Player.REPEAT_MODE_OFF
    internal inner class AnalyticsListenerImpl : AnalyticsListener {
        override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, videoSize: VideoSize) {
            super.onVideoSizeChanged(eventTime, videoSize)
            // Width is scaled by the pixel aspect ratio to give the display width. Example: 720 x
            // 576 with a ratio of 1.422 reports 1023 x 576.
            val w = (videoSize.width * videoSize.pixelWidthHeightRatio).toInt()
            listenerHolder.onVideoSizeChanged(w, videoSize.height)
        }

        override fun onVideoInputFormatChanged(
            eventTime: AnalyticsListener.EventTime,
            format: Format,
            decoderReuseEvaluation: DecoderReuseEvaluation?
        ) {
            super.onVideoInputFormatChanged(eventTime, format, decoderReuseEvaluation)
            listenerHolder.onVideoInputFormatChanged(format)
        }
    }

    /**
     * Tracks the previous playback state itself. isPlayedBefore makes sure PAUSE is only reported
     * after PLAY has been reported at least once.
     */
    internal inner class ExoPlayerListenerImpl : DefaultExoPlayerListener() {
        private var currentPlaybackState: Int = Player.STATE_IDLE
        private var isPlayedBefore = false

        override fun onMetadata(metadata: Metadata) {
            super.onMetadata(metadata)

            Timber.d("onMetadata $metadata")

            (0 until metadata.length()).map { metadata.get(it) }.forEach { entry ->
                when (entry) {
                    is EventMessage -> {
                        // EMSG payloads are decoded as UTF-8 JSON into a map. A null parse result
                        // or invalid JSON is logged, and that entry is skipped.
                        try {
                            val eventData = Gson().fromJson(
                                entry.messageData.toString(Charsets.UTF_8),
                                HashMap<String, Any>().javaClass
                            )
                                ?: throw Exception("Cannot parse data")
                            listenerHolder.onMetadataReceived(
                                type = "EMSG",
                                data = eventData
                            )
                        } catch (e: Exception) {
                            Timber.e("Error parsing metadata event: $e")
                        }
                    }

                    else -> {}
                }
            }
        }

        override fun onPlayWhenReadyChanged(
            playWhenReady: Boolean,
            @Player.PlayWhenReadyChangeReason reason: Int
        ) {
            super.onPlayWhenReadyChanged(playWhenReady, reason)

            Timber.d("$playerName onPlayWhenReadyChanged: playWhenReady: $playWhenReady, reason=$reason")

            // PLAY and PAUSE are reported here only in READY. Changes made while buffering are
            // reported by onPlaybackStateChanged when READY arrives.
            if (Player.STATE_READY == currentPlaybackState) {
                if (playWhenReady) {
                    listenerHolder.onPlayerEvent(PlayerEvent.PLAY)
                    isPlayedBefore = true
                } else if (isPlayedBefore) {
                    listenerHolder.onPlayerEvent(PlayerEvent.PAUSE)
                }
            }
        }


        override fun onPlaybackStateChanged(playbackState: Int) {
            super.onPlaybackStateChanged(playbackState)

            // stop() clears currentVideoSource before stopping, so this guard also skips the IDLE
            // callback that stop() triggers.
            if (currentVideoSource == null) {
                return // Ignore a stopped or released player
            }

            Timber.d(
                "$playerName onPlaybackStateChanged: playWhenReady: $playWhenReady " +
                        "playbackState: before=${currentPlaybackState}, after=$playbackState, position=${getCurrentPosition()}, duration= ${getDuration()}"
            )

            val prevPlaybackState = currentPlaybackState
            currentPlaybackState = playbackState

            // Leaving a buffering phase restarts the load-error window, so the next phase gets the
            // full retry time.
            if (prevPlaybackState == Player.STATE_BUFFERING && playbackState != Player.STATE_BUFFERING) {
                initialLoadErrorTimestamp = null
            }

            when (playbackState) {
                Player.STATE_IDLE -> {
                    isContentPrepared = false
                }
                Player.STATE_BUFFERING -> {
                    // BUFFERING is emitted once per buffering phase, not on every repeated
                    // callback.
                    if (prevPlaybackState != Player.STATE_BUFFERING) {
                        listenerHolder.onPlayerEvent(PlayerEvent.BUFFERING)
                    }

                    skipToEndIfBufferingNearEnd()
                }
                Player.STATE_READY -> {
                    // PREPARED and the pending mute and volume replay happen only on the first
                    // READY after a new preparation.
                    if (!isContentPrepared) {
                        isContentPrepared = true
                        listenerHolder.onPlayerEvent(PlayerEvent.PREPARED)
                        applyPendingPlayerState()
                    }
                    if (prevPlaybackState == Player.STATE_BUFFERING) {
                        listenerHolder.onPlayerEvent(PlayerEvent.READY)
                    }
                    // begin workaround that we must not report the playing state if
                    // we are not actually start playing
                    if (playWhenReady && workaroundPlayerBug(getCurrentPosition(), getDuration())) {
                        listenerHolder.onPlayerEvent(PlayerEvent.PLAY)
                        isPlayedBefore = true
                    } else if (isPlayedBefore) {
                        listenerHolder.onPlayerEvent(PlayerEvent.PAUSE)
                    }
                    // end workaround
                }
                Player.STATE_ENDED -> {
                    // ENDED is reported only when coming from buffering or ready.
                    // isContentPrepared is cleared so later seeks are dropped until the content is
                    // prepared again.
                    if (prevPlaybackState != Player.STATE_ENDED && prevPlaybackState != Player.STATE_IDLE) {
                        listenerHolder.onPlayerEvent(PlayerEvent.ENDED)
                    }
                    isContentPrepared = false
                }
            }
        }

        /**
         * Empty lists are not forwarded, so listeners keep the last non-empty lists they received.
         */
        override fun onTracksChanged(tracks: Tracks) {
            val textTracks = tracks.findTextTracks()
            if (textTracks.isNotEmpty()) {
                listenerHolder.onTextTracksUpdated(textTracks)
            }
            val audioTracks = tracks.findAudioTracks()
            if (audioTracks.isNotEmpty()) {
                listenerHolder.onAudioTracksUpdated(audioTracks)
            }
        }

        /**
         * Returns false when the position is within 2 ms of the end of the media,
         * so that PLAY is not reported for content that is about to end.
         * A missing or zero duration always returns true.
         */
        private fun workaroundPlayerBug(offset: Long, duration: Long?): Boolean {
            // Example: with a duration of 10000, an offset of 9998 returns false and 9997 returns
            // true.
            return when {
                duration == 0L -> true
                duration == null -> true
                else -> offset < (duration - 2)
            }
        }

        /**
         *  If the event 'onPlayerStateChanged' is emitted with [playbackState] buffering
         *  and the cause is the reach of the end of the video we force the [Player#seekTo] to the media duration
         *  to achieve skip to the end of the video.
         *
         *  With this approach we avoid any potential infinite loop that may cause that the video
         *  never ends
         */
        private fun skipToEndIfBufferingNearEnd() {
            val duration = getDuration() ?: return

            if (duration <= 0) return
            if (getCurrentPosition() < 0) return

            // Example: with a duration of 60000, a position of 59600 is 400 ms from the end, so
            // the player seeks to 60000.
            if ((duration - getCurrentPosition()) < 500) {
                Timber.e("onPlayerStateChanged: force seekTo end")
                player?.seekTo(duration)
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            // The error is always reported first, even when playback is recovered below.
            listenerHolder.onError(error.toOasisError())

            if (error.cause is BehindLiveWindowException) {
                Timber.w("BehindLiveWindowException -> re-preparing media source")
                // A live stream that fell behind its window is rebuilt from the current source and
                // prepared again. The single-argument setMediaSource resets to the default
                // position.
                currentVideoSource?.let { jsSource ->
                    val mediaSource = mediaSourceBuilder.buildMediaSource(jsSource)
                    isContentPrepared = false

                    listenerHolder.onPlayerEvent(PlayerEvent.PREPARING)
                    player?.setMediaSource(mediaSource)
                    player?.prepare()
                }

            } else {
                player?.stop()
            }
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            super.onPositionDiscontinuity(oldPosition, newPosition, reason)

            // Only seek discontinuities are consumed. A livestream seek reports timestamps when
            // both are known; other seeks report positions, with 0 when the start position is
            // missing. The pending seek is cleared in every case.
            if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                pendingSeekInfo?.let {
                    if (it.isSeekInLivestream && it.timestampFrom != null) {
                        val timestampTo = getCurrentTimestamp()
                        if (timestampTo != null) {
                            listenerHolder.onSeekTo(it.timestampFrom, timestampTo)
                        }
                    } else {
                        listenerHolder.onSeekTo(it.positionFrom ?: 0, getCurrentPosition())
                    }
                }
                pendingSeekInfo = null
            }
        }

        override fun onLoadError(
            windowIndex: Int,
            mediaPeriodId: MediaSource.MediaPeriodId?,
            loadEventInfo: LoadEventInfo,
            mediaLoadData: MediaLoadData,
            error: IOException,
            wasCanceled: Boolean
        ) {
            super.onLoadError(
                windowIndex,
                mediaPeriodId,
                loadEventInfo,
                mediaLoadData,
                error,
                wasCanceled
            )

            // A load error that CustomLoadErrorHandlingPolicy treats as fatal is reported as
            // PLAYBACK and stops the player at once, whatever the playback state.
            if (CustomLoadErrorHandlingPolicy.isFatal(error)) {
                val oasisError = OasisError(OasisErrorType.PLAYBACK, cause = error)
                listenerHolder.onError(oasisError)
                player?.stop()
                return
            }

            // Errors in READY or ENDED are ignored. During BUFFERING, the first error starts the
            // window, and later ones are ignored until more than 30000 ms have passed since it.
            // Example: errors at 0 s and 12 s are ignored, and one at 31 s is reported. In IDLE
            // the error is reported at once.
            when (currentPlaybackState) {
                Player.STATE_READY, Player.STATE_ENDED -> {
                    // Load errors while ready or ended are ignored
                    return
                }
                Player.STATE_BUFFERING -> {
                    val lastLoadErrorTimestamp = initialLoadErrorTimestamp
                    if (lastLoadErrorTimestamp == null) {
                        initialLoadErrorTimestamp = Date()
                        return
                    }

                    val retryDuration = Date().time - lastLoadErrorTimestamp.time
                    Timber.w("Playback error: retry duration = $retryDuration")

                    if (retryDuration <= MAX_LOAD_ERROR_RETRY_DURATION_MSECS) {
                        return
                    }
                }
            }

            // The underlying cause of the IOException is attached, which may be null.
            val oasisError = OasisError(OasisErrorType.PLAYBACK_NETWORK_CONNECTION_PROBLEM, cause = error.cause)
            listenerHolder.onError(oasisError)

            player?.stop()
        }
    }

    override fun isMuted(): Boolean = isMuted

    /**
     * True from a seek request until its discontinuity arrives or the pending seek is cleared.
     */
    override val isSeeking: Boolean get() = pendingSeekInfo != null

    /**
     * Position seeks fill positionFrom and livestream seeks fill timestampFrom;
     * onPositionDiscontinuity reads one or the other.
     */
    data class PendingSeekInfo(
        val isSeekInLivestream: Boolean,
        val positionFrom: Long? = null,
        val positionTo: Long? = null,
        val timestampFrom: Date? = null,
        val timestampTo: Date? = null
    )

}

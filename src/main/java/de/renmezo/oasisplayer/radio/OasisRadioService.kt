/*
 * A lifecycle service that plays audio through an OasisPlayer and shows the player's state in a
 * media-style notification. Intents with plain action strings drive it. "setContentAction" builds
 * or replaces the player, promotes the service to the foreground once, and queues and plays
 * content. The play, pause and stop actions go through the media session or stop the service. The
 * player pushes UI state back through setState, which rebuilds the shared notification builder on
 * every call. One MediaSessionCompat, created in onCreate, serves every player instance; its token
 * is published to OasisRadioController and cleared again in onDestroy.
 */
package de.renmezo.oasisplayer.radio

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.support.v4.media.session.MediaSessionCompat

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LifecycleService

import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.EmptyUiActions
import de.renmezo.oasisplayer.oasisui.ImageViewUtils
import de.renmezo.oasisplayer.oasisui.UiActions
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.nowPlaying
import de.renmezo.oasisplayer.oasisui.mediasession.OasisMediaSession
import de.renmezo.oasisplayer.oasisui.mediasession.OasisMediaSessionDelegate
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.OasisEnvironment
import de.renmezo.oasisplayer.player_api.OasisPlayer
import de.renmezo.oasisplayer.player_api.PlayerConfiguration
import de.renmezo.oasisplayer.tracking.coral.TrackerInterface
import timber.log.Timber

import kotlinx.coroutines.MainScope

class OasisRadioService : LifecycleService(), UiInterface {

    companion object {
        const val PLAYBACK_NOTIFICATION_CHANNEL_ID = "85eb1bbe3b0344bbe4f5d1b4f76cf257"
        const val PLAYBACK_NOTIFICATION_ID = 11523045
    }

    /**
     * Created once in onCreate and passed to every new player through startMediaSession, so the
     * token published to OasisRadioController stays valid when the player is replaced.
     */
    private lateinit var mediaSession: MediaSessionCompat
    /**
     * Written by "setClickIntentAction"; missing extras or a missing key store null, and the value
     * only reaches the notification on the next update.
     */
    private var clickIntent: PendingIntent? = null
    /**
     * Null means the current player has nothing queued yet; setContent uses this to choose the
     * playlist index, and createPlayer resets it when the player is replaced.
     */
    private var currentContent: ContentResource? = null
    private var oasisMediaSession: OasisMediaSession? = null
    var oasisPlayer: OasisPlayer? = null
    private lateinit var baseNotification: NotificationCompat.Builder
    /**
     * Holds a thumbnail URL and the bitmap fetched for it; the fetch callback writes it and
     * updateNotification reads it.
     */
    var currentIcon: Pair<String, Bitmap?>? = null
    //default value if no meta-data tag is provided in the AndroidManifest
    private var notificationIcon = R.drawable.oasis_ic_notification
    /**
     * Set only by startForegroundService, so only the first content request promotes the service
     * to the foreground.
     */
    var isForegroundService: Boolean = false

    override fun onCreate() {
        super.onCreate()
        val context: Context = this
        mediaSession = MediaSessionCompat(context, "OasisMediaSession").apply {
            isActive = true
        }
        // Must run before the builder below, because setSmallIcon reads notificationIcon only
        // once.
        getNotificationIcon()
        // Listeners already registered with the controller receive this token at once.
        OasisRadioController.setToken(mediaSession.sessionToken)

        // Single builder reused and changed in place by every updateNotification call.
        baseNotification = NotificationCompat.Builder(context, PLAYBACK_NOTIFICATION_CHANNEL_ID)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setStyle(
                androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mediaSession.sessionToken)
            )
            .setSmallIcon(notificationIcon)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

    }

    override var actions: UiActions = EmptyUiActions

    /**
     * Builds the environment and player, then attaches a tracker, the media session, a stop
     * delegate, audio-only mode and this service as its UI. Callers must handle the previous
     * player themselves.
     */
    private fun newPlayerInstance(playerConfiguration: PlayerConfiguration) {
        oasisPlayer = OasisEnvironment(this, playerConfiguration).let { env ->
            OasisPlayer(env).apply {
                addTracker(object: TrackerInterface{
                    override fun track(eventName: String, payloadJson: String) {
                        Intent().apply {
                            action = "TRACKING_INTENT_ACTION"
                            // Restricts the tracking broadcast to receivers in this app's own
                            // package.
                            setPackage(packageName)
                            putExtra("TRACKING_INTENT_EVENT_NAME", eventName)
                            putExtra("TRACKING_INTENT_EVENT_PAYLOAD_JSON", payloadJson)
                            sendBroadcast(this)
                        }
                    }
                })
                this@OasisRadioService.oasisMediaSession = startMediaSession(mediaSession)
                // A stop coming from the media session stops the whole service, not just playback.
                oasisMediaSession?.mediaSessionCallbackDelegate = object : OasisMediaSessionDelegate {
                    override fun onStop(): Boolean {
                        this@OasisRadioService.stopRadioService()
                        return true
                    }
                }
                isAudioOnly = true
                // Registers the service so the player's state updates arrive in setState.
                addUi(this@OasisRadioService)
            }
        }
    }

    /**
     * No player creates one. A configuration that differs by equality replaces the player and
     * forgets the current content. An equal configuration keeps the existing player and its
     * playlist.
     */
    private fun createPlayer(playerConfiguration: PlayerConfiguration) {
        val previousPlayer = oasisPlayer
        if (previousPlayer == null) {
            newPlayerInstance(playerConfiguration)
            Timber.d("OasisRadioService: OasisPlayer instance created with MediaSession token: ${oasisMediaSession?.token}")
        } else if (previousPlayer.environment.playerConfiguration != playerConfiguration) {
            newPlayerInstance(playerConfiguration)
            currentContent = null
            // The old player is destroyed only after its replacement has been built.
            previousPlayer.destroy("New environment set", true)

            Timber.d("OasisRadioService: PlayerConfiguration changed, new OasisPlayer instance created with MediaSession token: ${oasisMediaSession?.token}")
        }
    }

    /**
     * Appends content to the playlist and moves to it. For example, the first item plays at index
     * 0; a second item added while the index is 0 moves to index 1. A null index is treated as 0,
     * so the player moves to index 1.
     */
    private fun setContent(contentResource: ContentResource) {
        oasisPlayer?.addContent(contentResource)
        if (currentContent != null) {
            oasisPlayer?.let {
                it.setPlaylistIndex((it.getPlaylistIndex() ?: 0) + 1)
            }
        } else {
            oasisPlayer?.setPlaylistIndex(0)
        }
        currentContent = contentResource
        oasisPlayer?.play()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("OasisRadioService onStartCommand")
        val receivedAction: String? = intent?.action

        // A null intent or unknown action is only logged.
        when (receivedAction) {
            "stopAction" -> {
                Timber.d("OasisRadioService STOP_ACTION")
                stopRadioService()
            }
            "playAction" -> {
                Timber.d("OasisRadioService PLAY_ACTION")
                mediaSession.controller.transportControls.apply {
                    // Play restarts from position 0 before resuming.
                    seekTo(0)
                    play()
                }
            }
            "pauseAction" -> {
                Timber.d("OasisRadioService PAUSE_ACTION")
                mediaSession.controller.transportControls.pause()
            }
            "setContentAction" -> {
                Timber.d("OasisRadioService SET_CONTENT_ACTION")
                // A PlayerConfiguration is required. Without one, the request is logged and
                // nothing else happens.
                intent.extras?.let {
                    it.getParcelable<PlayerConfiguration>("playerConfigurationKey")
                }?.also { playerConfiguration ->
                    createPlayer(playerConfiguration)
                    // The service enters the foreground before content is set, so the notification
                    // already exists when playback starts.
                    if(!isForegroundService) {
                        startForegroundService()
                    }
                    intent.extras?.let {
                        it.getParcelable<ContentResource>("contentResourceKey")?.also { contentResource ->
                            setContent(contentResource)
                        }
                    } ?: Timber.e("OasisRadioService: ContentResource was not set")
                } ?: run {
                    Timber.e("OasisRadioService: PlayerConfiguration was not set")
                    return super.onStartCommand(intent, flags, startId)
                }
            }
            "setClickIntentAction" -> {
                clickIntent = intent.extras?.let {
                    it.getParcelable<PendingIntent>("clickIntentKey")
                }
            }

            else ->
                Timber.d("OasisRadioService action not recognized: $receivedAction")
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * The channel must exist before startForeground posts a notification that uses its ID.
     */
    private fun startForegroundService() {
        NotificationManagerCompat.from(this).apply {
            createNotificationChannel(this)
            startForeground(PLAYBACK_NOTIFICATION_ID, baseNotification.build())
        }
        isForegroundService = true
    }

    override fun setState(state: UiState) {
        updateNotification(state)
    }

    /**
     * Rebuilds the notification from state: one play or pause action depending on isPlaying, a
     * Stop action, titles, the click intent and, where cached, the thumbnail. Each action has its
     * own request code: 1 for play, 2 for pause, 3 for stop.
     */
    private fun updateNotification(state: UiState) {
        val context: Context = this
        val stopIntentIntent = Intent(context, OasisRadioService::class.java)
        stopIntentIntent.action = "stopAction"
        val stopIntentPendingIntent = PendingIntent.getService(
            context, 3, stopIntentIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )

        val playPauseInfo = if (state.isPlaying) {
            val pauseIntentIntent = Intent(context, OasisRadioService::class.java)
            pauseIntentIntent.action = "pauseAction"
            val pauseIntentPendingIntent = PendingIntent.getService(
                context, 2, pauseIntentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            Triple(R.drawable.ic_pause, "Pause", pauseIntentPendingIntent)
        } else {
            val playIntentIntent = Intent(context, OasisRadioService::class.java)
            playIntentIntent.action = "playAction"
            val playIntentPendingIntent = PendingIntent.getService(
                context, 1, playIntentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            Triple(R.drawable.ic_play, "Play", playIntentPendingIntent)
        }

        baseNotification.apply {
            // The builder is reused, so without clearing, actions would pile up with every update.
            clearActions()
            setContentTitle(state.nowPlaying?.title)
                .setContentText(state.nowPlaying?.subtitle ?: "")
                .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                .addAction(
                    playPauseInfo.first,
                    playPauseInfo.second,
                    playPauseInfo.third
                )
                .addAction(
                    R.drawable.ic_icons_close,
                    "Stop",
                    stopIntentPendingIntent
                )
                .setStyle(
                    androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.sessionToken)
                        .setShowActionsInCompactView(0, 1)
                )
            // When clickIntent is null, any content intent set earlier stays on the builder.
            clickIntent?.also { setContentIntent(it) }

            // A local copy lets the compiler smart-cast the mutable property.
            val currentIcon = currentIcon
            // For example, the first update with URL A finds no cache, so it starts a fetch; the
            // callback stores (A, bitmap), and the next update with A sets the large icon. When
            // the thumbnail changes, the previous large icon stays until a later update after the
            // new fetch.
            if (currentIcon?.first == state.nowPlaying?.thumbnail) {
                if(currentIcon?.second != null) {
                    setLargeIcon(currentIcon.second)
                }
            } else {
                state.nowPlaying?.also {
                    it.thumbnail?.let { thumbnailUrl ->
                        // the fetched bitmap is cached and shown with the next notification update
                        ImageViewUtils.fetchImage(
                            MainScope(), thumbnailUrl,
                            ImageViewUtils.CustomTarget(
                                100,
                                100,
                                { bitmap: Bitmap ->
                                    this@OasisRadioService.currentIcon =
                                        Pair(thumbnailUrl, bitmap)
                                }
                            )
                        )
                    }
                }
            }
        }

        NotificationManagerCompat.from(context).apply {
            // Posting with the same ID replaces the foreground notification.
            notify(PLAYBACK_NOTIFICATION_ID, baseNotification.build())
        }
    }

    /**
     * Unregisters as UI before destroying the player, removes the notification and clears the
     * published token, so controller listeners keep no dead token.
     */
    override fun onDestroy() {
        oasisPlayer?.also {
            it.removeUi(this)
            it.destroy()
            oasisPlayer = null
        }
        NotificationManagerCompat.from(this).apply {
            cancel(PLAYBACK_NOTIFICATION_ID)
        }
        OasisRadioController.setToken(null)
        super.onDestroy()
    }

    private fun stopRadioService() {
        // Removes the notification, then stopSelf leads to onDestroy.
        stopForeground(true)
        stopSelf()
    }

    private fun createNotificationChannel(notificationManager: NotificationManagerCompat) {
        // On Android 8.0 and later, the channel's low importance governs the notification, not the
        // builder's PRIORITY_HIGH.
        val channel = NotificationChannel(
            PLAYBACK_NOTIFICATION_CHANNEL_ID,
            resources.getString(R.string.oasis_notification_channel_name),
            NotificationManager.IMPORTANCE_LOW
        )
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Reads the icon resource from this service's manifest meta-data and keeps the default when
     * the key is absent. Any exception, including missing metaData, leaves the default and logs a
     * warning.
     */
    private fun getNotificationIcon() {
        try {
            notificationIcon = packageManager.getServiceInfo(
                ComponentName(this, javaClass), PackageManager.GET_META_DATA
            ).metaData.getInt("oasis.radio.notification.icon", notificationIcon)
        } catch (e: Exception) {
            Timber.w("Failed to load notification icon from meta-data. Remember to add meta-data tag with name \"oasis.radio.notification.icon\" and a drawable resource to OasisRadioService in the AndroidManifest to personalize the notification icon.")
        }
    }

}

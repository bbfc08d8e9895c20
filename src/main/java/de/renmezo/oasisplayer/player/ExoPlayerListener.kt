/*
 * Combines player, media-source and DRM-session listener interfaces so one object can receive all
 * three.
 */
package de.renmezo.oasisplayer.player

import androidx.media3.common.Player
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaSourceEventListener

interface ExoPlayerListener : Player.Listener, MediaSourceEventListener, DrmSessionEventListener

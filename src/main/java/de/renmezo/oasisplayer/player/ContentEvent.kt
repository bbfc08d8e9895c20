/*
 * Defines a closed set of playback events: singletons for transitions that carry no data, and data
 * classes for events that do, so a `when` over ContentEvent can be exhaustive. Seek and
 * PositionUpdated hold nullable fields because a point can be given as a number or as a Date.
 */
package de.renmezo.oasisplayer.player

import de.renmezo.oasisplayer.error.OasisError
import java.util.Date

sealed class ContentEvent {
    object Started : ContentEvent()

    data class Prepared(val autoPlay: Boolean) : ContentEvent()

    object Ended : ContentEvent()
    data class Error(@JvmField val error: OasisError) : ContentEvent()
    object Stopped : ContentEvent()
    object Playing : ContentEvent()
    object Paused : ContentEvent()
    object StallStarted : ContentEvent()
    object StallEnded : ContentEvent()

    data class Seek(
        @JvmField val positionFrom: Double?,
        @JvmField val positionTo: Double?,
        @JvmField val timestampFrom: Date?,
        @JvmField val timestampTo: Date?
    ) : ContentEvent() {
        /**
         * Each secondary constructor fills one pair and nulls the other, while the primary
         * constructor still accepts any mix of nulls.
         */
        constructor(positionFrom: Double, positionTo: Double) : this(
            positionFrom,
            positionTo,
            null,
            null
        )

        constructor(timestampFrom: Date, timestampTo: Date) : this(
            null,
            null,
            timestampFrom,
            timestampTo
        )
    }

    data class PositionUpdated(
        @JvmField val position: Double?,
        @JvmField val duration: Double?,
        @JvmField val timestamp: Date?,
        @JvmField val distanceToLive: Double?
    ) : ContentEvent()

    data class VideoSizeChanged(
        @JvmField val width: Int,
        @JvmField val height: Int
    ) : ContentEvent()

    data class VolumeChanged(
        @JvmField val volume: Double,
        @JvmField val muted: Boolean
    ) : ContentEvent()
}

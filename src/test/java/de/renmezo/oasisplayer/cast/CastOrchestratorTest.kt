/*
 * Each test drives OasisCastMock into a connection, playback or error state and records every
 * state the orchestrator emits through its listener, mostly checking the last one. The tests also
 * check what the mock receiver ends up playing, and at what position. JUnit creates a new instance
 * for each test, so the mock, the orchestrator and the recorded states start fresh every time.
 */
package de.renmezo.oasisplayer.cast

import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.player_api.ContentResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The orchestrator's state changes as the cast device's state changes (OasisCastMock plays the device). */
@RunWith(RobolectricTestRunner::class)
class CastOrchestratorTest {
    private val cast = OasisCastMock()
    private val orchestrator = CastOrchestrator(cast)
    private val states = mutableListOf<CastOrchestrator.State>()
    /**
     * Its duration of 100.0 is what CastReplay reports once the receiver finishes.
     */
    private val vod = ContentResource(id = "vod-1", contentType = "vod", duration = 100.0)
    private val other = ContentResource(id = "vod-2", contentType = "vod")

    init {
        // The listener is set in init, so states from the very first load are recorded.
        orchestrator.listener = { states += it }
    }

    @Test
    fun playsLocallyWithoutReceiverAndCastsOnceItIsReady() {
        // With no receiver connected, a load simply becomes local Playback with the same options.
        orchestrator.load(CastOrchestrator.LoadOptions(listOf(vod)))
        assertEquals(CastOrchestrator.State.Playback(CastOrchestrator.LoadOptions(listOf(vod))), states.last())

        // Local playback reports its position; the receiver gets ready and takes over from there.
        orchestrator.uiInterface.setState(UiStateData(playlist = listOf(vod), playlistIndex = 0, position = 42.0))
        // Once the receiver is ready, it takes over the local item at the local position of 42.
        cast.transitionToReadyForPlayback()

        assertEquals(CastOrchestrator.State.Casting, states.last())
        assertEquals("vod-1", cast.currentState.nowPlaying?.contentResource?.id)
        assertEquals(42.0, cast.currentState.nowPlaying?.position)
    }

    @Test
    fun waitsWhileTheReceiverPreparesAndAsksBeforeReplacingOtherMedia() {
        // A receiver that is connected but not yet ready makes the load wait in the preparing
        // state.
        cast.currentState = OasisCastState(connectionState = OasisCastConnectionState.Connected)
        orchestrator.load(CastOrchestrator.LoadOptions(listOf(vod)))
        assertEquals(CastOrchestrator.State.ChromecastIsPreparingForPlayback, states.last())

        // Another sender puts other media on the receiver: the user is asked, and only a forced load replaces it.
        cast.transitionToReadyForPlayback()
        cast.cast(other)
        // Media from elsewhere on the ready receiver puts the orchestrator into CastNoForceReplace
        // and leaves vod-2 playing.
        assertTrue(states.last() is CastOrchestrator.State.CastNoForceReplace)
        assertEquals("vod-2", cast.currentState.nowPlaying?.contentResource?.id)

        // Only a load with castForceReplace replaces the other media and starts casting.
        orchestrator.load(CastOrchestrator.LoadOptions(listOf(vod), castForceReplace = true))
        assertEquals(CastOrchestrator.State.Casting, states.last())
        assertEquals("vod-1", cast.currentState.nowPlaying?.contentResource?.id)
    }

    @Test
    fun castingOneItemOfAPlaylistDoesNotReloadOnEveryUpdate() {
        cast.transitionToReadyForPlayback()
        // playlistIndex 1 casts the second item, vod-2. The state count is taken after that cast.
        orchestrator.load(CastOrchestrator.LoadOptions(listOf(vod, other), playlistIndex = 1))
        val casts = states.size

        cast.updateNowPlaying { copy(position = 10.0) }

        // A position update of the same item emits no new state and starts no reload.
        assertEquals(casts, states.size)
        assertEquals("vod-2", cast.currentState.nowPlaying?.contentResource?.id)
    }

    @Test
    fun finishedVodOffersReplayAndEndingSessionResumesLocally() {
        cast.transitionToReadyForPlayback()
        orchestrator.load(CastOrchestrator.LoadOptions(listOf(vod)))
        // A finished VoD offers replay with its load options and its duration of 100.
        cast.transitionToIdle(OasisCastIdleReason.Finished)
        assertEquals(CastOrchestrator.State.CastReplay(CastOrchestrator.LoadOptions(listOf(vod)), 100.0), states.last())

        orchestrator.load(CastOrchestrator.LoadOptions(listOf(vod)))
        cast.updateNowPlaying { copy(position = 30.0) }
        // Ending the session hands playback back to the local player.
        cast.transitionToSessionEnding()

        val resumed = states.last() as CastOrchestrator.State.Playback
        // The local player resumes at the receiver's last position, 30, and the playback is
        // flagged as a handover.
        assertEquals(30.0, resumed.loadOptions.resources.single().position)
        assertTrue(resumed.isHandoverFromChromecast)
    }

    @Test
    fun receiverErrorShowsAndIsRetriedOnceGone() {
        cast.transitionToReadyForPlayback()
        orchestrator.load(CastOrchestrator.LoadOptions(listOf(vod)))
        val error = OasisError(OasisErrorType.CHROMECAST, message = "receiver failed")
        // Setting an error on the receiver's state shows CastError with that error.
        cast.currentState = cast.currentState.copy(error = error)
        assertEquals(CastOrchestrator.State.CastError(error), states.last())

        // Clearing the error returns the orchestrator to Casting.
        cast.currentState = cast.currentState.copy(error = null)
        assertEquals(CastOrchestrator.State.Casting, states.last())
    }

    @Test
    fun resourceWithoutIdIsNotCast() {
        cast.transitionToReadyForPlayback()
        // A resource without an id is never cast, even with the receiver ready: no state is
        // emitted and nothing plays.
        orchestrator.load(CastOrchestrator.LoadOptions(listOf(ContentResource(title = "no id"))))

        assertEquals(listOf<CastOrchestrator.State>(), states)
        assertEquals(null, cast.currentState.nowPlaying)
    }
}

/*
 * Runs the player so playback can move between the local device and a Chromecast, driven by state
 * changes from a CastOrchestrator created in afterInit. Each new orchestrator state drops the
 * current cast UI adapter, then swaps the player client, starts local playback, or installs a UI
 * adapter for that state. Content, playlist index and restored state are forwarded to the
 * orchestrator through callCastOrchestratorIfReady. The latest state is cached so that setupClient
 * can apply the receiver's seek data when playback comes back from a Chromecast.
 */
package de.renmezo.oasisplayer.cast

import android.os.Parcelable

import de.renmezo.oasisplayer.oasiscore.OasisCoreClient
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.player_api.BootstrapClient
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.OasisEnvironment
import de.renmezo.oasisplayer.player_api.OasisPlayer
import de.renmezo.oasisplayer.player_api.OasisPlayerClient

class OasisPlayerWithChromecast(environment: OasisEnvironment) : OasisPlayer(environment) {

    /**
     * Assigned in afterInit, so the other members that use it depend on afterInit having run.
     */
    private lateinit var castOrchestrator: CastOrchestrator
    private var uiAdapter: UiAdapter? = null
    /**
     * Caches the orchestrator's latest state for setupClient and callCastOrchestratorIfReady. It
     * starts as Idle, which matches local playback.
     */
    private var currentCastOrchestratorState: CastOrchestrator.State = CastOrchestrator.State.Idle
    /**
     * Reads OasisCast.getInstance() on every access instead of storing the result.
     */
    private val oasisCast: OasisCast
        get() = OasisCast.getInstance()

    override fun afterInit() {
        castOrchestrator = CastOrchestrator(oasisCast)
        // The previous adapter is destroyed before any branch runs, so at most one state-specific
        // adapter exists at a time.
        castOrchestrator.listener = {
            currentCastOrchestratorState = it
            uiAdapter?.destroy()
            uiAdapter = null
            if (it == CastOrchestrator.State.Idle) { // Return to local playback
                // Takes the orchestrator UI off and goes back to a fresh bootstrap client. That UI
                // is added again in setupClient once an OasisCoreClient is set up.
                removeUi(castOrchestrator.uiInterface)
                swapClient(BootstrapClient())
            } else {
                if (it is CastOrchestrator.State.ChromecastIsPreparingForPlayback) {
                    ui.setState(UiStateData(isReadyForPlayback = false))
                } else {
                    if (it is CastOrchestrator.State.Playback) {
                        // Creating the core client leads into setupClient, which reads the
                        // Playback state cached just above.
                        startLocalPlayback()
                    } else if (it == CastOrchestrator.State.Casting) {
                        removeUi(castOrchestrator.uiInterface)
                        swapClient(OasisCastPlayerClient(oasisCast))
                        uiAdapter = CastingUiAdapter(environment.context, oasisCast, ui, fullscreenCoordinator)
                    } else if (it is CastOrchestrator.State.CastNoForceReplace) {
                        uiAdapter = CastNoForceReplaceUiAdapter(environment.context, oasisCast, castOrchestrator, it, ui, fullscreenCoordinator)
                    } else if (it is CastOrchestrator.State.CastReplay) {
                        uiAdapter = CastReplayUiAdapter(environment.context, oasisCast, castOrchestrator, it, ui, fullscreenCoordinator)
                    } else if (it is CastOrchestrator.State.CastError) {
                        uiAdapter = CastErrorUiAdapter(it, ui, fullscreenCoordinator)
                    }
                }
            }
        }
        callCastOrchestratorIfReady()
    }

    override fun restoreState(state: Parcelable) {
        super.restoreState(state)
        callCastOrchestratorIfReady()
    }

    private fun startLocalPlayback() {
        createOasisCoreClient()
    }

    override fun setupClient(client: OasisPlayerClient, state: OasisPlayer.PlayerState) {
        // When handing over from chromecast, we want to set the seek position which was determined on the receiver
        (currentCastOrchestratorState as? CastOrchestrator.State.Playback)?.run {
            // Uses the receiver's resources and playlist index only for a handover from
            // Chromecast. A plain local start keeps the given state.
            super.setupClient(client, if (isHandoverFromChromecast) state.copy(
                contentResources = loadOptions.resources,
                playlistIndex = loadOptions.playlistIndex
            ) else state)
        } ?: run {
            super.setupClient(client, state)
        }
        if (client is OasisCoreClient) {
            addUi(castOrchestrator.uiInterface)
        }
    }

    override fun setPlaylistIndex(index: Int) {
        super.setPlaylistIndex(index)
        callCastOrchestratorIfReady()
    }

    override fun addContent(contentResources: List<ContentResource>) {
        super.addContent(contentResources)
        callCastOrchestratorIfReady()
    }

    // Loads the bootstrap client's playlist into the cast orchestrator once content and a playlist index are known
    private fun callCastOrchestratorIfReady() {
        // Once local playback has been chosen, later content or index changes are not forwarded to
        // the orchestrator.
        if (currentCastOrchestratorState is CastOrchestrator.State.Playback) {
            return
        }
        // Forwards only while the bootstrap client is active. Any other client, or a null state,
        // stops here.
        val playerState = (client as? BootstrapClient)?.playerState
            ?: return
        if (playerState.contentResources.isEmpty()) {
            return
        }
        // With two resources but no index chosen yet, nothing loads. A later setPlaylistIndex(1)
        // call passes both to the orchestrator.
        val playlistIndex = playerState.playlistIndex ?: return
        castOrchestrator.load(
            CastOrchestrator.LoadOptions(
                resources = playerState.contentResources,
                playlistIndex = playlistIndex))
    }

    override suspend fun onDestroy(abortReason: String?) {
        // Releases the adapter and the orchestrator before the base class tears down the player.
        uiAdapter?.destroy()
        castOrchestrator.destroy()
        super.onDestroy(abortReason)
    }
}

/*
 * Turns the player's end-of-playlist recommendations into a countdown state that, unless
 * interrupted, starts the first recommendation. Player state from controlsViewModel and user
 * actions sent through upstream are both mapped to Result values and merged. transformLatest
 * expands a RecommendationsAvailable result into an 8000 ms countdown of Tick results, and cancels
 * that countdown when a newer result arrives. scan folds the results into a RecommendationState,
 * and a Play result also dispatches PlayRecommendationIndex back to controlsViewModel. stateIn
 * shares the state, so nothing upstream is collected until a subscriber appears.
 */
package de.renmezo.oasisplayer.oasisui.recommendation

import de.renmezo.oasisplayer.oasisui.ViewModel
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import de.renmezo.oasisplayer.player_api.thumbnailOrPoster
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.*
import kotlin.math.max

private const val RECOMMENDATION_COUNTDOWN_MS = 8000L
const val RECOMMENDATION_COUNTDOWN_TICK_MS = 100L

/**
 * Every field keeps its default: hidden, no recommendations and countdown inactive. It seeds scan
 * and stateIn, and Reset and Play return to it.
 */
internal val EMPTY_RECOMMENDATION_STATE = RecommendationState()

class RecommendationViewModel(
    private val controlsViewModel: ControlsViewModel,
    scope: CoroutineScope = MainScope()
) : ViewModel<RecommendationAction, RecommendationState> {
    // Actions only reach the pipeline while the state flow has a collector. The single extra
    // buffer slot lets dispatch emit without suspending.
    private val upstream = MutableSharedFlow<RecommendationAction>(extraBufferCapacity = 1)

    // Events from both sources that the scan below folds into a RecommendationState.
    private sealed class Result {
        data class RecommendationsAvailable(val recommendations: List<Recommendation>) : Result()
        data class Tick(val remainingMs: Long) : Result()
        object CancelCountdown : Result()
        object Reset : Result()
        data class Play(val item: Recommendation) : Result()
    }


    //TODO this needs more cleanup
    private val recommendationsFromPlayerFlow =
        controlsViewModel.flow.distinctUntilChanged { old, new -> old.playlistEnded == new.playlistEnded && old.playlist == new.playlist }
            .map { controlsState ->
                when {
                    // This is only evaluated again when playlistEnded or playlist changes. Each
                    // recommendation keeps its list position as index, which Play later sends back
                    // to controlsViewModel. Any other state, including an ended playlist with no
                    // recommendations, yields Reset.
                    controlsState.playlistEnded && controlsState.recommendations.isNotEmpty() ->
                        Result.RecommendationsAvailable(
                            controlsState.recommendations.mapIndexed { index, it ->
                                Recommendation(
                                    index,
                                    it.title,
                                    it.subtitle,
                                    it.duration,
                                    it.ageRestriction,
                                    it.thumbnailOrPoster,
                                    it.extras["brand"]?.toString(),
                                    it.parentalRatingCategories
                                )
                            })
                    else -> Result.Reset
                }
            }

    //will never complete
    private val actionToResultFlow = upstream.map { action ->
        when (action) {
            RecommendationAction.Close -> Result.Reset
            RecommendationAction.CancelCountdown -> Result.CancelCountdown
            is RecommendationAction.Play -> Result.Play(action.item)
        }
    }

    /**
     * Emits countdown ticks that count down from [totalMs] to 0 by [tickIntervalMs] in both flow emissions and actual delays, e.g.
     *
     * - TotalTime: 5s
     * - Ticks: 500ms
     * - generates a delay of 500ms 10 times and roughly 5s until it ends
     *
     * Emitted values go 4500, 4000, 3500, ... 500, 0
     */
    internal fun countdown(totalMs: Long, tickIntervalMs: Long): Flow<Long> {
        // Throws IllegalArgumentException unless the total exceeds the tick, so countdown(100,
        // 100) fails. The values used below, 8000 and 100, give 80 ticks that run from 7900 down
        // to 0.
        require(totalMs > 0L && tickIntervalMs > 0L && totalMs > tickIntervalMs)

        return flow {
            var remaining = totalMs
            if (remaining <= 0L) return@flow
            delay(tickIntervalMs)
            while (true) {
                // Clamping keeps the last value at 0 even when the total is not a multiple of the
                // tick: 250 by 100 emits 150, 50, 0.
                remaining = max(0L, remaining - tickIntervalMs)
                emit(remaining)
                if (remaining <= 0L) break
                delay(tickIntervalMs)
            }
        }
    }


    // a new result cancels a running countdown; only a finished countdown plays the first recommendation
    override val flow: StateFlow<RecommendationState> = merge(actionToResultFlow, recommendationsFromPlayerFlow)
        .transformLatest { result ->
            when (result) {
                is Result.RecommendationsAvailable -> countdown(8000, 100)
                    .map<Long, Result> { Result.Tick(it) }
                    .onStart { emit(result) }
                    .onCompletion { emit(Result.Play(result.recommendations.first())) }
                else -> flowOf(result)
            }.let { emitAll(it) }
        }
        .scan(EMPTY_RECOMMENDATION_STATE) { old, result ->
            when (result) {
                is Result.RecommendationsAvailable -> RecommendationState(
                    isVisible = true,
                    recommendations = result.recommendations,
                    countdownActive = true
                )
                is Result.Play -> {
                    // This runs inside scan, as a side effect of folding the Play result. The
                    // index is the position assigned when the recommendations were mapped.
                    controlsViewModel.dispatch(ControlsAction.PlayRecommendationIndex(result.item.index))
                    //start playlist with selected item
                    EMPTY_RECOMMENDATION_STATE
                }
                // Only the flag changes, and countdownMsLeft keeps its last value.
                Result.CancelCountdown -> old.copy(countdownActive = false)
                Result.Reset -> EMPTY_RECOMMENDATION_STATE //hide ux
                is Result.Tick -> old.copy(countdownMsLeft = result.remainingMs)
            }
        }.stateIn(scope, SharingStarted.WhileSubscribed(), EMPTY_RECOMMENDATION_STATE)


    // tryEmit never suspends. When the buffer slot is taken it returns false and the action is
    // dropped.
    override fun dispatch(action: RecommendationAction) {
        upstream.tryEmit(action)
    }
}

package de.renmezo.oasisplayer.oasisui.recommendation

private const val RECOMMENDATION_COUNTDOWN_MS = 8000L
/**
 * The countdown advances in 100 ms ticks, so 8000 ms takes 80 ticks.
 */
const val RECOMMENDATION_COUNTDOWN_TICK_MS = 100L

internal val EMPTY_RECOMMENDATION_STATE = RecommendationState()

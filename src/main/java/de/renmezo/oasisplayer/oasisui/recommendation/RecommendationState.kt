package de.renmezo.oasisplayer.oasisui.recommendation

/**
 * The OasisPlayer provides functionality to display recommendations. This class represents the
 * state of the recommendation UI.
 */
data class RecommendationState(
    val isVisible: Boolean = false,
    val recommendations: List<Recommendation> = emptyList(),
    val countdownActive: Boolean = false,
    val countdownMs: Long = 8000L,
    val countdownMsLeft: Long = 8000L
)

/*
 * Holds five fixed composable lambdas, each of which renders Disclaimer with one DisclaimerState.
 * The variants are: an age rating of 16, an age rating of 16 with an extra "Violence" argument,
 * product placement, the None type, and product placement with visible set to false. Together they
 * cover each shown type and both visibility values.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.disclaimer.DisclaimerState
import de.renmezo.oasisplayer.oasisui.disclaimer.DisclaimerType

/**
 * Each lambda builds its DisclaimerState inline whenever it is composed, so no state is shared
 * between lambdas or with callers.
 */
internal object ComposableSingletonsDisclaimerKt {

/**
 * Lambda 1 @ Disclaimer.kt
 */
internal val `lambda-1`: @Composable () -> Unit = { ->
    Disclaimer(
        DisclaimerState(
            type = DisclaimerType.AgeRating(16),
            visible = true
        )
    )
}

/**
 * Lambda 2 @ Disclaimer.kt
 */
internal val `lambda-2`: @Composable () -> Unit = { ->
    Disclaimer(
        DisclaimerState(
            type = DisclaimerType.AgeRating(16, "Violence"),
            visible = true
        )
    )
}

/**
 * Lambda 3 @ Disclaimer.kt
 */
internal val `lambda-3`: @Composable () -> Unit = { ->
    Disclaimer(
        DisclaimerState(
            type = DisclaimerType.ProductPlacement,
        visible = true
        )
    )
}

/**
 * Lambda 4 @ Disclaimer.kt
 */
internal val `lambda-4`: @Composable () -> Unit = { ->
    Disclaimer(
        DisclaimerState(
            type = DisclaimerType.None,
            visible = true
        )
    )
}

/**
 * Lambda 5 @ Disclaimer.kt
 */
internal val `lambda-5`: @Composable () -> Unit = { ->
    Disclaimer(
        DisclaimerState(
            type = DisclaimerType.ProductPlacement,
            visible = false
        )
    )
}
}

/*
 * Draws a seek bar for live playback by handing all of its arguments to the shared ProgressBar
 * unchanged, so it looks and behaves the same as that bar. Callers may leave out the callbacks and
 * focus requesters, and a preview shows the bar inside OasisTheme.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.tooling.preview.Preview
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.ProgressBar
import de.renmezo.oasisplayer.oasisui.compose.tv.FocusedComposable

/**
 * Callbacks default to no-ops. A focus requester that is left out is created with remember, so the
 * same one survives recomposition at this call site.
 */
@Composable
fun LiveSeekBar(
    progressSecsFloat: Float,
    durationSecsFloat: Float,
    actionBarPublisher: (ActionBarAction) -> Unit = {},
    sliderFocusRequester: FocusRequester = remember { FocusRequester() },
    tvActionBarFocusRequester: FocusRequester = remember { FocusRequester() },
    focusUpdater: (FocusedComposable) -> Unit = {},
    onProgressBarSelectedTv: () -> Unit = {},
    hideControls: () -> Unit = {},
    isTv: Boolean = false,
) {
    // Every argument is passed through; ProgressBar takes no live flag of its own.
    ProgressBar(
        progressSecsFloat = progressSecsFloat,
        durationSecsFloat = durationSecsFloat,
        actionBarPublisher = actionBarPublisher,
        sliderFocusRequester = sliderFocusRequester,
        tvActionBarFocusRequester = tvActionBarFocusRequester,
        focusUpdater = focusUpdater,
        onProgressBarSelectedTv = onProgressBarSelectedTv,
        hideControls = hideControls,
        isTv = isTv
    )
}

@Preview
@Composable
fun LiveSeekBarPreview() {
    OasisTheme {
        // Passes zero for both progress and duration and uses the defaults for every other
        // parameter.
        LiveSeekBar(0f, 0f)
    }
}

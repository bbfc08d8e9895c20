/*
 * Each test calls one rule directly, without composing any UI, under Robolectric so that string
 * resources resolve.
 */
package de.renmezo.oasisplayer.oasisui.compose

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.error.YouthProtectionError
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.popup.LanguagePopupPositionProvider
import de.renmezo.oasisplayer.oasisui.error.ErrorState
import de.renmezo.oasisplayer.oasisui.isLiveEdgeOrAlmost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules under the Compose controls' screens: the error text, where the landscape menu opens, the live indicator. */
@RunWith(RobolectricTestRunner::class)
class ComposeRulesTest {
    @Test
    fun theErrorScreenNamesTheTypeAndGivesTheMessageOfItsKindOrAge() {
        val context = RuntimeEnvironment.getApplication()
        // The title names the error type, and the message comes from that type's kind.
        assertEquals(ErrorState("Error: playback", "This video cannot be played right now."),
            ErrorState.getErrorState(context, OasisError(OasisErrorType.PLAYBACK)))
        assertEquals("This video is not available in your region.",
            ErrorState.getErrorState(context, OasisError(OasisErrorType.CONTENT_GEOBLOCKING)).errorMessage)
        // The start of the youth-protection window is cut out of the message: age 18 gives 11 pm,
        // while 16 and no age both give 10 pm.
        assertEquals(listOf("11 pm", "10 pm", "10 pm"), listOf(18, 16, null).map {
            ErrorState.getErrorState(context, YouthProtectionError(it, null, null)).errorMessage.substringAfter("between ").substringBefore(" and")
        })
    }

    @Test
    fun theLanguagePopupOpensBelowItsAnchorAtItsRightEdgeAndOnTvAboveAtTheIcon() {
        // The anchor spans x 100 to 1000 and y 500 to 560, and the popup is 300 by 200.
        val anchor = IntRect(100, 500, 1000, 560)
        fun place(provider: LanguagePopupPositionProvider) =
            provider.calculatePosition(anchor, IntSize(1200, 800), LayoutDirection.Ltr, IntSize(300, 200))
        // By default the popup's right edge meets the anchor's right edge, 1000 − 300 = 700, and
        // its top sits at the anchor's bottom, 560.
        assertEquals(IntOffset(700, 560), place(LanguagePopupPositionProvider()))
        // On TV, x is the icon position, 450, and the popup sits above the anchor: 500 − 200 =
        // 300.
        assertEquals(IntOffset(450, 300), place(LanguagePopupPositionProvider(languageIconPosition = 450, isTv = true)))
    }

    @Test
    fun theLiveIndicatorCountsUpToASecondBehindTheEdgeAsLive() {
        // isLiveEdge counts as live even 5000 behind the edge. A timeshift of 1000 still counts as
        // live, but 1001 does not.
        assertEquals(listOf(true, true, true, false), listOf(UiStateData(isLiveEdge = true, timeshift = 5000),
            UiStateData(), UiStateData(timeshift = 1000), UiStateData(timeshift = 1001)).map { it.isLiveEdgeOrAlmost() })
    }
}

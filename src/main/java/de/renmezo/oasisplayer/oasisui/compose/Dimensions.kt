/*
 * Holds the fixed dp and sp sizes for the Compose player UI, with one shared instance per screen
 * breakpoint. Only SMALL differs: it lowers the medium font to 14sp and scales the teaser and
 * recommendation sizes by 0.7. Every other breakpoint gets the medium instance. Derived sizes must
 * be declared after their bases, because properties initialize in declaration order.
 */
package de.renmezo.oasisplayer.oasisui.compose

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView.ScreenBreakpoint

class Dimensions private constructor(breakPoint: OasisControlsView.ScreenBreakpoint) {
    val tinyPadding = 4.dp
    val smallPadding = 8.dp
    val mediumPadding = 16.dp
    val mediumPlusPadding = 20.dp
    val largePadding = 24.dp
    val extraLargePadding = 32.dp
    val smallMargin = 8.dp

    val fullscreenIconSize = 40.dp

    val sliderHeight = 6.dp
    /**
     * Scales with the slider height: 6dp times 2.7 gives 16.2dp.
     */
    val thumbSize = sliderHeight * 2.7f
    val actionBarHeight = 46.dp

    val playPauseButtonSize = 48.dp
    val skipPreviousDimens = 32.dp
    val skipNextDimens = 32.dp
    val liveIndicatorViewExtendedWidth = 104.dp
    val tickIconSize = 24.dp
    val oasisBottomContainerPeekHeight = 32.dp

    val tvActionButtonSize = 40.dp
    val tvActionButtonBorderWidth = 3.dp
    val oasisTimelineBottomPadding = 18.dp

    val infoTextPadding = 6.dp
    /**
     * A quarter of the slider height, which is 1.5dp.
     */
    val thumbTopPadding = sliderHeight / 4f

    /**
     * Corner radius of the info text background.
     */
    val infoTextRadius = 6.dp

    /**
     * Corner radius of the thumb.
     */
    val thumbRadius = 8.dp

    val smallFontSize = 12.sp
    val mediumFontSize = when (breakPoint) {
        ScreenBreakpoint.SMALL -> 14.sp
        else -> 16.sp
    }
    val largeFontSize = 16.sp

    /**
     * On SMALL every scaled size shrinks to 70 percent, so teaserWidth becomes 246dp times 0.7, or
     * 172.2dp.
     */
    private val scalingFactor = when (breakPoint) {
        ScreenBreakpoint.SMALL -> 0.7f
        else -> 1f
    }

    val teaserWidth = 246.dp * scalingFactor
    val recommendationListCornerSize = largePadding * scalingFactor
    val recommendationCloseIconSize = fullscreenIconSize * scalingFactor
    val recommendationListContentPadding = mediumPlusPadding * scalingFactor

    /**
     * Multiplying sp by a float keeps the sp unit, so on SMALL this is 12sp times 0.7, or 8.4sp.
     */
    val teaserFontSizeSmall = smallFontSize * scalingFactor
    val teaserFontSizeLarge = largeFontSize * scalingFactor
    val teaserInfoTextPaddingVerticalPortrait = smallPadding * scalingFactor
    val teaserInfoTextPaddingVerticalLandscape = mediumPadding * scalingFactor
    val teaserInfoTextPaddingHorizontal = mediumPlusPadding * scalingFactor
    val teaserPlayButtonSize = 36.dp * scalingFactor
    val teaserPlayButtonPadding = tinyPadding * scalingFactor
    val teaserProgressIndicatorStrokeWidth = 2.dp * scalingFactor
    val teaserCornerRadius = largePadding * scalingFactor

    /**
     * Both instances are built eagerly and reused, so instance never allocates and callers share
     * the same objects.
     */
    companion object {
        private val small: Dimensions = Dimensions(ScreenBreakpoint.SMALL)
        private val medium: Dimensions = Dimensions(ScreenBreakpoint.MEDIUM)
        fun instance(breakPoint: ScreenBreakpoint): Dimensions = when (breakPoint) {
            ScreenBreakpoint.SMALL -> small
            else -> medium
        }
    }
}

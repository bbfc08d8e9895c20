/*
 * Declares composition locals for the screen breakpoint and its dimensions, which read the SMALL
 * breakpoint when nothing provides a value.
 */
@file:JvmName("OasisControlsViewKt")

package de.renmezo.oasisplayer.oasisui.controls

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import de.renmezo.oasisplayer.oasisui.compose.Dimensions

val LocalScreenBreakpoint: ProvidableCompositionLocal<OasisControlsView.ScreenBreakpoint> =
    compositionLocalOf { OasisControlsView.ScreenBreakpoint.SMALL }

/**
 * The default is built from SMALL, so it matches the breakpoint default above.
 */
val LocalDimensions: ProvidableCompositionLocal<Dimensions> = compositionLocalOf {
    Dimensions.instance(OasisControlsView.ScreenBreakpoint.SMALL)
}

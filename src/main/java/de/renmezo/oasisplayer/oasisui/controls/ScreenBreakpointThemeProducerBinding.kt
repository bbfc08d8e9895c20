package de.renmezo.oasisplayer.oasisui.controls

import android.content.Context

import de.renmezo.oasisplayer.oasisui.servicelocator.ServiceLocator
import de.renmezo.oasisplayer.utils.Utils

/**
 * Provides a binding for [ScreenBreakpointThemeProducer].
 *
 * The breakpoint is [OasisControlsView.ScreenBreakpoint.TV] when [Utils.isTV] reports a TV device,
 * otherwise [OasisControlsView.ScreenBreakpoint.SMALL].
 *
 * ProviderResource for [ScreenBreakpointThemeProducer]
 *
 * Parameters are [ServiceLocator], the current DI container
 * and [Context] which is required in [ScreenBreakpointThemeProducer].
 *
 * @see OasisControlsView.ScreenBreakpoint
 * @see ServiceLocator
 * @see Context
 */
val ScreenBreakpointThemeProducerBinding: (ServiceLocator) -> ScreenBreakpointThemeProducer = {
    val context = it.get(Context::class.java)
    val breakpoint = with(context) {
        // The breakpoint is fixed when the producer is built: TV devices get TV, and every other
        // device, whatever its screen size, gets SMALL; this binding yields no other breakpoint.
        if (Utils.isTV(this)) {
            OasisControlsView.ScreenBreakpoint.TV
        } else {
            OasisControlsView.ScreenBreakpoint.SMALL
        }
    }
    ScreenBreakpointThemeProducer(
        context,
        breakpoint
    )
}

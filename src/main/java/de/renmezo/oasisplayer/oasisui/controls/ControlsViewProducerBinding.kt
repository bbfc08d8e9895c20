package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationViewModel
import de.renmezo.oasisplayer.oasisui.servicelocator.ServiceLocator

/**
 * Provides a binding for the [ControlsViewProducer].
 *
 * ProviderResource for [ControlsViewProducer].
 *
 * Parameters are [ServiceLocator] which contains the dependencies of the [ControlsViewProducer]:
 *
 * @see [ControlsViewModel]
 * @see [RecommendationViewModel]
 * @see [ScreenBreakpointThemeProducer]
 * @see [ControlsViewFactory]
 */
val ControlsViewProducerBinding: (ServiceLocator) -> ControlsViewProducer = {
    ControlsViewProducer(
        it.get(ControlsViewModel::class.java),
        it.get(RecommendationViewModel::class.java),
        it.get(ScreenBreakpointThemeProducer::class.java),
        it.get(ControlsViewFactory::class.java)
    )
}

package de.renmezo.oasisplayer.oasisui.controls

import de.renmezo.oasisplayer.oasisui.ViewPlayerHolder
import de.renmezo.oasisplayer.oasisui.container.BottomContainerAdapter
import de.renmezo.oasisplayer.oasisui.container.BottomContainerController
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationViewModel
import de.renmezo.oasisplayer.oasisui.servicelocator.ServiceLocator

/**
 * Provides a binding for [BottomContainerController].
 *
 * ProviderResource for [BottomContainerController].
 *
 * Parameters are the dependencies of the [BottomContainerController]:
 *
 * @see [BottomContainerAdapter] OptionalParameter in serviceLocator.
 * @see [ScreenBreakpointThemeProducer]
 * @see [ControlsViewModel]
 * @see [RecommendationViewModel]
 * @see [ViewPlayerHolder]
 */
val BottomContainerControllerBinding: (ServiceLocator) -> BottomContainerController = {
    BottomContainerController(
        it.get(ScreenBreakpointThemeProducer::class.java),
        it.get(ControlsViewModel::class.java),
        it.get(RecommendationViewModel::class.java),
        it.get(ViewPlayerHolder::class.java),
        it.getOrNull(BottomContainerAdapter::class.java)
    )
}

/*
 * Turns the controls state, the recommendation state and the themed screen context into one shared
 * stream of controls type, context and view. Each new context empties the view cache. From then
 * on, the first view built for a controls type is reused for that type until the next context
 * arrives.
 */
package de.renmezo.oasisplayer.oasisui.controls

import android.content.Context
import android.view.View
import de.renmezo.oasisplayer.InternalOasisApi
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn

@InternalOasisApi
class ControlsViewProducer(
  controlsViewModel: ControlsViewModel,
  recommendationViewModel: RecommendationViewModel,
  screenBreakpointThemeProducer: ScreenBreakpointThemeProducer,
  controlsViewFactory: ControlsViewFactory,
  shareInScope: CoroutineScope = MainScope()
) {
  private val viewCache: MutableMap<OasisControlsView.ControlsType, View> = mutableMapOf()

  /**
   * Emissions that map to the same controls type are dropped, so a state change that keeps the
   * type produces no new triple.
   */
  private val controlsTypeFlow = combine(
    controlsViewModel.flow,
    recommendationViewModel.flow
  ) { uiState, recommendationState ->
    OasisControlsView.ControlsType.fromState(uiState, recommendationState)
  }.distinctUntilChanged()

  private val contextThemeFlow = screenBreakpointThemeProducer
    .flow
    .map { (_, context) -> context }
    // view cache is cleared on every emitted context
    .onEach { viewCache.clear() }

  val flow: Flow<Triple<OasisControlsView.ControlsType, Context, View?>> = combine(
    contextThemeFlow,
    controlsTypeFlow,
    ::Pair
  ).map { (context, controlsType) ->
    val controlsView = controlsViewFactory
      .createView(context, controlsType)
      .second
    // The factory still builds a view on every emission, but getOrPut returns the view already
    // cached for this type and drops the new one. A null from the factory gives a null view and
    // leaves the cache untouched.
    val finalView = controlsView?.let {
      viewCache.getOrPut(controlsType, { it })
    }

    return@map Triple(controlsType, context, finalView)
  }.shareIn(shareInScope, SharingStarted.WhileSubscribed(), 1)
}

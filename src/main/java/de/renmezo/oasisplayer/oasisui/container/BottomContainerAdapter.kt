package de.renmezo.oasisplayer.oasisui.container

import android.content.Context
import android.view.View
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import de.renmezo.oasisplayer.player_api.OasisPlayer

/**
 * Adapter to bind data to the bottom sheet. An adapter knows how to create the view
 * displayed inside the bottom sheet.
 */
abstract class BottomContainerAdapter {

	/**
	 * Set from outside the adapter. While it is null, hide, collapse and expand do nothing.
	 */
	internal var controller: BottomContainerController? = null

	/**
	 * These calls only forward to the controller. The resulting state comes back through
	 * onStateChanged.
	 */
	fun hide() {
		controller?.hide()
	}

	fun collapse() {
		controller?.collapse()
	}

	fun expand() {
		controller?.expand()
	}

	/**
	 * Implementations must return a view containing the content to display inside the bottom sheet.
	 */
	abstract fun createView(
		context: Context, screenBreakpoint: OasisControlsView.ScreenBreakpoint,
		state: UiState, recycleView: View?
	): View?

	/**
	 * This method is called when the view is added to the view hierarchy.
	 */
	open fun onViewCreated(view: View) {}

	/**
	 * This method is called when the view is removed from the view hierarchy.
	 */
	open fun onViewDestroyed(view: View) {}

	/**
	 * This method is called when the bottom sheet's state changes.
	 */
	open fun onStateChanged(state: BottomContainerState) {

	}

	/**
	 * This method is called when the player attached.
	 */
	open fun onPlayerAttached(player: OasisPlayer) {

	}

	/**
	 * This method is called when the player detached.
	 */
	open fun onPlayerDetached(player: OasisPlayer) {

	}
}

package de.renmezo.oasisplayer.oasisui.container

/**
 * BottomContainerState is a sealed class listing all states the BottomContainer can be in.
 * All after drag states may contain a float [slideOffset] value in the range between -1 (hidden) and 1 (expanded)
 */
sealed class BottomContainerState {

	/**
	 * Float value representing the current position relative to the parent.
	 * This value ranges between -1 (hidden), 0 (collapsed) and 1 (expanded)
	 */
	open val slideOffset: Float = -1f

	/**
	 * BottomContainer is detached.
	 */
	object Detached: BottomContainerState()

	/**
	 * BottomContainer is hidden.
	 */
	object Hidden: BottomContainerState()

	/**
	 * BottomContainer is visible and collapsed.
	 */
	object Collapsed : BottomContainerState() {
		/**
		 * Detached and Hidden keep the default -1, so margins and alpha treat them as fully
		 * hidden.
		 */
		override val slideOffset: Float = 0f
	}

	/**
	 * BottomContainer is visible and expanded.
	 */
	object Expanded : BottomContainerState() {
		override val slideOffset: Float = 1f
	}

	/**
	 * BottomContainer is visible and moving.
	 */
	data class Dragging(override val slideOffset: Float) : BottomContainerState()

	/**
	 * BottomContainer is collapsing or expanding.
	 */
	data class Settling(override val slideOffset: Float) : BottomContainerState()
}

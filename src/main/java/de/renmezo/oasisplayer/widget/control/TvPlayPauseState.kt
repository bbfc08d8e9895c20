package de.renmezo.oasisplayer.widget.control

/**
 * DPad Play / Pause control states
 */
enum class TvPlayPauseState {
	/**
	 * HUD is hidden
	 */
	Hidden,
	/**
	 *  Show "DPadCenter" button.
	 */
	ShowPlay,
	/**
	 *  Show "DPadCenter" button.
	 */
	ShowPause,
	/**
	 *  Show loading indicator
	 */
	ShowLoading
}

package de.renmezo.oasisplayer.oasisui.vod

/**
 * Action for screen business logic changes within the player ui.
 */
sealed class JumpControlsAction {
  /**
   * The view always dispatches this with isFromTapping true, for touch input.
   */
  data class Forward(val isFromTapping: Boolean) : JumpControlsAction()
  data class Backward(val isFromTapping: Boolean) : JumpControlsAction()
}

package de.renmezo.oasisplayer.oasisui.seekbar

/**
 * The set of seekbar intents sent to the view model: touch seeking with its finish or cancel,
 * relative jumps, and fast-forward and rewind key presses and releases.
 */
sealed class SeekbarActions {
    object SeekingFinished : SeekbarActions()
    data class Seeking(val positionMillis: Long) : SeekbarActions()
    object SeekingCanceled : SeekbarActions()
    data class JumpBy(val deltaMillis: Long) : SeekbarActions()
    object KeyFastForwardDown : SeekbarActions()
    object KeyFastForwardUp : SeekbarActions()
    object KeyRewindUp : SeekbarActions()
    object KeyRewindDown : SeekbarActions()
}

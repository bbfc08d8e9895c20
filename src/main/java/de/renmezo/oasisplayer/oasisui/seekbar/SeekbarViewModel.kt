package de.renmezo.oasisplayer.oasisui.seekbar

import de.renmezo.oasisplayer.oasisui.StateViewModel

/**
 * Position, duration and seek head of the seek bar, and the drag and key actions that move it.
 */
interface SeekbarViewModel : StateViewModel<SeekbarActions, SeekbarState>

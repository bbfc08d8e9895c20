package de.renmezo.oasisplayer.playback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the block.
 */
internal suspend fun runOnMainThread(block: () -> Unit) {
    // Switches to the main dispatcher for the block.
    withContext(Dispatchers.Main) { block() }
}

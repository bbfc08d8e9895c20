package de.renmezo.oasisplayer.playback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the block and returns its result.
 */
internal suspend fun runBlockingInMainThread(block: () -> Any?): Any? {
    // Switches to the main dispatcher for the block.
    return withContext(Dispatchers.Main) { block() }
}

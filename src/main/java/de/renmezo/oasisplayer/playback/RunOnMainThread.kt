package de.renmezo.oasisplayer.playback

/**
 * Runs the block.
 */
internal suspend fun runOnMainThread(block: () -> Unit) {
    // Runs on the calling coroutine; no thread or dispatcher switch happens here.
    block()
}

package de.renmezo.oasisplayer.playback

/**
 * Runs the block and returns its result.
 */
internal suspend fun runBlockingInMainThread(block: () -> Any?): Any? {
    // Runs on the calling coroutine; no thread or dispatcher switch happens here.
    return block()
}

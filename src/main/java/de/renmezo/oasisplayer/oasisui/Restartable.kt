package de.renmezo.oasisplayer.oasisui

/**
 * Node which can be restarted. It should keep the same external state in that case.
 */
internal interface Restartable {
    /**
     * Pairs with stop; external state must survive a stop-start cycle.
     */
    fun start()
    fun stop()
}

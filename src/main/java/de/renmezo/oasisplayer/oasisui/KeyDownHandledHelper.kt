package de.renmezo.oasisplayer.oasisui

import android.util.SparseBooleanArray
import android.view.KeyEvent
import de.renmezo.oasisplayer.InternalOasisApi

@InternalOasisApi
class KeyDownHandledHelper {
    /**
     * Keyed by key code, so repeated presses of one key share a flag.
     */
    private val keyDownHandled = SparseBooleanArray()

    /**
     * Returns true if and only if the key down event for this key up event was marked as handled
     * using [setHandled].
     */
    fun wasHandled(keyEvent: KeyEvent): Boolean {
        return if (keyEvent.action == KeyEvent.ACTION_UP) {
            // Reading clears the flag, so one key down answers one key up; unseen keys read false.
            keyDownHandled.get(keyEvent.keyCode).also {
                keyDownHandled.put(keyEvent.keyCode, false)
            }
        } else {
            // Down and other actions never count as handled.
            false
        }
    }

    /**
     * Marks this key event as handled, allowing [wasHandled] to return true for the key up event
     * later.
     *
     * This method is expected to be called once for every key down event and one time for every key
     * up event.
     */
    fun setHandled(keyEvent: KeyEvent) {
        if (keyEvent.action == KeyEvent.ACTION_DOWN) {
            keyDownHandled.put(keyEvent.keyCode, true)
        }
    }
}

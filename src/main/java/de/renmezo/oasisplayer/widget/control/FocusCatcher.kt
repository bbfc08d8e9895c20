/*
 * Tracks the focus of a single attached view and passes every focus change on to registered
 * listeners. Assigning view moves the shared focus callback from the old view to the new one and
 * makes the new view focusable. catch then asks it for focus.
 */
package de.renmezo.oasisplayer.widget.control

import android.view.View
import de.renmezo.oasisplayer.InternalOasisApi
import java.util.concurrent.CopyOnWriteArraySet

@InternalOasisApi
class FocusCatcher {
    var hasFocus: Boolean = false
        private set

    internal var view: View? = null
        set(value) {
            // Detaching the old view keeps it from updating hasFocus or firing listeners after it
            // is replaced.
            field?.onFocusChangeListener = null
            field = value
            value?.let {
                it.onFocusChangeListener = onFocusChangeListener
                it.isFocusable = true
                it.isFocusableInTouchMode = true
            }
        }

    fun interface Listener {
        fun onFocusChanged(hasFocus: Boolean)
    }

    /**
     * A copy-on-write set lets listeners add or remove themselves during a callback, and adding a
     * listener twice has no effect.
     */
    private val listeners: MutableSet<Listener> = CopyOnWriteArraySet()

    private val onFocusChangeListener = View.OnFocusChangeListener { _, _hasFocus ->
        hasFocus = _hasFocus
        listeners.forEach { it.onFocusChanged(_hasFocus) }
    }

    fun `catch`() {
        view?.requestFocus()
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }
}

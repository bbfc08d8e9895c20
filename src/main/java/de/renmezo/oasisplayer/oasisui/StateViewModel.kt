package de.renmezo.oasisplayer.oasisui

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.flow.StateFlow

/**
 * Usable as a delegate: `val x by model` reads the current flow value.
 */
interface StateViewModel<ACTION, STATE>: ViewModel<ACTION, STATE>, ReadOnlyProperty<Any, STATE> {

    /**
     * Flow for observing state change.
     */
    override val flow: StateFlow<STATE>

    /**
     * Allow value access via property thisRef.property(read)
     */
    override operator fun getValue(thisRef: Any, property: KProperty<*>): STATE = flow.value
}

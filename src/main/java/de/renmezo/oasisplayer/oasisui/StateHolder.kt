package de.renmezo.oasisplayer.oasisui

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Wrapper for a Flow of type [STATE]
 * where it is possible to get or set the value via either a function call (used by Java) or property access (used by Kotlin)
 */
open class StateHolder<STATE>(initialState: STATE) : ReadWriteProperty<Any, STATE> {
    /**
     * MutableStateFlow skips equal values, so setting an equal state emits nothing.
     */
    private val stateFlow = MutableStateFlow(initialState)

    /**
     * Flow for observing state change.
     */
    val flow: StateFlow<STATE> = stateFlow

    /**
     * Allow value access via javaFunction(read) and javaFunction(write)
     */
    var value: STATE
        get() {
            // Reads skip the lock; StateFlow values are safe to read from any thread.
            return stateFlow.value
        }
        set(value) {
            // Same lock as update, so a plain write cannot land between update's read and write.
            synchronized(this) {
                stateFlow.value = value
            }
        }

    /**
     * Update the value with a lambda.
     */
    fun update(updater: (STATE) -> STATE) {
        synchronized(this) {
            // The setter locks this again, which is fine because the lock is reentrant; updater
            // runs while the lock is held.
            value = updater(value)
        }
    }

    /**
     * Allow value access via property thisRef.property(read)
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): STATE = value

    /**
     * Allow value access via property thisRef.property(write)
     */
    override operator fun setValue(thisRef: Any, property: KProperty<*>, value: STATE) {
        this.value = value
    }
}

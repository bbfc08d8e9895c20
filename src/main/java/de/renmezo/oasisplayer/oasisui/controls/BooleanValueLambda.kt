/*
 * Wraps a fixed Boolean as a zero-argument function that always returns it.
 */
package de.renmezo.oasisplayer.oasisui.controls

internal class BooleanValueLambda(val value: Boolean) : Function0<Boolean?> {
    override fun invoke(): Boolean {
        return value
    }
}

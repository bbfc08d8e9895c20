/*
 * A singleton callback that accepts any Float value and discards it.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

internal object EmptyFloatHandler : Function1<Float, Unit> {
    override fun invoke(value: Float) {
    }
}

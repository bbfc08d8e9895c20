/*
 * A singleton no-argument callback whose invocation has no effect at all.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

internal object EmptyDelayedVisibilityChangeHandler : Function0<Unit> {
    override fun invoke() {
    }
}

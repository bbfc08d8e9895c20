/*
 * Stateless singleton that builds a fresh LiveIndicatorView for each Context it is given, fitting
 * any (Context) -> view factory slot.
 */
package de.renmezo.oasisplayer.oasisui.compose.live

import android.content.Context

import de.renmezo.oasisplayer.widget.control.LiveIndicatorView

internal object LiveIndicatorViewFactory : (Context) -> LiveIndicatorView {
    override fun invoke(context: Context): LiveIndicatorView = LiveIndicatorView(context)
}

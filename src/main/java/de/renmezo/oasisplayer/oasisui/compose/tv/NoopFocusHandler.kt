/*
 * Focus callback that ignores the FocusedComposable it receives and does nothing.
 */
package de.renmezo.oasisplayer.oasisui.compose.tv

internal val NoopFocusHandler: (FocusedComposable) -> Unit = { }

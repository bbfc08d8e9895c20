/*
 * Click callback that ignores every call, for places needing a handler.
 */
package de.renmezo.oasisplayer.oasisui.compose.tv

internal val NoopClickHandler: () -> Unit = { }

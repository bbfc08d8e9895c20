/*
 * A singleton UiActions that declares no overrides of its own.
 */
package de.renmezo.oasisplayer.oasisui

object EmptyUiActions : UiActions

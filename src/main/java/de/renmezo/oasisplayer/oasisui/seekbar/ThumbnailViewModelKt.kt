/*
 * Shared blank thumbnail state with position 0.0, x 0 and no bitmap, returned whenever no preview
 * applies.
 */
@file:JvmName("ThumbnailViewModelKt")

package de.renmezo.oasisplayer.oasisui.seekbar

internal val EMPTY_STATE = ThumbnailState(0.0, 0, null)

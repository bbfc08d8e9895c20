package de.renmezo.oasisplayer.oasisui.controls

import androidx.compose.runtime.MutableFloatState

/**
 * Makes the controls fully opaque again.
 */
internal val updateControlsAlpha: MutableFloatState.() -> Unit = { value = 1f }

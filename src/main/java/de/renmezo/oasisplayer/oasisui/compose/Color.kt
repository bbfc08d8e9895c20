/*
 * Fixed Compose colors given as ARGB values, with the alpha in the top byte.
 */
package de.renmezo.oasisplayer.oasisui.compose

import androidx.compose.ui.graphics.Color

val onSurface = Color(0x33000000)
val primaryLight = Color(0xFFFFFFFF)
val onPrimaryLight = Color(0xA3FFFFFF)
val secondaryLight = Color(0x66FFFFFF)
val surfaceVariantLight = Color(0x1EFFFFFF)
val tertiaryLight = Color(0xBDFFFFFF)

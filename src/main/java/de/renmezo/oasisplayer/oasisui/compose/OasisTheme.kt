/*
 * Builds the app's Material 3 theme from a fixed light color scheme, a Montserrat font family and
 * a typography scaled by the LocalDimensions value in scope. OasisTheme rebuilds the typography on
 * each composition, then hands colors, typography and content to MaterialTheme.
 */
package de.renmezo.oasisplayer.oasisui.compose

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions

/**
 * Only six color roles are set here; every other role keeps the lightColorScheme default.
 */
private val LightColorScheme = lightColorScheme(
    primary = primaryLight,
    onPrimary = onPrimaryLight,
    secondary = secondaryLight,
    tertiary = tertiaryLight,
    onSurface = onSurface,
    surfaceVariant = surfaceVariantLight
)

// The dark theme currently reuses the light color scheme
private val DarkColorScheme = LightColorScheme

/**
 * Compose picks the face whose weight and style match a text style, so Bold styles use
 * montserrat_bold and normal-weight italic text uses montserrat_italic.
 */
private val fonts = FontFamily(
    Font(R.font.montserrat),
    Font(R.font.montserrat_bold, FontWeight.Bold),
    Font(R.font.montserrat_italic, FontWeight.Normal, FontStyle.Italic),
)

@Composable
fun OasisTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    // Sizes come from whatever LocalDimensions provides where the theme is called, so the same
    // theme can render at different text scales.
    val dimensions = LocalDimensions.current
    // titleLarge and bodyLarge share largeFontSize and differ only in weight. Styles left unset,
    // such as labels and headlines, keep Material defaults and do not use this font family.
    val typography = Typography(
        titleLarge = TextStyle(
            fontSize = dimensions.largeFontSize,
            fontWeight = FontWeight.Bold,
            fontFamily = fonts
        ),
        titleMedium = TextStyle(
            fontSize = dimensions.mediumFontSize,
            fontWeight = FontWeight.Bold,
            fontFamily = fonts
        ),
        bodyLarge = TextStyle(
            fontSize = dimensions.largeFontSize,
            fontWeight = FontWeight.Normal,
            fontFamily = fonts
        ),
        bodyMedium = TextStyle(
            fontSize = dimensions.mediumFontSize,
            fontWeight = FontWeight.Normal,
            fontFamily = fonts
        ),
        bodySmall = TextStyle(
            fontSize = dimensions.smallFontSize,
            fontWeight = FontWeight.Normal,
            fontFamily = fonts
        )
    )
    // darkTheme defaults to false and is not read from the system setting here.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
        typography = typography,
        content = content
    )
}

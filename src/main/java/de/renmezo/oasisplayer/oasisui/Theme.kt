/*
 * Makes sure a Context carries an Oasis theme, which is detected by the isOasisTheme attribute
 * having any value. applyOasisThemeIfNeeded returns a qualifying context unchanged. Otherwise it
 * wraps the context with the style named by oasisTheme, or with Oasis_BaseTheme when that
 * attribute does not resolve.
 */
package de.renmezo.oasisplayer.oasisui

import android.content.Context
import android.util.TypedValue
import android.view.ContextThemeWrapper
import de.renmezo.oasisplayer.InternalOasisApi
import de.renmezo.oasisplayer.R

@InternalOasisApi
fun isOasisTheme(context: Context): Boolean {
    val array = context.obtainStyledAttributes(IS_OASIS_THEME_ATTRS)

    val hasValue = array.hasValue(0)

    // hasValue is read first because the TypedArray must not be used once it is recycled.
    array.recycle()

    return hasValue
}

private val IS_OASIS_THEME_ATTRS = intArrayOf(R.attr.isOasisTheme)

fun applyOasisThemeIfNeeded(context: Context): Context =
    if (isOasisTheme(context)) {
        context
    } else {
        val value = TypedValue()

        if (context.theme.resolveAttribute(
                R.attr.oasisTheme,
                value,
                true
            )
        ) {
            ContextThemeWrapper(context, value.resourceId).apply {
                check(isOasisTheme(this)) {
                    "The theme `oasisTheme` provided via the app theme is not a valid Oasis theme"
                }
            }
        } else {
            ContextThemeWrapper(context, R.style.Oasis_BaseTheme)
        }
    }

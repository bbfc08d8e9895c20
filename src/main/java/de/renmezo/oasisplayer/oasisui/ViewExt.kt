/*
 * View and time-format helpers for the player UI: a TextView property that hides the view for
 * blank text, and formatters that turn seconds or milliseconds into display strings.
 */
package de.renmezo.oasisplayer.oasisui

import android.content.Context
import android.view.View
import android.widget.TextView
import de.renmezo.oasisplayer.InternalOasisApi
import de.renmezo.oasisplayer.R
import kotlin.math.roundToInt

@InternalOasisApi
public var TextView.textOrGone: CharSequence?
    get() = if (visibility == View.GONE) null else text
    set(value) {
        // Whitespace-only text counts as empty: the view is hidden and its text cleared, so the
        // getter then returns null.
        if (value.isNullOrBlank()) {
            visibility = View.GONE
            text = null
        }
        else {
            visibility = View.VISIBLE
            text = value
        }
    }

@InternalOasisApi
@JvmName("showTextOrGone")
fun TextView.setTextOrGone(value: CharSequence?) {
    textOrGone = value
}

@InternalOasisApi
@Deprecated(message = "Please use alternative extension method with Context argument for new style")
public fun Double.formatTimeForVOD(): String {
    // Truncates to whole seconds: 75.9 gives 1:15, and 3725.0 gives 1:02:05.
    val timeInt = toInt()

    return if (timeInt < 3600) {
        "%d:%02d".format(timeInt / 60, timeInt % 60)
    } else {
        val rest = timeInt % 3600
        "%d:%02d:%02d".format(timeInt / 3600, rest / 60, rest % 60)
    }
}

@InternalOasisApi
public fun Double.formatTimeForVOD(context: Context): String {
    val resources = context.resources
    // Below 60 it shows rounded seconds, below three hours rounded minutes, and beyond that hours
    // and minutes, e.g. 11000 rounds to 183 minutes and is passed as 3 and 3.
    return when {
        this < 60 -> resources.getString(R.string.time_format_vod_seconds_tv, this.roundToInt())
        this < 10800 -> resources.getString(
          R.string.time_format_vod_minutes_tv,
          (this / 60).roundToInt()
        )
        else -> resources.getString(
          R.string.time_format_vod_hours_tv,
          (this / 60).roundToInt() / 60,
          (this / 60).roundToInt() % 60
        )
    }
}

@InternalOasisApi
public fun Long.formatTimeForLive(): String {
    // Milliseconds are truncated to seconds and shown with a leading en dash, e.g. 125000 gives
    // –02:05 and 3725000 gives –1:02:05.
    val negativeTimeInt = (this / 1000).toInt()

    return if (negativeTimeInt < 3600) {
        "\u2013%02d:%02d".format(negativeTimeInt / 60, negativeTimeInt % 60)
    } else {
        val rest = negativeTimeInt % 3600
        "\u2013%d:%02d:%02d".format(negativeTimeInt / 3600, rest / 60, rest % 60)
    }
}

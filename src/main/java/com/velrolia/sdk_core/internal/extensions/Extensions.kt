package com.velrolia.sdk_core.internal.extensions

import android.net.Uri

/**
 * Converts a `Boolean` value to a `String` if the value is `true` or `false`, otherwise returns `null`.
 *
 * This is an extension function on `Boolean?`. It checks the state of the `Boolean` object.
 * - If the object is `true`, it returns `"1"`.
 * - If the object is `false`, it returns `"0"`.
 * - If the object is `null`, it returns `null`.
 *
 *
 * @return The string representation of the boolean object, or null if the object is null
 */
@Suppress("kotlin:S4144")
internal fun Boolean?.getOneOrZero(): String? = when (this) {
    // Null stays null rather than becoming "0", so an unset flag stays distinct from false.
    true -> "1"
    false -> "0"
    else -> null
}

/**
 * Extension function for [Uri.Builder] that appends a query parameter if the provided value is not null.
 *
 * @param key The key to be appended as the query parameter name.
 * @param query The value of the query parameter, which can be of any type, but only non-null values will be appended.
 */
internal fun Uri.Builder.appendQueryIfNotNull(key: String, query: Any?) {
    query?.let {
        // Callers must pass a String or null; any other non-null type throws ClassCastException
        // here.
        appendQueryParameter(key, query as String)
    }
}

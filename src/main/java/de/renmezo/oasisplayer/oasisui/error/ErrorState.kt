/*
 * Builds the title and message shown for an OasisError, reading localized strings from the
 * context's resources.
 */
package de.renmezo.oasisplayer.oasisui.error

import android.content.Context
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.YouthProtectionError

internal data class ErrorState(val errorTitle: String, val errorMessage: String) {
    companion object {
        fun getErrorState(context: Context, error: OasisError): ErrorState {
            val title = context.resources.getString(R.string.error_type_title, error.type.jsName)

            val message = if (error is YouthProtectionError) {
                // Only age 18 gets its own text; every other age, including values below 16, falls
                // back to the age-16 message.
                when (error.age) {
                    18 -> context.getString(R.string.error_message_fsk_18)
                    else -> context.getString(R.string.error_message_fsk_16)
                }
            } else {
                val defaultMessage = error.type.getDefaultMessage(context)
                // Keep only the first paragraph of the default message and double its line breaks
                defaultMessage.substringBefore("\n\n").replace("\n", "\n\n")
            }

            return ErrorState(title, message)
        }
    }
}

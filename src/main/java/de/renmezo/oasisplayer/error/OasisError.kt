/*
 * Defines the player's base error: an Exception that carries an OasisErrorType and an optional
 * code, and whose JSON form comes from OasisErrorSerializer.
 */
package de.renmezo.oasisplayer.error

import de.renmezo.oasisplayer.json.OasisErrorSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Suppress("MemberVisibilityCanBePrivate")
@Serializable(with = OasisErrorSerializer::class)
open class OasisError @JvmOverloads constructor(val type: OasisErrorType, val code: String? = null, message: String? = null, cause: Throwable? = null) : Exception(message, cause) {

    /**
     * Takes its text from a predefined OasisErrorMessage, and code is always null on this path.
     */
    constructor(type: OasisErrorType, message: OasisErrorMessage, cause: Throwable? = null) : this(type, null, message.message, cause)

    override val message: String get() = super.message ?: "No message provided"

    override fun toString(): String {
        val name = this::class.java.simpleName
        val codeString = code?.let { " code = $it," } ?: ""
        val causeString = cause?.let { ", cause = $it" } ?: ""
        // Example: type INTERNAL, code "E1", message "x" and no cause give OasisError(type =
        // INTERNAL, code = E1, message = "x").
        return "$name(type = $type,$codeString message = \"$message\"$causeString)"
    }

    companion object {
        const val serialVersionUID = -3387516993124229948L
    }
}

/*
 * Defines the player-configuration error, whose message carries whatever diagnostic context is
 * available. The constructor builds the message with createFullMessage and tags the error as
 * OasisErrorType.PLAYER_CONFIG. Each optional argument that is not null adds one labelled line.
 */
package de.renmezo.oasisplayer.config

import de.renmezo.oasisplayer.error.OasisError
import de.renmezo.oasisplayer.error.OasisErrorType
import de.renmezo.oasisplayer.player_api.PlayerConfiguration

import okhttp3.HttpUrl
import okhttp3.Response

class OasisConfigurationException(
    message: String,
    playerConfig: PlayerConfiguration? = null,
    httpUrl: HttpUrl? = null,
    response: Response? = null,
    cause: Throwable? = null
) : OasisError(
    type = OasisErrorType.PLAYER_CONFIG,
    message = createFullMessage(message, playerConfig, httpUrl, response, cause)
) {
    companion object {
        fun createFullMessage(
            message: String,
            playerConfig: PlayerConfiguration?,
            httpUrl: HttpUrl?,
            response: Response?,
            cause: Throwable?
        ): String {
            // Lines follow a fixed order: config, URL, response, cause. For example, "Bad config"
            // with only a 404 response becomes "Bad config\nResponse code: 404\nBody: …".
            val fullMessage = StringBuilder(message)
            playerConfig?.let {
                fullMessage.append("\nPlayer config: $it")
            }
            httpUrl?.let {
                fullMessage.append("\nURL: $it")
            }
            response?.let {
                fullMessage.append("\nResponse code: ${it.code}")
                // Reading the body consumes it. If the read throws, runCatching turns the failure
                // into null, so the line reads "Body: null" and the message is still built.
                fullMessage.append("\nBody: ${runCatching { it.body?.string() }.getOrNull()}")
            }
            cause?.let {
                fullMessage.append("\nCause: $it")
            }
            return fullMessage.toString()
        }
    }
}

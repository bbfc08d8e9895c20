package com.velrolia.sdk_core.internal.network

import com.velrolia.sdk_core.AdError
import com.velrolia.sdk_core.AdException
import com.velrolia.sdk_core.ErrorCode
import com.velrolia.sdk_core.internal.model.AdResponse
import com.velrolia.sdk_core.internal.model.FullResultData

import java.io.IOException

import javax.net.ssl.HttpsURLConnection

import kotlinx.serialization.json.Json

/**
 * Handles responses from ad requests, decoding the response into an [FullResultData] object.
 * @property json The JSON decoder used for deserializing the response.
 */
class AdResponseHandler(private val json: Json) {

    /**
     * Processes the response from an HTTP connection, throwing an exception if the response is invalid.
     *
     * @param connection The HTTP connection to process.
     * @return An [FullResultData] object containing the decoded ad response.
     * @throws AdException if the response is invalid.
     * @throws IOException if an I/O error occurs.
     */
    @Throws(AdException::class, IOException::class)
    fun handleResponse(connection: HttpsURLConnection): FullResultData =
        connection.responseCode
            .let { responseCode ->
                when {
                    // Codes 200 through 399 all count as success. The content type is checked
                    // before the body is read, so a rejected type never touches the input stream.
                    isSuccessful(responseCode) -> connection.contentType.orEmpty()
                        .also {
                            checkContentType(it, connection.url.toString())
                        }
                        .let {
                            // The whole body is read into memory, and stream failures surface as
                            // IOException.
                            connection.inputStream.readBytes()
                        }
                        .let {
                            // The URL is used only in the error message for an empty body.
                            createStringFromResponse(it, connection.url.toString())
                        }.let { jsonString ->
                            decodeAdResponse(jsonString)
                        }
                    // 4xx and 5xx map to separate error codes carrying the server's reason phrase.
                    // Any code outside 200 to 599, such as 100, becomes UNKNOWN_STATUS_CODE.
                    isClientError(responseCode) -> throw createAdException(
                        error = AdError.CLIENT_ISSUE,
                        message = connection.responseMessage
                    )
                    isServerError(responseCode) -> throw createAdException(
                        error = AdError.SERVER_ISSUE,
                        message = connection.responseMessage
                    )
                    else -> throw createAdException(
                        error = AdError.UNKNOWN_STATUS_CODE,
                        message = connection.responseMessage
                    )
                }
            }

    /**
     * Validates the content type of the response.
     *
     * @param contentType The content type of the response.
     * @param url The URL of the request.
     * @throws AdException if the content type is invalid.
     */
    @Throws(AdException::class)
    private fun checkContentType(contentType: String, url: String) =
        when (contentType.substringBefore(';').trim()) {
            // Known content type
            "application/json",
            "text/json" -> {}

            else -> {
                // Parameters such as "; charset=utf-8" are ignored; any other media type ends
                // in INVALID_CONTENT_TYPE. An empty type, or any other text/ type such as
                // text/html, is reported as BANNER_NOT_FOUND.
                when {
                    contentType.isEmpty() -> // mostly this is the not found case
                        throw createAdException(
                            error = AdError.BANNER_NOT_FOUND,
                            message = "The server failed to return a banner with the specified targeting criteria. URL: $url"
                        )
                    contentType.startsWith("text/") -> // presumably the not found case
                        throw createAdException(
                            error = AdError.BANNER_NOT_FOUND,
                            message = "The server failed to return a banner with the specified targeting criteria. URL: $url"
                        )
                    else -> {
                        // The message lists the accepted types with the default separator, giving
                        // "application/json, text/json".
                        throw createAdException(
                            error = AdError.INVALID_CONTENT_TYPE,
                            message = "The server responded with an invalid ContentType: $contentType. Valid ContentType values: " +
                                      setOf<String>("application/json", "text/json")
                                          .joinToString {
                                              it
                                          }
                        )
                    }
                }
            }
        }

    /**
     * Converts the response byte array into a string.
     *
     * @param responseBytes The byte array of the response.
     * @param url The URL of the request.
     * @return The string representation of the response.
     * @throws AdException if the response is empty, indicating a likely bad request URL.
     */
    @Throws(AdException::class)
    private fun createStringFromResponse(responseBytes: ByteArray, url: String): String =
        String(responseBytes, Charsets.UTF_8)
            .also {
                // Bytes are decoded as UTF-8. An empty body is reported as a DECODING error
                // instead of reaching the JSON decoder, which would give a less useful message.
                if (it.isEmpty()) {
                    throw createAdException(
                        error = AdError.DECODING,
                        message = "Response from the server is empty. Most likely bad request URL: $url"
                    )
                }
            }

    /**
     * Decodes the JSON response string into an [FullResultData] object.
     *
     * @param jsonString The JSON string to decode.
     * @return An [FullResultData] object containing the decoded ad response.
     * @throws AdException if decoding fails.
     */
    @Throws(AdException::class)
    private fun decodeAdResponse(jsonString: String): FullResultData =
        try {
             // The raw JSON string is kept beside the decoded AdResponse. Any failure while
             // parsing is rewrapped as a DECODING AdException, with the original exception as its
             // cause.
             json
                .decodeFromString<AdResponse>(jsonString)
                .let { adResponse ->
                    FullResultData(adResponse, jsonString)
                }
        } catch (exception: Exception) {
            throw createAdException(error = AdError.DECODING, exception = exception)
        }

    /**
     * Creates an [AdException] for handling errors.
     *
     * @param error The error code associated with the exception.
     * @param message An optional message providing additional information.
     * @param exception An optional exception that caused this error.
     * @return An [AdException] instance.
     */
    private fun createAdException(
        error: ErrorCode,
        message: String? = null,
        exception: Exception? = null
    ): AdException =
        AdException(error, Exception(message, exception))

    /**
     * Checks if the response code indicates a client error.
     *
     * @param responseCode The HTTP response code.
     * @return True if the response code indicates a client error; otherwise, false.
     */
    private fun isClientError(responseCode: Int): Boolean =
        responseCode in 400..499

    /**
     * Checks if the response code indicates a server error.
     *
     * @param responseCode The HTTP response code.
     * @return True if the response code indicates a server error; otherwise, false.
     */
    private fun isServerError(responseCode: Int): Boolean =
        responseCode in 500..599

    /**
     * Checks if the response code indicates a successful response.
     *
     * @param responseCode The HTTP response code.
     * @return True if the response code indicates success; otherwise, false.
     */
    private fun isSuccessful(responseCode: Int): Boolean =
        responseCode in 200..399

}

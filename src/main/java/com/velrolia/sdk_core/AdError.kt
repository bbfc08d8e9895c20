/*
 * Singleton catalogue of ErrorCode values, each built from one fixed message.
 * mapErrorToAdException picks four of the network codes by exception type and falls back to
 * DEFAULT, which is also AdException's default code.
 */
package com.velrolia.sdk_core

object AdError : Error() {
    val CONFIGURATION = ErrorCode("AdService is not configured")
    val DECODING = ErrorCode("Decoding failed")
    val WRONG_PLACEMENT_TYPE = ErrorCode("Wrong placementType")
    val BANNER_NOT_FOUND = ErrorCode("Banner not found")
    val INVALID_CONTENT_TYPE = ErrorCode("Invalid ContentType received")
    val UNKNOWN_RENDERER = ErrorCode("Unknown renderer received")
    /**
     * mapErrorToAdException never returns these three codes.
     */
    val CLIENT_ISSUE = ErrorCode("Network: client issue")
    val SERVER_ISSUE = ErrorCode("Network: server issue")
    val UNKNOWN_STATUS_CODE = ErrorCode("Network: unknown status code")
    val MALFORMED_URL = ErrorCode("Network: Malformed URL")
    val TIMED_OUT = ErrorCode("Network: Timeout")
    val HOST_CONNECTION_ISSUE = ErrorCode("Network: host connection issue")
    val UNKNOWN_HOST = ErrorCode("Network: Unknown host")
    val DEFAULT = ErrorCode("Unspecified error")
    val CUSTOM_RENDERER = ErrorCode("Custom renderer exception")
}

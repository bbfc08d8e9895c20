/*
 * Holds one log entry as an immutable value: an os string, a message, a LogLevel and a Payload.
 */
package com.galrerel.sevenoneads.model

import com.galrerel.sevenoneads.utils.LogLevel
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates this serializer, so LogLevel and Payload must also be
 * serializable.
 */
@Serializable
data class LogData(
    val os: String,
    val message: String,
    val logLevel: LogLevel,
    val payload: Payload
)

/*
 * Serializable record of device, version and tag details; only quantity and data can change after
 * construction.
 */
package com.galrerel.sevenoneads.model

import kotlinx.serialization.Serializable

@Serializable
data class Payload(
    val mandate: String,
    val device: String,
    val osVersion: String,
    val clientVersion: String,
    val sdkVersion: String,
    val tag: String,
    var quantity: Int,
    val timeStamp: String,
    var data: String
)

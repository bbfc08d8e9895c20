package com.velrolia.sdk_core.internal.entities

/** A user id of one type, sent as userid[type]=value. */
data class UserId(val userIdType: Type, val value: String) {
    data class Type(val key: String)
}

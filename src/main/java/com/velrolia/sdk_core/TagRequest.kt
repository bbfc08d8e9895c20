package com.velrolia.sdk_core

/** One user tag, sent as tag[key.subKey]=value. */
data class TagRequest(val key: String, val subKey: String, val value: String)

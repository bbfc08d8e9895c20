package com.velrolia.sdk_core.mraid.entities

/**
 * Lifecycle Enum class listing the available MRAID 2.0 Display states.
 * Available values are:
 * - LOADING
 * - DEFAULT
 *
 * @property js: MRAID state as String i.e. "loading"
 */
enum class MRAIDDisplayState(val js: String) {
    /**
     * js is inserted verbatim into the fireChangeEvent state string.
     */
    LOADING("loading"),
    DEFAULT("default"),
}

/*
 * Ad type value for which renderers are looked up by ad name instead.
 */
package com.velrolia.sdk_presentation_compose

object C {
    const val CUSTOM_NATIVE = "customnative"
}

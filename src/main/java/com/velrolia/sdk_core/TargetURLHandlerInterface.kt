package com.velrolia.sdk_core

import android.net.Uri

/** Opens the click target of an ad. */
interface TargetURLHandlerInterface {
    fun isValidURL(uri: Uri): Boolean

    fun handleURL(uri: Uri)
}

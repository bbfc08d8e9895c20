package com.velrolia.sdk_core

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens http and https click targets in the app that handles them (the browser). */
class TargetURLHandler(private val context: Context) : TargetURLHandlerInterface {
    override fun isValidURL(uri: Uri): Boolean = uri.scheme == "http" || uri.scheme == "https"

    override fun handleURL(uri: Uri) {
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/*
 * Bundles the Application and page top domain with optional fields that default to null.
 */
package com.galrerel.sevenoneads.model

import android.app.Application

data class SevenOneAdsSettings(
    val application: Application,
    val pageTopDomain: String,
    val pageSubDomain: String? = null,
    val contentURL: String? = null,
    val metaData: Map<String, String>? = null
)

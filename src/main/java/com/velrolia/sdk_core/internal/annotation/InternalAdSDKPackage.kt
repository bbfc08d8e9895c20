/*
 * Marker annotation, kept in compiled classes but not visible at runtime.
 */
package com.velrolia.sdk_core.internal.annotation

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.BINARY)
annotation class InternalAdSDKPackage

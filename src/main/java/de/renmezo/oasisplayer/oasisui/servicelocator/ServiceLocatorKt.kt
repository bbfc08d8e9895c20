@file:JvmName("ServiceLocatorKt")

package de.renmezo.oasisplayer.oasisui.servicelocator

import android.content.Context
import android.view.View

/**
 * Finds the locator through getSystemService, which a ContextWrapper passes down to its base. It
 * throws when no wrapper along the chain provides it.
 */
val Context.serviceLocator: ServiceLocator
    get() = getSystemService(ServiceLocatorContextWrapper.SERVICE_LOCATOR) as? ServiceLocator
        ?: throw IllegalStateException("ServiceLocator not found on context")

inline fun <reified T : Any> Context.get(): T = serviceLocator.get()

inline fun <reified T : Any> View.get(): T = context.serviceLocator.get()

/**
 * The JVM names give Java callers distinct static methods for the extension and the plain
 * function.
 */
@JvmName("serviceLocatorOf")
fun Context.getServiceLocator(): ServiceLocator = serviceLocator

@JvmName("serviceLocatorOfContext")
fun getServiceLocator(context: Context): ServiceLocator = context.serviceLocator

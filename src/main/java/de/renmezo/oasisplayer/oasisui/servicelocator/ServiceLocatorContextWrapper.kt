package de.renmezo.oasisplayer.oasisui.servicelocator

import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater

/**
 * Exposes a ServiceLocator through getSystemService, so code holding this context can find it by
 * name.
 */
class ServiceLocatorContextWrapper(
    base: Context,
    val serviceLocator: ServiceLocator
) : ContextWrapper(base) {
    companion object {
        const val SERVICE_LOCATOR = "OASIS_SERVICE_LOCATOR"
    }

    private val layoutInflater: LayoutInflater by lazy {
        // Cloning the inflater into this wrapper gives inflated views this context, so View.get()
        // can reach the locator. Because of lazy, only one clone is made.
        LayoutInflater.from(baseContext).cloneInContext(this)
    }

    override fun getSystemService(name: String): Any? =
        when (name) {
            Context.LAYOUT_INFLATER_SERVICE -> layoutInflater
            SERVICE_LOCATOR -> serviceLocator
            else -> super.getSystemService(name)
        }
}

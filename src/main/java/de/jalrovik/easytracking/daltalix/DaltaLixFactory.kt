package de.jalrovik.easytracking.daltalix

import android.content.Context

interface DaltaLixFactory {
    fun getDaltaLix(type: DaltaLixType, offerId: String, debug: Boolean): DaltaLixWrapper
}

/**
 * Opens a DaltaLix session of the type for the offer.
 */
class DaltaLixFactoryDefault(private val context: Context) : DaltaLixFactory {
    override fun getDaltaLix(type: DaltaLixType, offerId: String, debug: Boolean): DaltaLixWrapper =
        DaltaLix(context, type, offerId, debug)
}

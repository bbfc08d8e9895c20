/*
 * Hands out a single ConsentManagerImpl held in the companion object, so every caller gets the
 * same instance.
 */
package de.renmezo.cmp.library

import de.renmezo.cmp.library.functionality.ConsentManagerImpl

class ConsentLibrary {

    companion object {

        private var consentManager: ConsentManager = ConsentManagerImpl()

        fun provideConsentManager(): ConsentManager {
            return consentManager
        }

    }
}

package de.jalrovik.easytracking.adjust

import de.jalrovik.easytracking.SDKWrapper

/**
 * Interface for wrapping the Adjust SDK.
 */
internal interface AdjustWrapper : SDKWrapper {

    /**
     * Abstract way for tracking a client event.
     */
    fun trackEvent(eventToken: String)

    /**
     * Tracks the third party sharing settings of the given partners.
     */
    fun trackThirdPartySharing(parties: List<AdjustThirdParty>)

    /**
     * Adds information to be transmitted to our partners.
     *
     * @param key The key of the parameter.
     * @param value The value of the parameter.
     */
    fun addSessionPartnerParameter(key: String, value: String)

    /**
     * Removes information to no longer be transmitted to our partners.
     *
     * @param key The key of the parameter.
     */
    fun removeSessionPartnerParameter(key: String)
}

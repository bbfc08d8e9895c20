/*
 * Command type strings that AdjustTracker.processTrackerCommand matches exactly against
 * TrackerCommand.type to pick a handler.
 */
package de.jalrovik.easytracking.adjust

internal object AdjustCommandType {

    const val addSessionPartnerParameter = "addSessionPartnerParameter"
    const val removeSessionPartnerParameter = "removeSessionPartnerParameter"
    const val trackEvent = "trackEvent"
    const val trackThirdPartySharing = "trackThirdPartySharing"
}

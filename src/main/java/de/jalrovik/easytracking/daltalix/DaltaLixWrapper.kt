/*
 * Session calls that report view and video events, each with an optional marketing code.
 */
package de.jalrovik.easytracking.daltalix

import de.jalrovik.easytracking.SDKWrapper

interface DaltaLixWrapper : SDKWrapper {
    fun trackViewEvent(marketingCode: String?, eventType: String)

    fun trackVideoEvent(marketingCode: String?, eventType: String)
}

/*
 * SDK calls that send screen views and events as hits, with custom dimension and metric maps keyed
 * by index.
 */
package de.jalrovik.easytracking.googleanalytics

import de.jalrovik.easytracking.SDKWrapper

internal interface GoogleAnalyticsWrapper : SDKWrapper {
    fun screenView(screenName: String, customDimensions: Map<Int, String>?)

    fun event(category: String, action: String, label: String?, customDimensions: Map<Int, String>?,
              customMetrics: Map<Int, Float>?, screenName: String?)
}

/*
 * Command type strings that MixpanelTracker compares against to choose which wrapper call to make.
 */
package de.jalrovik.easytracking.mixpanel

object MixpanelCommandType {
    const val track = "track"
    const val flush = "flush"
    const val increment = "increment"
    const val set = "set"
    const val setOnce = "setOnce"
    const val append = "append"
    const val union = "union"

}

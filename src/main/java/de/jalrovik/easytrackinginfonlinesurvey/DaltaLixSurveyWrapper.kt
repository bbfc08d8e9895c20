/*
 * A survey SDK session that can show its survey over an activity.
 */
package de.jalrovik.easytrackinginfonlinesurvey

import android.app.Activity
import de.jalrovik.easytracking.SDKWrapper

interface DaltaLixSurveyWrapper : SDKWrapper {
    fun showSurvey(activity: Activity)
}

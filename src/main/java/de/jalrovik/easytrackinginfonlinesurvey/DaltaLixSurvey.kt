/*
 * Implements the survey wrapper by passing destroy and debug handling to the interface defaults,
 * and by opening a survey invitation for the stored offer id and country code.
 */
package de.jalrovik.easytrackinginfonlinesurvey

import android.app.Activity
import android.content.Context

import de.daltalix.android.qdslib.QdsInappWrapper

class DaltaLixSurvey(private val context: Context,
                      private val offerId: String,
                      private val countryCode: String) : DaltaLixSurveyWrapper {

    override fun destroy() {
        super.destroy()
    }

    override fun setDebug(debug: Boolean) {
        super.setDebug(debug)
    }

    override fun showSurvey(activity: Activity) {
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it there.
        activity.runOnUiThread {
            QdsInappWrapper(activity).showSurveyInvitation(offerId, countryCode, true)
        }
    }

}

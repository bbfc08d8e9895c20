// Stand-in for the IOL survey library (not served): records and logs each survey invitation; shows no survey.
package de.daltalix.android.qdslib;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QdsInappWrapper {
    /** Each invitation as "offerId countryCode". */
    public static final List<String> INVITATIONS = new CopyOnWriteArrayList<>();

    private final Activity activity;

    public QdsInappWrapper(Activity activity) {
        this.activity = activity;
    }

    public void showSurveyInvitation(String offerId, String countryCode, boolean checkInterval) {
        INVITATIONS.add(offerId + " " + countryCode);
        Log.i("QdsInappWrapper", "survey invitation for " + offerId + " (" + countryCode + ") on " + activity);
    }
}

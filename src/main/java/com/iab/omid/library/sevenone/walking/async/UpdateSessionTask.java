package com.iab.omid.library.sevenone.walking.async;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

import com.iab.omid.library.sevenone.adsession.a_2;
import com.iab.omid.library.sevenone.internal.c;

/**
 * Ad session specific async task, that stores the current Json status of the tracked views and notifies
 * the matching ad sessions, unless it equals the previously stored status.
 */
public class UpdateSessionTask extends AdSessionTask {

    public UpdateSessionTask(JsonProvider provider, HashSet<String> sessionIds, JSONObject json, long timestamp) {
        super(provider, sessionIds, json, timestamp);
    }

    private void notifySessions(String json) {
        c rls = c.c();
        if (rls != null) {
            for (a_2 session : rls.b()) {
                if (sessionIds.contains(session.getAdSessionId())) {
                    session.getAdSessionStatePublisher().b(json, this.timestamp);
                }
            }
        }
    }

    @Override
    protected String doInBackground(Object... objects) {
        // On a match this returns null, so no session is notified, and the provider keeps its
        // previous json.
        if (com.iab.omid.library.sevenone.utils.c.h(json, provider.getJson())) {
            return null;
        }
        // Stored here so the next update is compared against this json.
        provider.setJson(json);
        return json.toString();
    }

    @Override
    protected void onPostExecute(String s) {
        // Null or empty means nothing changed. The listener below is still called, so the queue
        // keeps advancing.
        if (!TextUtils.isEmpty(s)) {
            notifySessions(s);
        }
        super.onPostExecute(s);
    }
}

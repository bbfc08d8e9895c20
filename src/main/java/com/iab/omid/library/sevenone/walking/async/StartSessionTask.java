package com.iab.omid.library.sevenone.walking.async;

import java.util.HashSet;

import org.json.JSONObject;

import com.iab.omid.library.sevenone.adsession.a_2;
import com.iab.omid.library.sevenone.internal.c;

/**
 * Ad session specific async task, that notifies the state publishers of the matching ad sessions
 * with the current Json status of the tracked views.
 */
public class StartSessionTask extends AdSessionTask {

    public StartSessionTask(JsonProvider provider, HashSet<String> sessionIds, JSONObject json, long timestamp) {
        super(provider, sessionIds, json, timestamp);
    }

    /**
     * Runs on the main thread from onPostExecute. Sessions whose id is not in sessionIds are
     * skipped, and nothing happens when c.c() returns null.
     */
    private void notifySessions(String json) {
        c rls = c.c();
        if (rls != null) {
            for (a_2 session : rls.b()) {
                if (sessionIds.contains(session.getAdSessionId())) {
                    session.getAdSessionStatePublisher().a(json, this.timestamp);
                }
            }
        }
    }

    @Override
    protected String doInBackground(Object... objects) {
        // Unlike UpdateSessionTask, this never stores the json in the provider and always
        // notifies.
        return json.toString();
    }

    @Override
    protected void onPostExecute(String s) {
        // Notifies before super, so the queue moves on only after the sessions are notified.
        notifySessions(s);
        super.onPostExecute(s);
    }
}

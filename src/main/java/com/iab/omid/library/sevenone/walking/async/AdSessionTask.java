package com.iab.omid.library.sevenone.walking.async;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Base class of any Ad session specific async task.
 */
public abstract class AdSessionTask extends JsonTask {
    protected final HashSet<String> sessionIds;
    protected final JSONObject json;
    protected final long timestamp;

    /**
     * @param provider The json provider.
     * @param sessionIds The identifiers of the sessions to be notified.
     * @param json The json data to be processed.
     * @param timestamp The time stamp.
     */
    public AdSessionTask(JsonProvider provider, HashSet<String> sessionIds, JSONObject json, long timestamp) {
        super(provider);
        // Copies the set so later changes to the caller's set do not change which sessions this
        // task notifies.
        this.sessionIds = new HashSet<String>(sessionIds);
        this.json = json;
        this.timestamp = timestamp;
    }
}

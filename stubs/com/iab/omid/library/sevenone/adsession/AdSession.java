// Stand-in for the OM SDK's ad session (see Omid): records its life and the events sent on it, one line each
// ("start", "impressionOccurred", "firstQuartile", "finish", ...).
package com.iab.omid.library.sevenone.adsession;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.iab.omid.library.sevenone.Omid;

public final class AdSession {
    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<View> friendlyObstructions = new CopyOnWriteArrayList<>();
    private View adView;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        AdSession session = new AdSession(configuration, context);
        Omid.getSessions().add(session);
        return session;
    }

    public void start() {
        record("start");
    }

    /**
     * A second call throws here, because record refuses a finished session. The OM SDK instead
     * ignores a repeated finish.
     */
    public void finish() {
        record("finish");
    }

    public void error(ErrorType type, String message) {
        record("error " + type + " " + message);
    }

    public void registerAdView(View view) {
        adView = view;
    }

    /**
     * Only the view is kept: purpose and detailedReason are dropped here, while the OM SDK keeps
     * them with the obstruction.
     */
    public void addFriendlyObstruction(View view, Object purpose, String detailedReason) {
        friendlyObstructions.add(view);
    }

    public void removeFriendlyObstruction(View view) {
        friendlyObstructions.remove(view);
    }

    /** Adds an event (AdEvents and MediaEvents send theirs here); a finished session takes none. */
    public void record(String event) {
        if (events.contains("finish")) {
            throw new IllegalStateException("AdSession is finished");
        }
        events.add(event);
    }

    public List<String> getEvents() {
        return events;
    }

    public AdSessionContext getContext() {
        return context;
    }

    public View getAdView() {
        return adView;
    }

    public List<View> getFriendlyObstructions() {
        return friendlyObstructions;
    }
}

// Stand-in for the IOL measurement library (not served): one session a type that records the events it is sent
// (loggedEvents until sendLoggedEvents moves them to sentEvents) and logs each call; nothing leaves the device.
package de.daltalix.lib;

import android.content.Context;
import android.util.Log;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class IOLSession {
    private static final String TAG = "IOLSession";
    private static final Map<IOLSessionType, IOLSession> SESSIONS = new EnumMap<>(IOLSessionType.class);
    private static volatile boolean debugModeEnabled;

    public final IOLSessionType type;
    public volatile String offerId;
    public volatile IOLSessionPrivacySetting privacySetting;
    public volatile boolean active;
    public final List<IOLEvent> loggedEvents = new CopyOnWriteArrayList<>();
    public final List<IOLEvent> sentEvents = new CopyOnWriteArrayList<>();

    private IOLSession(IOLSessionType type) {
        this.type = type;
    }

    /**
     * The flag is only stored; nothing here reads it, while the library's debug mode adds debug
     * logging.
     */
    public static void setDebugModeEnabled(boolean enabled) {
        debugModeEnabled = enabled;
    }

    public static synchronized IOLSession getSessionForType(IOLSessionType type) {
        IOLSession session = SESSIONS.get(type);
        if (session == null) {
            session = new IOLSession(type);
            SESSIONS.put(type, session);
        }
        return session;
    }

    public void initIOLSession(Context context, String offerId, boolean deviceIdsEnabled, IOLSessionPrivacySetting privacySetting) {
        this.offerId = offerId;
        this.privacySetting = privacySetting;
        active = true;
        Log.i(TAG, type + " session started for offer " + offerId + " (" + privacySetting + ")");
    }

    public void logEvent(IOLEvent event) {
        if (!active) {
            return;
        }
        loggedEvents.add(event);
        Log.i(TAG, type + " logged " + event);
    }

    /**
     * Only moves the logged events to sentEvents, where the library would transmit them.
     */
    public void sendLoggedEvents() {
        sentEvents.addAll(loggedEvents);
        loggedEvents.clear();
    }

    public void terminateSession() {
        active = false;
        Log.i(TAG, type + " session terminated");
    }
}

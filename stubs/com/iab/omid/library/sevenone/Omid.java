// Stand-in for the IAB Open Measurement SDK (partner build "sevenone", not served): it measures nothing and talks
// to no verification script; it records the ad sessions that the player creates and the events sent on them
// (AdSession.getEvents), written from the calls of tracking/om/OpenMeasurementTracker.
package com.iab.omid.library.sevenone;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.iab.omid.library.sevenone.adsession.AdSession;

public final class Omid {
    private static volatile boolean active;
    private static final List<AdSession> sessions = new CopyOnWriteArrayList<>();

    private Omid() {
    }

    public static void activate(Context context) {
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    /** Every session created since the process started, oldest first. */
    public static List<AdSession> getSessions() {
        return sessions;
    }
}

// Stand-in for the device's part of Google Cast, which lives in Google Play services (the cast framework module)
// and is missing under Robolectric: shadows of CastContext, SessionManager, RemoteMediaClient and CastDevice
// (named in robolectric.properties, so the tests and the run example use them) and an unconstructed CastSession
// that play one cast device with one receiver. No framework code below these classes runs. The app's code calls
// the framework as it is; a test or the run example drives the device (devicesAvailable, connecting, connect,
// finishMedia, disconnect) and reads what reached the receiver (loads, commands).
package at.puls24.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

public final class CastReceiverStandIn {
    /**
     * Manifest meta-data key whose value getSharedInstance(Context) reads as the class name of the
     * OptionsProvider.
     */
    private static final String OPTIONS_PROVIDER = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    /**
     * All state is static, so every shadowed CastContext, SessionManager, CastDevice and
     * RemoteMediaClient, and the test itself, read and write the same values; reset returns most
     * of it to the start.
     */
    private static CastContext castContext;
    private static CastOptions castOptions;
    private static SessionManager sessionManager;
    private static CastSession session;
    private static RemoteMediaClient client;
    private static CastDevice device;
    private static String deviceName;
    /**
     * Changed only through setCastState: devicesAvailable gives NOT_CONNECTED, connecting gives
     * CONNECTING, connect gives CONNECTED and disconnect gives NOT_CONNECTED again.
     */
    private static int castState = CastState.NO_DEVICES_AVAILABLE;
    private static final List<CastStateListener> castStateListeners = new ArrayList<>();
    private static final List<SessionManagerListener<CastSession>> sessionListeners = new ArrayList<>();
    private static final List<RemoteMediaClient.Callback> callbacks = new ArrayList<>();
    /**
     * The receiver's player as the RemoteMediaClient shadow reports it: report writes state and
     * idle reason, load and seek write the position, and load and stop write the media.
     */
    private static int playerState = MediaStatus.PLAYER_STATE_UNKNOWN;
    private static int idleReason = MediaStatus.IDLE_REASON_NONE;
    private static MediaInfo mediaInfo;
    private static long positionMs;

    /** Every load request that reached the receiver, oldest first. */
    public static final List<MediaLoadRequestData> loads = new ArrayList<>();
    /** Every other media command that reached the receiver: "play", "pause", "stop", "seek MS". */
    public static final List<String> commands = new ArrayList<>();

    private CastReceiverStandIn() {
    }

    /** A device with no session, as at the start of every test (the framework's objects live per process). */
    public static void reset() {
        // With castContext null, the next getSharedInstance(Context) reads the manifest and builds
        // the options again.
        castContext = null;
        castOptions = null;
        session = null;
        client = null;
        castState = CastState.NO_DEVICES_AVAILABLE;
        // Clearing the listeners keeps objects from an earlier test from receiving this test's
        // events.
        castStateListeners.clear();
        sessionListeners.clear();
        callbacks.clear();
        loads.clear();
        commands.clear();
        mediaInfo = null;
    }

    /**
     * Only the cast state changes; no device, session or client exists until connecting.
     */
    public static void devicesAvailable() {
        setCastState(CastState.NOT_CONNECTED);
    }

    /** The user picks the device named NAME: the session starts connecting. */
    public static void connecting(String name) {
        deviceName = name;
        // The device and client have to exist before unconstructedSession, which copies these two
        // fields into the session.
        device = Shadow.newInstanceOf(CastDevice.class);
        client = Shadow.newInstanceOf(RemoteMediaClient.class);
        session = unconstructedSession();
        // Listeners see CONNECTING before onSessionStarting, and the session stays connecting
        // until connect or disconnect.
        setCastState(CastState.CONNECTING);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(sessionListeners)) {
            listener.onSessionStarting(session);
        }
    }

    /** The user picks the device named NAME: the session starts and the receiver reports an idle player. */
    public static void connect(String name) {
        // Runs the whole connecting step first. Listeners then get CONNECTING and
        // onSessionStarting, then CONNECTED and onSessionStarted with session id "session-1", and
        // last an idle status with no reason.
        connecting(name);
        setCastState(CastState.CONNECTED);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(sessionListeners)) {
            listener.onSessionStarted(session, "session-1");
        }
        // The status reaches only the media callbacks registered by this point.
        report(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_NONE);
    }

    /** The receiver plays the loaded media to its end. */
    public static void finishMedia() {
        // The loaded media stays in mediaInfo; only state and reason change, to IDLE with reason
        // FINISHED.
        report(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED);
    }

    /** The user ends the session from the cast dialog. */
    public static void disconnect() {
        // Kept in a local so onSessionEnded gets the same object after the field is cleared;
        // called with no session, the listeners receive null.
        CastSession ending = session;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(sessionListeners)) {
            listener.onSessionEnding(ending);
        }
        // Cleared between onSessionEnding and onSessionEnded, so during onSessionEnded
        // getCurrentCastSession already returns null. No later report reaches callbacks of the
        // ended client.
        session = null;
        client = null;
        mediaInfo = null;
        callbacks.clear();
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(sessionListeners)) {
            // Passes 0 as the error code.
            listener.onSessionEnded(ending, 0);
        }
        setCastState(CastState.NOT_CONNECTED);
    }

    /**
     * The same session that the SessionManager shadow's getCurrentCastSession returns, or null
     * when there is none.
     */
    public static CastSession currentSession() {
        return session;
    }

    private static void setCastState(int state) {
        // Stored before the listeners run, so a listener that calls getCastState sees the new
        // state.
        castState = state;
        for (CastStateListener listener : new ArrayList<>(castStateListeners)) {
            listener.onCastStateChanged(state);
        }
    }

    /**
     * Callbacks get no status object: onStatusUpdated only signals. They read the new values back
     * through getPlayerState and getIdleReason, since getMediaStatus returns null.
     */
    private static void report(int state, int reason) {
        playerState = state;
        idleReason = reason;
        // This loop and the loops above each run over a copy, so a listener may add or remove
        // listeners during its call without breaking the iteration.
        for (RemoteMediaClient.Callback callback : new ArrayList<>(callbacks)) {
            callback.onStatusUpdated();
        }
    }

    /**
     * A CastSession whose constructor (which binds to the missing module) never ran, holding the device and the
     * media client in the fields of their types, which its getters read.
     */
    private static CastSession unconstructedSession() {
        try {
            // The theUnsafe field holds the instance of sun.misc.Unsafe. Its allocateInstance
            // creates an object without running any constructor, so every field of the session
            // starts at its default.
            Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Object unsafe = field.get(null);
            CastSession session = CastSession.class.cast(
                    unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, CastSession.class));
            // Only fields declared by CastSession itself are scanned, and the type must match
            // exactly; each matching CastDevice field gets device, and each RemoteMediaClient
            // field gets client.
            for (Field member : CastSession.class.getDeclaredFields()) {
                if (member.getType() == RemoteMediaClient.class || member.getType() == CastDevice.class) {
                    member.setAccessible(true);
                    member.set(session, member.getType() == CastDevice.class ? device : client);
                }
            }
            return session;
        } catch (ReflectiveOperationException e) {
            // Any reflective failure becomes an unchecked exception, so connecting fails at once.
            throw new IllegalStateException(e);
        }
    }

    @Implements(value = CastContext.class)
    public static class ShadowCastContext {
        /** Like the framework: the options come from the provider that the manifest names, or it throws. */
        @Implementation
        public static CastContext getSharedInstance(Context context) {
            // Only the first call after reset reads the options; later calls return the same
            // object whatever context they pass.
            if (castContext == null) {
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                            context.getPackageName(), PackageManager.GET_META_DATA);
                    // metaData is null when the manifest declares no meta-data at all; both that
                    // case and a missing key end in the exception below.
                    String provider = info.metaData == null ? null : info.metaData.getString(OPTIONS_PROVIDER);
                    if (provider == null) {
                        throw new IllegalStateException("The manifest names no " + OPTIONS_PROVIDER);
                    }
                    // The provider is built through its no-argument constructor and asked once for
                    // the options, with the application context.
                    castOptions = ((OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance())
                            .getCastOptions(context.getApplicationContext());
                } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                // Created only after the options were read, so when the provider fails castContext
                // stays null and the next call tries again.
                castContext = Shadow.newInstanceOf(CastContext.class);
                sessionManager = Shadow.newInstanceOf(SessionManager.class);
            }
            return castContext;
        }

        @Implementation
        public static CastContext getSharedInstance() {
            // Null until the overload that takes a context has run since the last reset.
            return castContext;
        }

        @Implementation
        public int getCastState() {
            return castState;
        }

        @Implementation
        public CastOptions getCastOptions() {
            return castOptions;
        }

        @Implementation
        public MediaRouteSelector getMergedSelector() {
            // The selector holds one control category, built from the receiver application id of
            // the stored options. castOptions is set by getSharedInstance(Context), so that call
            // has to come first.
            return new MediaRouteSelector.Builder()
                    .addControlCategory(CastMediaControlIntent.categoryForCast(castOptions.getReceiverApplicationId()))
                    .build();
        }

        @Implementation
        public SessionManager getSessionManager() {
            return sessionManager;
        }

        @Implementation
        public void addCastStateListener(CastStateListener listener) {
            // A listener added twice is stored twice and then notified twice; remove takes out one
            // entry.
            castStateListeners.add(listener);
        }

        @Implementation
        public void removeCastStateListener(CastStateListener listener) {
            castStateListeners.remove(listener);
        }
    }

    @Implements(value = SessionManager.class)
    public static class ShadowSessionManager {
        @Implementation
        public CastSession getCurrentCastSession() {
            return session;
        }

        @Implementation
        @SuppressWarnings("unchecked")
        public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            // The cast through the wildcard lets any listener be stored; the type argument is
            // ignored, so every listener gets CastSession events.
            sessionListeners.add((SessionManagerListener<CastSession>) (SessionManagerListener<?>) listener);
        }

        @Implementation
        public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            sessionListeners.remove(listener);
        }

        @Implementation
        public void endCurrentSession(boolean stopCasting) {
            disconnect();
        }
    }

    @Implements(value = CastDevice.class)
    public static class ShadowCastDevice {
        @Implementation
        public String getFriendlyName() {
            // Every device instance reports the name given to the latest connecting call.
            return deviceName;
        }
    }

    @Implements(value = RemoteMediaClient.class)
    public static class ShadowRemoteMediaClient {
        @Implementation
        public void registerCallback(RemoteMediaClient.Callback callback) {
            // Shared by all client instances; disconnect and reset clear it.
            callbacks.add(callback);
        }

        @Implementation
        public void unregisterCallback(RemoteMediaClient.Callback callback) {
            callbacks.remove(callback);
        }

        @Implementation
        public boolean addProgressListener(RemoteMediaClient.ProgressListener listener, long periodMs) {
            // The listener is neither kept nor ever called; the method only reports success.
            return true;
        }

        /** The status object is not modelled: its parts come through the getters below. */
        @Implementation
        public void removeProgressListener(RemoteMediaClient.ProgressListener listener) {
        }

        @Implementation
        public MediaStatus getMediaStatus() {
            return null;
        }

        @Implementation
        public int getPlayerState() {
            return playerState;
        }

        @Implementation
        public int getIdleReason() {
            return idleReason;
        }

        @Implementation
        public MediaInfo getMediaInfo() {
            return mediaInfo;
        }

        @Implementation
        public long getApproximateStreamPosition() {
            // Changes only through load and seek; it does not advance while the receiver plays.
            return positionMs;
        }

        @Implementation
        public long getStreamDuration() {
            // Returns 0 when there is no media, as after stop or disconnect.
            return mediaInfo == null ? 0 : mediaInfo.getStreamDuration();
        }

        @Implementation
        public PendingResult<RemoteMediaClient.MediaChannelResult> load(MediaLoadRequestData request) {
            // The request is kept whole for the test, and its media and start time become the
            // receiver's; the status is reported as PLAYING.
            loads.add(request);
            mediaInfo = request.getMediaInfo();
            positionMs = request.getCurrentTime();
            report(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
            return null;
        }

        @Implementation
        public PendingResult<RemoteMediaClient.MediaChannelResult> play() {
            // Commands are appended in call order, so a test compares the whole list, as ["play",
            // "pause"] after a load, a play and a pause.
            commands.add("play");
            report(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
            return null;
        }

        @Implementation
        public PendingResult<RemoteMediaClient.MediaChannelResult> pause() {
            commands.add("pause");
            report(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
            return null;
        }

        @Implementation
        public PendingResult<RemoteMediaClient.MediaChannelResult> stop() {
            commands.add("stop");
            // Clearing the media makes getMediaInfo return null and getStreamDuration return 0
            // afterwards.
            mediaInfo = null;
            report(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED);
            return null;
        }

        @Implementation
        public PendingResult<RemoteMediaClient.MediaChannelResult> seek(MediaSeekOptions options) {
            // Position 8000 is recorded as "seek 8000" and becomes the reported position. The
            // state is reported unchanged, so callbacks run and read the new position.
            commands.add("seek " + options.getPosition());
            positionMs = options.getPosition();
            report(playerState, idleReason);
            return null;
        }
    }
}

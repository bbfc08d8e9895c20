// Stand-in for the device's media session service, which Robolectric does not have (its media controllers reach no
// session): shadows of MediaSession, which gives each session's token a binder of its own (so that a controller built
// from a copy of the token, as media3 makes one, reaches the same session) and hands the session's metadata, playback
// state and end to its controllers, of MediaController, whose getters and callbacks follow its session, and of
// MediaController.TransportControls, which posts each command to the callback of the controller's session. Named in
// robolectric.properties.
package at.puls24.app;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

public final class MediaSessionStandIn {
    /** What the service keeps of a session: its callback, its latest metadata and playback state, its controllers. */
    private static final class Session {
        Map.Entry<MediaSession.Callback, Handler> callback;
        MediaMetadata metadata;
        PlaybackState playbackState;
        final List<MediaController> controllers = new CopyOnWriteArrayList<>();
    }

    /** By token, which each session's own binder tells apart. */
    private static final Map<MediaSession.Token, Session> sessions = new HashMap<>();

    private MediaSessionStandIn() {
    }

    private static synchronized Session session(MediaSession.Token token) {
        return sessions.computeIfAbsent(token, key -> new Session());
    }

    /** Hands a session's change to each of its controllers, as the controller's binder callback would. */
    private static void post(Session session, String message, Object value) {
        for (MediaController controller : session.controllers) {
            ReflectionHelpers.callInstanceMethod(MediaController.class, controller, "postMessage",
                    ReflectionHelpers.ClassParameter.from(int.class,
                            ReflectionHelpers.getStaticField(MediaController.class, message)),
                    ReflectionHelpers.ClassParameter.from(Object.class, value),
                    ReflectionHelpers.ClassParameter.from(Bundle.class, null));
        }
    }

    @ForType(MediaSession.class)
    interface MediaSessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        @Direct
        MediaSession.Token getSessionToken();

        @Direct
        void setMetadata(MediaMetadata metadata);

        @Direct
        void setPlaybackState(PlaybackState state);

        @Direct
        void release();
    }

    @Implements(MediaSession.class)
    public static class ShadowRoutedMediaSession extends ShadowMediaSession {
        @RealObject
        private MediaSession session;

        @Implementation
        protected MediaSession.Token getSessionToken() {
            MediaSession.Token token = reflector(MediaSessionReflector.class, session).getSessionToken();
            IInterface controller = token.getBinder();
            if (controller != null && !(controller.asBinder() instanceof Binder)) {
                // Robolectric's controller interface has no binder, so a parcelled copy of the token reaches no
                // session. It answers as before, now behind a binder of its own, which a parcel carries.
                Binder binder = new Binder();
                Object own = Proxy.newProxyInstance(controller.getClass().getClassLoader(),
                        controller.getClass().getInterfaces(), (proxy, method, args) ->
                                method.getName().equals("asBinder") ? binder : method.invoke(controller, args));
                binder.attachInterface((IInterface) own, "android.media.session.ISessionController");
                ReflectionHelpers.setField(token, "mBinder", own);
            }
            return token;
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            reflector(MediaSessionReflector.class, session).setCallback(callback, handler);
            session(session.getSessionToken()).callback = callback == null ? null
                    : Map.entry(callback, handler != null ? handler : new Handler(Looper.getMainLooper()));
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            reflector(MediaSessionReflector.class, session).setMetadata(metadata);
            Session routed = session(session.getSessionToken());
            routed.metadata = metadata;
            post(routed, "MSG_UPDATE_METADATA", metadata);
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            reflector(MediaSessionReflector.class, session).setPlaybackState(state);
            Session routed = session(session.getSessionToken());
            routed.playbackState = state;
            post(routed, "MSG_UPDATE_PLAYBACK_STATE", state);
        }

        @Implementation
        protected void release() {
            reflector(MediaSessionReflector.class, session).release();
            Session routed;
            synchronized (MediaSessionStandIn.class) {
                routed = sessions.remove(session.getSessionToken());
            }
            if (routed != null) {
                post(routed, "MSG_DESTROYED", null);
            }
        }
    }

    @ForType(MediaController.class)
    interface MediaControllerReflector {
        @Direct
        void registerCallback(MediaController.Callback callback, Handler handler);

        @Direct
        void unregisterCallback(MediaController.Callback callback);
    }

    @Implements(MediaController.class)
    public static class ShadowRoutedMediaController extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            session(token).controllers.add(controller);
        }

        @Implementation
        protected MediaMetadata getMetadata() {
            return session(controller.getSessionToken()).metadata;
        }

        @Implementation
        protected PlaybackState getPlaybackState() {
            return session(controller.getSessionToken()).playbackState;
        }

        @Implementation
        protected void registerCallback(MediaController.Callback callback, Handler handler) {
            reflector(MediaControllerReflector.class, controller).registerCallback(callback, handler);
        }

        @Implementation
        protected void unregisterCallback(MediaController.Callback callback) {
            reflector(MediaControllerReflector.class, controller).unregisterCallback(callback);
        }
    }

    @Implements(className = "android.media.session.MediaController$TransportControls")
    public static class ShadowRoutedTransportControls {
        @RealObject
        private Object controls;

        private void route(Consumer<MediaSession.Callback> command) {
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            Map.Entry<MediaSession.Callback, Handler> entry = session(controller.getSessionToken()).callback;
            if (entry != null) {
                entry.getValue().post(() -> command.accept(entry.getKey()));
            }
        }

        @Implementation
        protected void play() {
            route(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            route(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            route(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void seekTo(long position) {
            route(callback -> callback.onSeekTo(position));
        }
    }
}

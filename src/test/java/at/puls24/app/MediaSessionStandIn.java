// Stand-in for the device's media session service, which hands a controller's transport commands to the session's
// callback and which Robolectric does not have (its media controllers reach no session): shadows of MediaSession,
// which notes each session's callback under its token, and of MediaController.TransportControls, which posts each
// command to the callback of the controller's session. Named in robolectric.properties.
package at.puls24.app;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

public final class MediaSessionStandIn {
    /** By token object: the controllers of a session hold its token itself, and tokens of sessions may be equal. */
    private static final Map<MediaSession.Token, Map.Entry<MediaSession.Callback, Handler>> callbacks =
            Collections.synchronizedMap(new IdentityHashMap<>());

    private MediaSessionStandIn() {
    }

    @ForType(MediaSession.class)
    interface MediaSessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);
    }

    @Implements(MediaSession.class)
    public static class ShadowRoutedMediaSession extends ShadowMediaSession {
        @RealObject
        private MediaSession session;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            reflector(MediaSessionReflector.class, session).setCallback(callback, handler);
            if (callback == null) {
                callbacks.remove(session.getSessionToken());
            } else {
                callbacks.put(session.getSessionToken(),
                        Map.entry(callback, handler != null ? handler : new Handler(Looper.getMainLooper())));
            }
        }
    }

    @Implements(className = "android.media.session.MediaController$TransportControls")
    public static class ShadowRoutedTransportControls {
        @RealObject
        private Object controls;

        private void route(Consumer<MediaSession.Callback> command) {
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            Map.Entry<MediaSession.Callback, Handler> entry = callbacks.get(controller.getSessionToken());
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

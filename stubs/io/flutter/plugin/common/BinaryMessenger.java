// Stand-in for the Flutter embedding (not served): messages pass as plain Java values, no bytes.
package io.flutter.plugin.common;

/** Carries method calls between the app's channels and the Dart side, by channel name. */
public interface BinaryMessenger {
    /** Sends a call from the app to the Dart side; reply may be null. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);

    /** Sets (or with null, clears) the app's handler for calls from the Dart side on channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}

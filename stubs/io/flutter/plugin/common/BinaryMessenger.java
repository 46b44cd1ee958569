// Stand-in for the Flutter embedding API (io.flutter, not served): only what the mediation plugin calls, and a way
// for the host to deliver a method call to a channel and get its reply.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes the method calls of each channel between its two sides: the app's (Dart) calls to the
 * plugin's handler, and the plugin's calls back to the handler that the app set.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> appHandlers = new HashMap<>();

    public synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** The app's side of [channel]: [handler] gets the calls that the plugin sends on it. */
    public synchronized void setAppHandler(String channel, MethodChannel.MethodCallHandler handler) {
        appHandlers.put(channel, handler);
    }

    /** Delivers [call] to the handler of [channel]; a channel without one answers notImplemented. */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        deliver(handlers, channel, call, result);
    }

    /** Delivers the plugin's [call] to the app's side of [channel]; a reply goes to [result]. */
    void send(String channel, MethodCall call, MethodChannel.Result result) {
        deliver(appHandlers, channel, call, result);
    }

    private void deliver(Map<String, MethodChannel.MethodCallHandler> side, String channel, MethodCall call,
                         MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = side.get(channel);
        }
        if (handler == null) {
            result.notImplemented();
        } else {
            // Runs at once on the caller's thread; Flutter delivers calls through the engine, on
            // the platform thread.
            handler.onMethodCall(call, result);
        }
    }
}

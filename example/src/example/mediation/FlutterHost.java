package example.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.velvovik.plugin.flutter.CASFlutter;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewRegistry;

/**
 * V12's host: plays the Flutter engine's part (the messenger between the app's Dart side and the
 * plugin, the platform-view registry, the activity the engine runs in) and the Dart app's part: it
 * sends method calls through the plugin's channels and takes the calls that the plugin sends back.
 */
class FlutterHost implements MethodChannel.MethodCallHandler {
    /**
     * Every channel name the host uses, in either direction, is this prefix plus the short name
     * passed in.
     */
    private static final String PREFIX = "com.velvovik.plugin.flutter/";
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final PlatformViewRegistry views = new PlatformViewRegistry();
    /**
     * Filled by onMethodCall and drained by nextEvent, one call per take, in arrival order.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final Activity activity;
    /** What the last call returned. */
    Object reply;

    /**
     * The activity is the one the plugin is attached to and the one platform views are added to.
     */
    FlutterHost(Activity activity) {
        this.activity = activity;
    }

    /** The engine starts with the plugin and attaches it to [activity]; the app listens on [channels]. */
    void attach(String... channels) {
        // The plugin is attached to the engine before the activity, the order in which Flutter
        // attaches plugins.
        CASFlutter plugin = new CASFlutter();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), messenger, views));
        plugin.onAttachedToActivity(new ActivityPluginBinding(activity));
        // Only channels the plugin calls back on need a handler here; calls from the app go out on
        // any channel name.
        for (String channel : channels) {
            messenger.setAppHandler(PREFIX + channel, this);
        }
    }

    /** Sends [method] on [channel] with [arguments] (key, value, ...); gives the call and its reply as text. */
    String call(String channel, String method, Object... arguments) {
        // LinkedHashMap keeps the argument order, so the printed map reads like the call.
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < arguments.length; i += 2) {
            map.put((String) arguments[i], arguments[i + 1]);
        }
        // This local shadows the field of the same name, which is why success assigns
        // FlutterHost.this.reply.
        StringBuilder reply = new StringBuilder(channel + "." + method + map + " -> ");
        messenger.invokeMethod(PREFIX + channel, new MethodCall(method, map), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                // Only a success updates the field; after an error it still holds an earlier
                // call's result.
                FlutterHost.this.reply = result;
                reply.append(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.append("error ").append(errorCode).append(": ").append(errorMessage);
            }

            @Override
            public void notImplemented() {
                reply.append("not implemented");
            }
        });
        // The text holds only what the result received before invokeMethod returned.
        return reply.toString();
    }

    /** The engine creates the platform view [viewType] that the app lays out, and shows it; the app listens to its channel. */
    PlatformView createView(String viewType, int id, Object arguments, String channel) {
        PlatformView view = views.getFactory(viewType).create(activity, id, arguments);
        activity.addContentView(view.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Registered after the view exists, so the calls the view sends on its own channel land in
        // events.
        messenger.setAppHandler(PREFIX + channel, this);
        return view;
    }

    /** The next call that the plugin sent to the app, or a note after 10 s (the clock moves on meanwhile). */
    String nextEvent() throws InterruptedException {
        // 1000 rounds of 10 ms give 10 s of main-looper time, plus up to 10 s of real waiting in
        // poll.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            String event = events.poll(10, TimeUnit.MILLISECONDS);
            if (event != null) return event;
        }
        return "(no call in 10 s)";
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // A call without arguments is recorded by its method name alone.
        events.add(call.method + (call.arguments == null ? "" : call.arguments));
        // Answering every call lets each call from the plugin complete.
        result.success(null);
    }
}

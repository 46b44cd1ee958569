// Stand-in for the Flutter embedding API (io.flutter, not served): only what the mediation plugin calls, and a way
// for the host to deliver a method call to a channel and get its reply.
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}

// Stand-in for the Flutter embedding API (io.flutter, not served): only what the mediation plugin calls, and a way
// for the host to deliver a method call to a channel and get its reply.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public synchronized boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    public synchronized PlatformViewFactory getFactory(String viewTypeId) {
        return factories.get(viewTypeId);
    }
}

// Stand-in for the Flutter embedding API (io.flutter, not served): only what the mediation plugin calls, and a way
// for the host to deliver a method call to a channel and get its reply.
package io.flutter.plugin.common;

import java.util.Map;

public class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments instanceof Map) {
            return (T) ((Map<String, Object>) arguments).get(key);
        }
        return null;
    }
}

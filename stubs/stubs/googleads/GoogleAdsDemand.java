// Stand-in for Google's ad demand (the servers behind the Google Mobile Ads SDK, an ad service that can't be had
// here): it fills the units that the host gave a value, with one ad per load.
package stubs.googleads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleAdsDemand {
    private static final Map<String, Long> values = new ConcurrentHashMap<>();

    private GoogleAdsDemand() {
    }

    /** The revenue (USD micros) of the unit's impressions, or null for no fill. */
    public static void setFill(String unitId, Long valueMicros) {
        if (valueMicros == null) {
            values.remove(unitId);
        } else {
            values.put(unitId, valueMicros);
        }
    }

    /** The value of an ad for the unit, or null when it has none. */
    public static Long fill(String unitId) {
        return values.get(unitId);
    }
}

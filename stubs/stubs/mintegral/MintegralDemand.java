// Stand-in for Mintegral's ad demand (the network's servers behind its SDK, an ad service that can't be had
// here): it bids for the units that the host gave a price, and each bid token it hands out loads one ad.
package stubs.mintegral;

import com.mbridge.msdk.mbbid.out.BidResponsed;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class MintegralDemand {
    private static final Map<String, String> prices = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();

    private MintegralDemand() {
    }

    /** The price (USD eCPM) bid for the unit, or null for no fill. */
    public static void setBid(String unitId, String price) {
        if (price == null) {
            prices.remove(unitId);
        } else {
            prices.put(unitId, price);
        }
    }

    /** A bid for the unit with a new token, or null when there is none. */
    public static BidResponsed bid(String unitId) {
        String price = prices.get(unitId);
        if (price == null) return null;
        String token = UUID.randomUUID().toString();
        tokens.put(token, unitId);
        return new BidResponsed(price, token);
    }

    /** True when the token was handed out for the unit and not used yet; it is used up. */
    public static boolean redeem(String unitId, String token) {
        return token != null && unitId.equals(tokens.remove(token));
    }
}

package app.advertising;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * The device's Google advertising id.
 */
public class AdIdInfo {
    /**
     * Holds only the id; whether ad tracking is limited is not kept.
     */
    private final String advertisingId;

    private AdIdInfo(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    /**
     * Asks Google Play services; blocks, so it must not run on the main thread. Throws when Play
     * services are missing, out of date or cannot be reached.
     */
    public static AdIdInfo retrieve(Context context) throws IOException, GooglePlayServicesNotAvailableException,
            GooglePlayServicesRepairableException {
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        // Only the id is taken from the Info; its limit-ad-tracking flag is dropped here.
        return new AdIdInfo(info.getId());
    }

    public String getAdvertisingId() {
        return advertisingId;
    }
}

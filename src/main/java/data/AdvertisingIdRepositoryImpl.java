package data;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import ads.core.ResultCallback;
import repository.AdvertisingIdRepository;

/**
 * Asks Google Play services for the advertising id, off the UI thread; hands on null when there is
 * none (no Play services, or the user limited ad tracking).
 */
public class AdvertisingIdRepositoryImpl implements AdvertisingIdRepository {
    public void requestAdvertisingId(Context context, ResultCallback callback) {
        // getAdvertisingIdInfo blocks and must not run on the main thread. The callback therefore
        // runs on this new thread, not the UI thread.
        new Thread(() -> callback.onResult(readAdvertisingId(context)), "dortanex.tech.ifa").start();
    }

    private static String readAdvertisingId(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info.isLimitAdTrackingEnabled() ? null : info.getId();
        } catch (Exception e) {
            return null;
        }
    }
}

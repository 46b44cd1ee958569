package data;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import ads.core.ResultCallback;
import repository.WebViewRepository;

/**
 * Hands on the newest last known location of the device's providers, or null when there is none.
 * Callers check the location permission first.
 */
public class WebViewRepositoryImpl implements WebViewRepository {
    /**
     * Runs and calls back on the caller's thread. No fresh fix is requested, so the location may
     * be old.
     */
    public void setUpWebView(Context context, ResultCallback callback) {
        Location best = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are asked. On equal times the first one found is kept.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        callback.onResult(best);
    }
}

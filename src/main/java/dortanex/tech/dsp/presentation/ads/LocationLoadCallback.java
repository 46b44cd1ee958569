/*
 * Passes a loaded location unchanged to the wrapped callback, then logs it. A result that is not a
 * Location fails the cast in onResult(Object).
 */
package dortanex.tech.dsp.presentation.ads;

import android.location.Location;
import android.util.Log;

import ads.core.ResultCallback;

public final class LocationLoadCallback extends ResultCallback {

    final BaseFullscreenAd ad;

    final ResultCallback delegate;

    @Override
    public void onResult(Object o) {
        onResult((Location) o);
    }

    public void onResult(Location location) {
        this.delegate.onResult(location);
        Log.i("adkit-dsp", "Location loaded successfully");
    }


    public LocationLoadCallback(BaseFullscreenAd ad, ResultCallback delegate) {
        this.ad = ad;
        this.delegate = delegate;
    }
}

/*
 * Receives the location result, which may be null, stores it on the ad, and then asks the concrete
 * ad to fetch using the activity held by the owner's holder.
 */
package dortanex.tech.dsp.presentation.ads;

import android.location.Location;

import androidx.annotation.Nullable;

import ads.core.ResultCallback;

public final class LocationReadyCallback extends ResultCallback {

    final IfaReadyCallback owner;

    public LocationReadyCallback(IfaReadyCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object obj) {
        // Null arrives here when the location lookup was skipped; it clears any location stored
        // earlier.
        onLocationReceived((Location) obj);
    }

    public void onLocationReceived(@Nullable final Location location) {
        owner.holder.ad.setLocation(location);
        owner.holder.ad.fetchAd(owner.holder.activity);
    }
}

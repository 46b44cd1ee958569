package dortanex.tech.core.mediation;

import androidx.annotation.NonNull;

import java.io.IOException;

import li.b0_2;
import li.e_2;
import li.f_2;

import dortanex.tech.unfiled.AdException;

/**
 * Finishes the delayed load for IronSource results: whatever the registration outcome, the owner
 * ends up LOADED.
 */
public final class AdRequestCallback implements f_2 {
    final AbstractMediationAd owner;
    public AdRequestCallback(AbstractMediationAd owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(@NonNull e_2 call, @NonNull IOException e) {
        owner.trackEvent( "ad_request_failed", owner.getRequestID(), new AdException(2, e.getMessage()).toJSONString());
        owner.markLoaded();
    }

    @Override
    public void onResponse(@NonNull e_2 call, @NonNull b0_2 response) {
        // Only status 200 counts as registered; any other code is tracked as a failure, but the ad
        // is still marked loaded.
        if (response.n() == 200) {
            owner.trackEvent("ad_request_registered", owner.getRequestID(),  "");
        } else {
            owner.trackEvent( "ad_request_failed", owner.getRequestID(), new AdException(2, response.N()).toJSONString());
        }
        owner.markLoaded();
    }
}

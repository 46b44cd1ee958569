/*
 * Reports the outcome of the request registration started when an IronSource ad loads, logging it
 * as an event on the owning ad and then marking that ad loaded whatever the result, so a failed
 * registration never leaves the ad stuck loading.
 */
package dortanex.tech.core.mediation;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import dortanex.tech.AdException;

public final class AdRequestCallback implements Callback {
    final AbstractMediationAd owner;
    public AdRequestCallback(AbstractMediationAd owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        owner.trackEvent( "ad_request_failed", owner.getRequestID(), new AdException(2, e.getMessage()).toJSONString());
        owner.markLoaded();
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // Only status 200 counts as registered; any other status is tracked as a failure carrying
        // the response message.
        if (response.code() == 200) {
            owner.trackEvent("ad_request_registered", owner.getRequestID(),  "");
        } else {
            owner.trackEvent( "ad_request_failed", owner.getRequestID(), new AdException(2, response.message()).toJSONString());
        }
        owner.markLoaded();
    }
}

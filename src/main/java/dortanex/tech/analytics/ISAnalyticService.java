package dortanex.tech.analytics;

import android.util.Log;

import androidx.annotation.Nullable;

import ej.ApiRequestBuilder;

import java.util.Objects;

import li.HttpCall;
import li.HttpCallback;

import dortanex.tech.analytics.domain.usecases.CallEnqueuer;
import dortanex.tech.analytics.domain.usecases.DataCallFactory;
import dortanex.tech.analytics.domain.usecases.MediationCallFactory;
import dortanex.tech.unfiled.MediationInfo;

/**
 * Sends mediation register, click and show calls, but only while the request ID and mediation info
 * are set and the network name contains "IronSource".
 */
public class ISAnalyticService {
    static final String TAG = "dortanex-is-analytic";
    @Nullable
    private MediationInfo mediationInfo;
    @Nullable
    private String requestID;

    @Nullable
    private String placementName;
    private final HttpCallback dummyCallback = new ResponseCloseCallback(this);

    public void setMediationInfo(@Nullable MediationInfo mediationInfo) {
        this.mediationInfo = mediationInfo;
    }


    public void setPlacementName(@Nullable String placementName) {
        this.placementName = placementName;
    }


    public void setRequestID(@Nullable String requestID) {
        this.requestID = requestID;
    }


    /**
     * Clears only the request ID and mediation info; the placement name stays for later requests.
     */
    public void reset() {
        this.setRequestID(null);
        this.setMediationInfo(null);
    }


    /**
     * The name check is case-sensitive, and a null network name would throw instead of returning
     * false.
     */
    private boolean isValidMediationInfo(@Nullable String requestID, @Nullable MediationInfo mediationInfo) {
        if (requestID == null) {
            Log.e(TAG, "Mediation info validation failed. requestID == null");
            return false;
        } else if (mediationInfo == null) {
            Log.e(TAG, "Mediation info validation failed. mediationInfo == null");
            return false;
        } else if (mediationInfo.getNetworkName().contains("IronSource")) {
            Log.i(TAG, "Mediation info validation success.");
            return true;
        } else {
            Log.e(TAG, "Mediation info validation failed. Can not validate mediation info for " + mediationInfo.getNetworkName());
            return false;
        }
    }


    /**
     * An invalid state sends nothing and never calls the callback, so callers must not wait on it
     * in that case.
     */
    public void registerRequest(HttpCallback callback) {
        if (!this.isValidMediationInfo(this.requestID, this.mediationInfo)) {
        } else {
            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
            MediationCallFactory callFactory = new MediationCallFactory(apiRequestBuilder);
            // Copied into a local and checked so the non-null type is clear; validation has
            // already ruled out null.
            MediationInfo mediationInfo = this.mediationInfo;
            Objects.requireNonNull(mediationInfo);
            HttpCall registerCall = callFactory.createCall(
                    this.requestID,
                    this.placementName,
                    "/ssp_mediation/register",
                    mediationInfo
            );
            new CallEnqueuer().enqueue(registerCall, callback);
        }
    }


    /**
     * The click call uses the response-closing callback, so its result is not reported back; only
     * the enqueue is logged.
     */
    public void trackClick() {
        if (!this.isValidMediationInfo(this.requestID, this.mediationInfo)) {
        } else {
            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
            DataCallFactory dataCallFactory = new DataCallFactory(apiRequestBuilder);
            HttpCall clickCall = dataCallFactory.createCall(this.requestID, "/ssp_mediation/click");
            CallEnqueuer callEnqueuer = new CallEnqueuer();
            callEnqueuer.enqueue(clickCall, dummyCallback);

            String requestID = this.requestID;
            Objects.requireNonNull(requestID);
            Log.i(TAG, "Tracked the click with request id " + requestID);
        }
    }


    /**
     * Same flow as trackClick against the show endpoint.
     */
    public void trackView() {
        if (!this.isValidMediationInfo(this.requestID, this.mediationInfo)) {
        } else {
            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
            DataCallFactory dataCallFactory = new DataCallFactory(apiRequestBuilder);
            HttpCall showCall = dataCallFactory.createCall(this.requestID, "/ssp_mediation/show");
            CallEnqueuer callEnqueuer = new CallEnqueuer();
            callEnqueuer.enqueue(showCall, dummyCallback);

            String requestID = this.requestID;
            Objects.requireNonNull(requestID);
            Log.i(TAG, "Tracked the view with request id " + requestID);
        }
    }
}

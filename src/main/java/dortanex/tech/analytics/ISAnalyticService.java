/*
 * Sends mediation tracking calls for one ad request: a register call, a click and a show. The
 * request ID, placement and mediation info live in fields that callers fill through setters before
 * tracking. Every send first validates these fields. If the request ID or mediation info is
 * missing, or the network name lacks the expected literal, it logs an error and sends nothing.
 * Register replies go to the caller's callback. Click and show replies go to a shared callback
 * that only closes the response. After reset, all tracking stays blocked until new values are set.
 */
package dortanex.tech.analytics;

import android.util.Log;

import androidx.annotation.Nullable;

import data.RequestBuilderImpl;

import java.util.Objects;

import okhttp3.Callback;
import okhttp3.Request;

import dortanex.tech.analytics.domain.usecases.AsyncRequestSender;
import dortanex.tech.analytics.domain.usecases.DataCallFactory;
import dortanex.tech.analytics.domain.usecases.MediationCallFactory;
import dortanex.tech.MediationInfo;

public class ISAnalyticService {
    static final String TAG = "dortanex-is-analytic";
    @Nullable
    private MediationInfo mediationInfo;
    @Nullable
    private String requestID;

    @Nullable
    private String placementName;
    /**
     * One instance serves both click and show calls; it closes each response and ignores failures.
     */
    private final Callback dummyCallback = new ResponseCloseCallback(this);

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
     * The placement name is kept, so it carries over to the next request unless it is set again.
     */
    public void reset() {
        this.setRequestID(null);
        this.setMediationInfo(null);
    }


    /**
     * Checks run in order, so the log names the first missing value; the network check is a
     * case-sensitive substring match on the name.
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
     * When validation fails the callback is never invoked, so callers must not wait on it; the
     * placement name may be null and is passed as is.
     */
    public void registerRequest(Callback callback) {
        if (!this.isValidMediationInfo(this.requestID, this.mediationInfo)) {
        } else {
            RequestBuilderImpl apiRequestBuilder = new RequestBuilderImpl();
            MediationCallFactory callFactory = new MediationCallFactory(apiRequestBuilder);
            MediationInfo mediationInfo = this.mediationInfo;
            // Validation has already proved this non-null, so the check only narrows the local
            // copy.
            Objects.requireNonNull(mediationInfo);
            Request registerCall = callFactory.createCall(
                    this.requestID,
                    this.placementName,
                    "/ssp_mediation/register",
                    mediationInfo
            );
            new AsyncRequestSender().enqueue(registerCall, callback);
        }
    }


    public void trackClick() {
        if (!this.isValidMediationInfo(this.requestID, this.mediationInfo)) {
        } else {
            RequestBuilderImpl apiRequestBuilder = new RequestBuilderImpl();
            DataCallFactory dataCallFactory = new DataCallFactory(apiRequestBuilder);
            // Built from the request ID and path alone; the mediation info is validated but not
            // sent with the click.
            Request clickCall = dataCallFactory.createCall(this.requestID, "/ssp_mediation/click");
            AsyncRequestSender callEnqueuer = new AsyncRequestSender();
            callEnqueuer.enqueue(clickCall, dummyCallback);

            String requestID = this.requestID;
            // Validation already guaranteed a non-null request ID before this log line.
            Objects.requireNonNull(requestID);
            Log.i(TAG, "Tracked the click with request id " + requestID);
        }
    }


    public void trackView() {
        if (!this.isValidMediationInfo(this.requestID, this.mediationInfo)) {
        } else {
            RequestBuilderImpl apiRequestBuilder = new RequestBuilderImpl();
            DataCallFactory dataCallFactory = new DataCallFactory(apiRequestBuilder);
            // Mirrors trackClick, differing only in the endpoint path and the log text.
            Request showCall = dataCallFactory.createCall(this.requestID, "/ssp_mediation/show");
            AsyncRequestSender callEnqueuer = new AsyncRequestSender();
            callEnqueuer.enqueue(showCall, dummyCallback);

            String requestID = this.requestID;
            Objects.requireNonNull(requestID);
            Log.i(TAG, "Tracked the view with request id " + requestID);
        }
    }
}

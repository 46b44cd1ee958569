/*
 * Turns the HTTP reply to one interstitial request into either a rendered WebView or a failure,
 * and reports the outcome to the TrackListener it was given. Network errors, unparsable bodies,
 * and responses of the wrong type or without markup all end in onFailed. A usable response is
 * rendered on the UI thread.
 */
package dortanex.tech.dsp.presentation.ads;

import data.AdRequestRepositoryImpl;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import ads.core.AdError;
import ads.core.AdResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import dortanex.tech.dsp.domain.usecases.AdLoader;
import dortanex.tech.dsp.RequestInfo;

public final class InterstitialResponseCallback implements Callback {

    final InterstitialAd ad;

    final TrackListener listener;

    final String requestId;

    final Activity activity;

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // A network failure has no response to take an ID from, so it is reported under the ID the
        // request was sent with.
        this.listener.onFailed(this.requestId, e);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        AdResponse adResponse = new AdLoader().loadAd(response, new AdRequestRepositoryImpl());
        if (adResponse == null) {
            this.listener.onFailed(this.requestId, new Exception("Error receiving a response."));
            return;
        }
        // The server's request ID is used when present, so later callbacks refer to the response's
        // ID rather than the locally generated one.
        String randomRequestId = adResponse.getRequestID() == null ? this.requestId : adResponse.getRequestID();
        String adm = adResponse.getAdm();
        // Failure messages are chosen in order: the server's error first, then a type mismatch,
        // then a generic message. For example, a unit set up for another ad type with no error
        // gets the unit-ID message, while a matching type without markup gets the generic one.
        if (!adResponse.isType(this.ad.getAdType()) || adm == null) {
            this.listener.onRequestInfo(RequestInfo.fromAdResponse(adResponse));
            AdError error = adResponse.getError();
            if (error != null) {
                this.listener.onFailed(randomRequestId, new Exception(error.getMessage()));
            } else if (this.ad.getAdType() != adResponse.getType()) {
                this.listener.onFailed(randomRequestId, new Exception("Incorrect unitID! UnitID is setup for different ad type."));
            } else {
                this.listener.onFailed(randomRequestId, new Exception("Error receiving a response."));
            }
        } else {
            this.listener.onRequestInfo(RequestInfo.fromAdResponse(adResponse));
            // Android WebViews must be created and used on the UI thread, and OkHttp runs
            // onResponse on a background thread.
            this.activity.runOnUiThread(() -> loadAdHtml(this.activity, this.listener, randomRequestId, adResponse, adm));
        }
    }

    private void loadAdHtml(Activity activity, TrackListener listener, String requestID, AdResponse ad, String adHtml) {
        WebView view = new WebView(activity);
        this.ad.installWebView(view, new AdWebViewClient(this, listener, requestID, ad));
        // The ad markup is wrapped in the ad's template before loading, and the fixed base URL is
        // what relative URLs in the page resolve against.
        view.loadDataWithBaseURL("https://adkit.example/ad", this.ad.getTemplate(ad, adHtml), "text/html", null, null);
    }

    public InterstitialResponseCallback(InterstitialAd ad, TrackListener listener, String requestId, Activity activity) {
        this.ad = ad;
        this.listener = listener;
        this.requestId = requestId;
        this.activity = activity;
    }
}

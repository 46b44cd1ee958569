/*
 * Handles the OkHttp reply to a rewarded ad request. The body is parsed into an AdResponse; on
 * success the response and its request info are stored on the RewardedAd, and its WebViews are
 * then filled on the UI thread. Every failure path (network error, unparsable body, server error
 * or type mismatch) reports both onAdLoadFailed and onTrackAdLoadFailed to the same RewardedAd.
 */
package dortanex.tech.dsp.presentation.ads;

import data.AdRequestRepositoryImpl;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import ads.core.AdError;
import ads.core.AdResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import dortanex.tech.dsp.R;
import dortanex.tech.dsp.domain.usecases.AdLoader;
import dortanex.tech.dsp.RequestInfo;

public final class AdResponseCallback implements Callback {
    final RewardedAd rewardedAd;
    final View adView;
    final Activity activity;
    final String markup;

    /**
     * Sets up the WebView through the RewardedAd before loading, so that setup is in place before
     * any content renders. The fixed base URL gives the inline HTML an https origin for resolving
     * relative links.
     */
    private void loadHtml(WebView wv, String html) {
        rewardedAd.installWebView(wv, null);
        wv.loadDataWithBaseURL("https://adhost.example/ad", html, "text/html", null, null);
    }

    /**
     * Works like loadHtml but wraps the companion's adm markup in the RewardedAd's template.
     * Callers must first check that the companion and its adm are non-null.
     */
    private void loadTemplate(WebView wv, AdResponse response) {
        rewardedAd.installWebView(wv, null);
        wv.loadDataWithBaseURL("https://adhost.example/ad", rewardedAd.getTemplate(response, response.getCompanion().getAdm()), "text/html", null, null);
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // No response exists here, so the ad's own random request ID is used for tracking.
        this.rewardedAd.onTrackAdLoadFailed(this.rewardedAd.randomRequestID, e);
        this.rewardedAd.onAdLoadFailed(e, this.rewardedAd.requestInfo);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // Runs on OkHttp's background thread. A null result means the body could not be turned
        // into an AdResponse.
        AdResponse adResponse = new AdLoader().loadAd(response, new AdRequestRepositoryImpl());
        if (adResponse == null) {
            this.rewardedAd.onTrackAdLoadFailed(this.rewardedAd.randomRequestID, new Exception("Error receiving a response."));
            this.rewardedAd.onAdLoadFailed(new Exception("Error receiving a response."), this.rewardedAd.requestInfo);
        } else if (adResponse.isType(rewardedAd.getAdType())) {
            // The response and request info are stored before the UI loads are posted.
            this.rewardedAd.setRequestInfo(RequestInfo.fromAdResponse(adResponse));
            this.rewardedAd.setAdResponse(adResponse);
            WebView adView = this.adView.findViewById(R.id.webview);
            // WebView calls must run on the UI thread, hence the post. The markup loaded is the
            // one passed to the constructor, not text from the response.
            activity.runOnUiThread(() -> loadHtml(adView, markup));
            // The companion view is filled only when the response carries companion markup;
            // otherwise it is left untouched.
            if (adResponse.getCompanion() != null && adResponse.getCompanion().getAdm() != null) {
                WebView companion = this.adView.findViewById(R.id.companion);
                activity.runOnUiThread(() -> loadTemplate(companion, adResponse));
            }
        } else {
            // Request info is still recorded from the response so that failure reports carry its
            // details. Tracking here uses the response's request ID rather than the random one.
            this.rewardedAd.setRequestInfo(RequestInfo.fromAdResponse(adResponse));
            AdError error = adResponse.getError();
            if (error != null) {
                this.rewardedAd.onAdLoadFailed(new Exception(error.getMessage()), this.rewardedAd.requestInfo);
                this.rewardedAd.onTrackAdLoadFailed(adResponse.getRequestID(), new Exception(error.getMessage()));
            } else if (this.rewardedAd.getAdType() != adResponse.getType()) {
                this.rewardedAd.onAdLoadFailed(new Exception("Incorrect unitID! UnitID is setup for different ad type."), this.rewardedAd.requestInfo);
                this.rewardedAd.onTrackAdLoadFailed(adResponse.getRequestID(), new Exception("Incorrect unitID! UnitID is setup for different ad type."));
            } else {
                this.rewardedAd.onAdLoadFailed(new Exception("Error receiving a response."), this.rewardedAd.requestInfo);
                this.rewardedAd.onTrackAdLoadFailed(adResponse.getRequestID(), new Exception("Error receiving a response."));
            }
        }
    }

    public AdResponseCallback(RewardedAd rewardedAd, View adView, Activity activity, String markup) {
        this.rewardedAd = rewardedAd;
        this.adView = adView;
        this.activity = activity;
        this.markup = markup;
    }
}

/*
 * Loads a rewarded ad into the view prepared by the base class and shows it through
 * RewardedAdActivity. fetchAd checks for the view and the player.html template, creates the
 * JavaScript bridge, and sends the request to AdResponseCallback; installWebView attaches the
 * bridge when that page's web view is set up. As with interstitials, the activity and this ad
 * exchange EventBus events tagged with uuid. Reward and video callbacks are passed on to the app's
 * listener, which must be a RewardedAdListener.
 */
package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.core.AdResponse;
import ads.core.SslWebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import okhttp3.Request;

import dortanex.tech.core.DortanexCore;
import dortanex.tech.dsp.R;
import dortanex.tech.dsp.presentation.activities.AdCreateEvent;
import dortanex.tech.dsp.presentation.activities.CompanionClickEvent;
import dortanex.tech.dsp.presentation.activities.RewardedClickEvent;
import dortanex.tech.dsp.presentation.activities.CompanionViewEvent;
import dortanex.tech.dsp.presentation.activities.AdClosedEvent;
import dortanex.tech.dsp.presentation.activities.RewardedAdActivity;
import dortanex.tech.dsp.presentation.activities.AdPageInfo;
import dortanex.tech.dsp.AdConfig;
import dortanex.tech.dsp.RewardedAdListener;

public class RewardedAd extends BaseFullscreenAd implements RewardedAdListener {

    /**
     * The response currently held for display. It is set from outside through setAdResponse and
     * cleared by destroyAd.
     */
    @Nullable
    AdResponse adResponse;

    @Nullable
    protected RewardedAdWebBridge jsInterface;

    /**
     * Cached contents of the player.html asset. It stays null until a read succeeds, so a failed
     * read is tried again on the next fetch.
     */
    @Nullable
    private String template;
    @NonNull
    final String uuid = UUID.randomUUID().toString();

    public RewardedAd(@NonNull AdConfig config, @NonNull Activity activity) {
        super(config, activity);
        // The same guard as in the interstitial: EventBus throws on a second registration of the
        // same object.
        if (EventBus.getDefault().isRegistered(this)) {
            return;
        }
        EventBus.getDefault().register(this);
        Log.i("adkit-dsp", "Create new rewarded ad");
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        setAdResponse(null);
    }

    @Override
    public void fetchAd(@NonNull Activity activity) {
        // The request is built before the checks but sent only when both the view and the template
        // exist. A missing view is reported before a missing template.
        Request request = createRequest(activity, createAdRequest(activity, null));
        View webView = this.view;
        String template = getRewardedTemplate(activity);
        if (webView == null) {
            onTrackAdLoadFailed(this.randomRequestID, new Exception("view == null"));
            onAdLoadFailed(new Exception("view == null"), this.requestInfo);
        } else if (template == null) {
            onTrackAdLoadFailed(this.randomRequestID, new Exception("template == null"));
            onAdLoadFailed(new Exception("template == null"), this.requestInfo);
        } else {
            // The bridge must exist before the response arrives, because installWebView attaches
            // it only when this field is set.
            this.jsInterface = new RewardedAdWebBridge(this, activity);
            this.httpClient.newCall(request).enqueue(new AdResponseCallback(this, webView, activity, template));
        }
    }

    public String getRewardedTemplate(Context context) {
        if (this.template == null) {
            try {
                InputStream inputStream = context.getAssets().open("player.html");
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    try {
                        StringBuilder sb = new StringBuilder();
                        while (true) {
                            // readLine strips line terminators, so the lines are joined without
                            // breaks: lines "a" and "b" become "ab".
                            String readLine = bufferedReader.readLine();
                            if (readLine != null) {
                                sb.append(readLine);
                            } else {
                                this.template = sb.toString();
                                bufferedReader.close();
                                if (inputStream != null) {
                                    inputStream.close();
                                    break;
                                }
                                break;
                            }
                        }
                    } catch (Throwable th) {
                        // On an exception, each stream is closed and any error from closing is
                        // added as a suppressed exception to the one being rethrown.
                        try {
                            bufferedReader.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                } catch (Throwable th3) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Throwable th4) {
                            th3.addSuppressed(th4);
                        }
                    }
                    throw th3;
                }
            } catch (IOException e) {
                // An unreadable asset leaves the template as it was.
            }
        }
        return this.template;
    }

    @Override
    public void installWebView(@NonNull WebView webView, SslWebViewClient sslWebViewClient) {
        super.installWebView(webView, sslWebViewClient);
        // Every web view this ad installs reports a fixed desktop Chrome user agent instead of the
        // WebView default.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/73.0.3683.86 Safari/537.36");
        webView.setWebChromeClient(new RewardedChromeClient(this));
        RewardedAdWebBridge jsInterface = this.jsInterface;
        // Without a bridge the page gets no DortanexSDK object, so reward calls from it cannot reach
        // this ad.
        if (jsInterface == null) {
            return;
        }
        webView.addJavascriptInterface(jsInterface, "DortanexSDK");
    }

    @Subscribe
    public void onCloseEvent(AdClosedEvent event) {
        if (event.adId.equals(this.uuid)) {
            // Only the close callback runs here. Unlike the interstitial, destroyAd is not called,
            // so adResponse stays set.
            onAdClosed();
        }
    }

    @Subscribe
    public void onCreatedEvent(AdCreateEvent event) {
        if (event.adId.equals(this.uuid)) {
            // The page info is posted before tracking, and the response it carries may be null.
            EventBus.getDefault().post(new AdPageInfo(this.uuid, this.adConfig, this.adResponse, this.view));
            AdResponse adResponse = this.adResponse;
            // Without a response (cleared by destroyAd, or never set) there is nothing to track,
            // and the ad is still reported shown.
            if (adResponse != null) {
                trackView(adResponse.getTrackerView());
                onTrackAdShown(adResponse.getRequestID());
            }
            onAdShown();
        }
    }

    @Subscribe
    public void onTrackClickEvent(RewardedClickEvent event) {
        if (event.adId.equals(this.uuid)) {
            trackClick(event.url);
            onTrackAdClicked(event.ad.getRequestID());
            onAdClicked();
        }
    }

    @Subscribe
    public void onTrackCompanionClickEvent(CompanionClickEvent event) {
        // Companion clicks and views are tracked by URL only; no request ID is recorded and the
        // listener is not told.
        if (event.adId.equals(this.uuid)) {
            trackClick(event.url);
        }
    }

    @Subscribe
    public void onTrackCompanionViewEvent(CompanionViewEvent event) {
        if (event.adId.equals(this.uuid)) {
            trackView(event.url);
        }
    }

    @Override
    public void onUserRewarded() {
        if (this.listener != null) {
            // The cast assumes the listener is a RewardedAdListener; any other type throws
            // ClassCastException when the queued lambda runs.
            runOnUiThread(() -> ((RewardedAdListener) this.listener).onUserRewarded());
        }
    }

    @Override
    public void onVideoCompleted() {
        if (this.listener != null) {
            runOnUiThread(() -> ((RewardedAdListener) this.listener).onVideoCompleted());
        }
    }

    @Override
    public void onVideoStarted() {
        if (this.listener != null) {
            runOnUiThread(() -> ((RewardedAdListener) this.listener).onVideoStarted());
        }
    }

    @Override
    public void showAd(@NonNull Activity activity) {
        // When canShowAd() is false, nothing happens and no callback fires.
        if (canShowAd()) {
            Intent intent = new Intent(activity, RewardedAdActivity.class);
            intent.putExtra("ID", this.uuid);
            activity.startActivity(intent);
        }
    }

    @Nullable
    public AdResponse getAdResponse() {
        return this.adResponse;
    }

    @Override
    public int getAdType() {
        return DortanexCore.REWARDED;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_rewarded_ad;
    }

    public void setAdResponse(@Nullable AdResponse adResponse) {
        this.adResponse = adResponse;
    }
}

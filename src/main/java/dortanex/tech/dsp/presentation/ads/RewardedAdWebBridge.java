/*
 * Exposes methods to JavaScript in a rewarded ad's WebView. The page reads markup and size from
 * the ad's response and reports load, video start, progress, completion and errors back. Each
 * report goes to the RewardedAd's callbacks and tracking methods, and completion, progress and
 * show-time errors also post EventBus events tagged with the ad's uuid, always from the activity's
 * UI thread.
 */
package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import org.greenrobot.eventbus.EventBus;

import dortanex.tech.core.mediation.AdLoadState;

import dortanex.tech.dsp.presentation.activities.AdDismissedEvent;
import dortanex.tech.dsp.presentation.activities.AdProgressEvent;
import dortanex.tech.dsp.presentation.activities.VideoCompletedEvent;

public final class RewardedAdWebBridge {
    private final Activity activity;
    final RewardedAd ad;

    public RewardedAdWebBridge(RewardedAd ad, Activity activity) {
        this.ad = ad;
        this.activity = activity;
    }

    /**
     * Returns an empty string rather than null when there is no response or no markup, so the
     * script always receives a string.
     */
    @JavascriptInterface
    public String getAdMarkup() {
        if (this.ad.adResponse != null) {
            String markup = this.ad.adResponse.getAdm();
            if (markup != null) {
                return markup;
            }
        }

        return "";
    }

    @JavascriptInterface
    public int getBannerHeight() {
        // 0 stands for "no response yet", for width as well as height.
        return this.ad.adResponse != null ? this.ad.adResponse.getHeight() : 0;
    }

    @JavascriptInterface
    public int getBannerWidth() {
        return this.ad.adResponse != null ? this.ad.adResponse.getWidth() : 0;
    }

    /**
     * Completion always grants the reward: video-completed first, then user-rewarded, both on the
     * bridge's calling thread; only the event post moves to the UI thread.
     */
    @JavascriptInterface
    public void reportComplete() {
        this.ad.onVideoCompleted();
        this.ad.onUserRewarded();
        this.activity.runOnUiThread(() -> {
            this.postRewardCompleted();
        });
    }

    @JavascriptInterface
    public void reportError(String error) {
        // The ad's state picks the path: while SHOWING the error is a show failure and the screen
        // is dismissed, otherwise it counts as a load failure.
        if (this.ad.state == AdLoadState.SHOWING) {
            // Tracking needs the response's request ID, so it is skipped without a response, but
            // the failure callback below still runs.
            if (this.ad.adResponse != null) {
                this.ad.onTrackAdShowFailed(this.ad.adResponse.getRequestID(), new Exception(error));
            }

            this.ad.onAdShowFailed(new Exception(error));
            this.activity.runOnUiThread(() -> {
                this.postDismissed();
            });
        } else {
            if (this.ad.adResponse != null) {
                this.ad.onTrackAdLoadFailed(this.ad.adResponse.getRequestID(), new Exception(error));
            }

            this.ad.onAdLoadFailed(new Exception(error), this.ad.requestInfo);
        }
    }

    @JavascriptInterface
    public void reportLoad() {
        // Tracks first, then notifies; the ad is still marked loaded when no response exists.
        if (this.ad.adResponse != null) {
            this.ad.onTrackAdLoaded(this.ad.adResponse.getRequestID());
        }

        this.ad.onAdLoaded();
    }

    private void postRewardCompleted() {
        EventBus.getDefault().post(new VideoCompletedEvent(this.ad.uuid));
    }

    private void postDismissed() {
        EventBus.getDefault().post(new AdDismissedEvent(this.ad.uuid));
    }

    private void postProgress(float currentPositionSeconds, float totalDurationSeconds) {
        EventBus.getDefault().post(new AdProgressEvent(this.ad.uuid, currentPositionSeconds, totalDurationSeconds));
    }

    /**
     * Positions pass through unchanged; for example, 5.0 of 30.0 posts AdProgressEvent(uuid, 5.0,
     * 30.0) on the UI thread.
     */
    @JavascriptInterface
    public void reportProgress(float currentPositionSeconds, float totalDurationSeconds) {
        this.activity.runOnUiThread(() -> {
            this.postProgress(currentPositionSeconds, totalDurationSeconds);
        });
    }

    @JavascriptInterface
    public void reportVideoStarted() {
        this.ad.onVideoStarted();
    }
}

/*
 * Loads an interstitial ad and any extra ads its response announces, keeps them in numbered slots,
 * and drives a separate activity that shows them. fetchAd sends the first request through
 * InterstitialResponseCallback and InterstitialLoadListener, which fill baraban. showAd then
 * starts InterstitialAdActivity with this ad's uuid. The ad and that activity talk only through
 * EventBus: the activity's events carry the uuid back, each handler ignores events for other ads,
 * and onCreatedEvent answers with an AdSessionState holding the loaded responses and web views.
 * Closing clears the slots.
 */
package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import ads.core.AdInfo;
import ads.core.AdResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.UUID;

import okhttp3.Request;

import dortanex.tech.core.DortanexCore;
import dortanex.tech.dsp.R;
import dortanex.tech.dsp.presentation.activities.AdCompleteEvent;
import dortanex.tech.dsp.presentation.activities.AdOpenedEvent;
import dortanex.tech.dsp.presentation.activities.InterstitialClickEvent;
import dortanex.tech.dsp.presentation.activities.AdSessionState;
import dortanex.tech.dsp.presentation.activities.AdViewEvent;
import dortanex.tech.dsp.presentation.activities.InterstitialAdActivity;
import dortanex.tech.dsp.AdConfig;

public class InterstitialAd extends BaseFullscreenAd {

    // Loaded ads keyed by slot; slot 0 holds the first loaded ad.
    @NonNull
    protected final HashMap<Integer, LoadedAd> baraban = new HashMap<>();

    /**
     * Random per-instance key that links EventBus events to this ad. Every registered ad receives
     * every posted event, so each handler compares this key with event.adId.
     */
    @NonNull
    private final String uuid = UUID.randomUUID().toString();

    public InterstitialAd(@NonNull AdConfig config, @NonNull Activity activity) {
        super(config, activity);
        // greenrobot EventBus throws when the same object registers twice, so an instance that is
        // already registered skips both registration and the log line.
        if (EventBus.getDefault().isRegistered(this)) {
            return;
        }
        EventBus.getDefault().register(this);
        Log.i("adkit-dsp", "Create new interstitial ad");
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        this.baraban.clear();
    }

    @Override
    public void fetchAd(@NonNull Activity activity) {
        // The first request uses the base class's randomRequestID; InterstitialLoadListener gives
        // each follow-up request a freshly generated ID.
        fetchAd(activity, createAdRequest(activity, null), this.randomRequestID, new InterstitialLoadListener(this, activity));
    }

    @Subscribe
    public void onCloseEvent(AdCompleteEvent event) {
        if (event.adId.equals(this.uuid)) {
            // Slots are cleared before the close callback runs, so a new fetch started from
            // onAdClosed begins with an empty baraban.
            destroyAd();
            onAdClosed();
        }
    }

    @Subscribe
    public void onCreatedEvent(AdOpenedEvent event) {
        if (event.adId.equals(this.uuid)) {
            HashMap<Integer, AdResponse> ads = new HashMap<>();
            HashMap<Integer, WebView> views = new HashMap<>();
            // Only slots that have both a response and a web view are copied, and they keep their
            // slot numbers. For example, if slot 1 has no web view while slots 0 and 2 do, both
            // maps hold keys 0 and 2.
            for (Integer i : this.baraban.keySet()) {
                LoadedAd loadedAd = this.baraban.get(i);
                if (loadedAd != null) {
                    AdResponse adResponse = loadedAd.adResponse;
                    if (!(adResponse == null || loadedAd.webView == null)) {
                        ads.put(i, adResponse);
                        views.put(i, loadedAd.webView);
                    }
                }
            }
            EventBus.getDefault().post(new AdSessionState(this.uuid, this.adConfig, ads, views, this.view));
            onAdShown();
        }
    }

    @Subscribe
    public void onTrackClickEvent(InterstitialClickEvent event) {
        if (event.adId.equals(this.uuid)) {
            // The click URL is tracked first, then the click is recorded against the request ID of
            // the ad carried in the event, and only then is the listener told.
            trackClick(event.url);
            onTrackAdClicked(event.ad.getRequestID());
            onAdClicked();
        }
    }

    @Subscribe
    public void onTrackViewEvent(AdViewEvent event) {
        if (event.adId.equals(this.uuid)) {
            trackView(event.url);
            onTrackAdShown(event.ad.getRequestID());
        }
    }

    @Override
    public void showAd(@NonNull Activity activity) {
        if (canShowAd()) {
            Intent intent = new Intent(activity, InterstitialAdActivity.class);
            intent.putExtra("ID", this.uuid);
            activity.startActivity(intent);
        }
    }

    @Override
    public int getAdType() {
        return DortanexCore.INTERSTITIAL;
    }

    public void fetchAd(@NonNull Activity activity, @NonNull AdInfo adInfo, @NonNull String requestId, @NonNull TrackListener listener) {
        // onStart fires before the request is built. The response arrives later on OkHttp's
        // callback thread, and InterstitialResponseCallback passes it to this same listener.
        listener.onStart(requestId);
        Request request = createRequest(activity, adInfo);
        this.httpClient.newCall(request).enqueue(new InterstitialResponseCallback(this, listener, requestId, activity));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_interstitial_ad;
    }
}

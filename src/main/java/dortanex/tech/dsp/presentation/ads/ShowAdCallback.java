package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;

import ads.core.ResultCallback;

/**
 * Continues showing the ad once the preceding step reports success, by building the template for
 * the given activity.
 */
public final class ShowAdCallback extends ResultCallback {

    final BaseFullscreenAd ad;

    final Activity activity;

    @Override
    public void onResult(Object o) {
        onResult((Void) o);
    }

    public void onResult(Void v) {
        // The new listener keeps this callback, so the ad and activity stay reachable until the
        // template is ready.
        this.ad.loadIfa(this.activity, new TemplateReadyListener(this));
    }

    public ShowAdCallback(BaseFullscreenAd ad, Activity activity) {
        this.ad = ad;
        this.activity = activity;
    }
}

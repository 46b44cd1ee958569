/*
 * Drives an interstitial activity's progress bar from a RepeatingTimer. Each tick posts a
 * UI-thread update that turns the remaining milliseconds into a percentage of the ad's close
 * delay. On finish it sets the bar to 100, posts AdCompleteEvent on the default EventBus and then
 * finishes the activity.
 */
package dortanex.tech.dsp.presentation.activities;

import ads.core.AdResponse;
import ads.core.RepeatingTimer;

import org.greenrobot.eventbus.EventBus;

public final class InterstitialCountdown extends RepeatingTimer {

    private void finishActivity() {
        // The bar is forced to 100 before the completion event, so it ends full even when the last
        // tick reported less.
        activity.setProgressValue(100);
        EventBus.getDefault().post(new AdCompleteEvent(activity.getAdId()));
        activity.finish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.runOnUiThread(() -> updateProgress(millisUntilFinished, ad));
    }

    private void updateProgress(long millis, AdResponse ad) {
        // Multiplying by 100 before dividing keeps precision; for example, 1500 remaining of a
        // close delay of 3000 gives 50, which is truncated to an int.
        float value = (float) (millis * 100) / (float) ad.getCloseDelay();
        activity.setProgressValue((int) value);
    }

    final InterstitialAdActivity activity;
    final AdResponse ad;

    public InterstitialCountdown(InterstitialAdActivity sender, long start, long stop, AdResponse ad) {
        super(start, stop);
        this.activity = sender;
        this.ad = ad;
    }

    @Override
    public void onRepeat() {
    }

    @Override
    public void onFinish() {
        activity.runOnUiThread(this::finishActivity);
    }

}

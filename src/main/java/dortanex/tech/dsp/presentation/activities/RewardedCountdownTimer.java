/*
 * Counts down a rewarded ad, updating the activity's progress value each tick and closing the ad
 * when time runs out or the ad is already closed.
 */
package dortanex.tech.dsp.presentation.activities;

import ads.core.RepeatingTimer;

public final class RewardedCountdownTimer extends RepeatingTimer {
    final RewardedAdActivity activity;

    public RewardedCountdownTimer(RewardedAdActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    private void completeAndClose() {
        activity.setProgressValue(100);
        activity.closeAd();
    }

    private void updateProgress(long millisUntilFinished) {
        // Progress is the share of closeDelay still remaining: 2000 ms left of a 5000 ms delay
        // gives 40.
        float progress = (float) (millisUntilFinished * 100L) / RewardedAdActivity.getAd(activity).getCloseDelay();
        activity.setProgressValue((int)progress);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Unlike the other paths, this one resets the timer and closes without posting to the UI
        // thread.
        if (RewardedAdActivity.isClosed(activity)) {
            activity.setProgressValue(100);
            reset();
            activity.closeAd();
        } else {
            activity.runOnUiThread(() -> updateProgress(millisUntilFinished));
        }
    }

    @Override
    public void onFinish() {
        activity.runOnUiThread(this::completeAndClose);
    }

    @Override
    public void onRepeat() {
    }
}

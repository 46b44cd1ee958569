package dortanex.tech.adapters.dortanex;

import androidx.annotation.NonNull;

import dortanex.tech.dsp.RewardedAdListener;
import dortanex.tech.RewardedAdapterListener;

/**
 * Turns SDK rewarded callbacks into mediation listener calls: the ones every fullscreen ad has as
 * DortanexInterstitialListener does, and the reward and video progress.
 */
class DortanexRewardedListener extends DortanexInterstitialListener implements RewardedAdListener {

    /**
     * This is the same object the superclass holds, kept with its rewarded type so the reward and
     * video calls need no cast.
     */
    @NonNull
    private final RewardedAdapterListener adapterListener;

    DortanexRewardedListener(@NonNull RewardedAdapterListener rewardedAdapterListener) {
        super(rewardedAdapterListener);
        this.adapterListener = rewardedAdapterListener;
    }

    @Override
    public void onUserRewarded() {
        adapterListener.onUserRewarded();
    }

    @Override
    public void onVideoCompleted() {
        adapterListener.onVideoCompleted();
    }

    @Override
    public void onVideoStarted() {
        adapterListener.onVideoStarted();
    }
}

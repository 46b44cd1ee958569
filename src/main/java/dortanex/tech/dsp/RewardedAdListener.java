package dortanex.tech.dsp;

public interface RewardedAdListener extends UnfiledFullscreenAdListener {

    void onUserRewarded();
    void onVideoCompleted();
    void onVideoStarted();
}

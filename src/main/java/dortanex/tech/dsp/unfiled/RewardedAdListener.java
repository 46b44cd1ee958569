package dortanex.tech.dsp.unfiled;

public interface RewardedAdListener extends UnfiledFullscreenAdListener {

    void onUserRewarded();
    void onVideoCompleted();
    void onVideoStarted();
}

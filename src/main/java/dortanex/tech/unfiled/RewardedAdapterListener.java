package dortanex.tech.unfiled;

public interface RewardedAdapterListener extends UnfiledAdapterListener {
    void onUserRewarded();

    void onVideoStarted();

    void onVideoCompleted();
}

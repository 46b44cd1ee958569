/*
 * Adds reward and video start/completion callbacks to FullscreenAdListener.
 */
package dortanex.tech.dsp;

public interface RewardedAdListener extends FullscreenAdListener {

    void onUserRewarded();
    void onVideoCompleted();
    void onVideoStarted();
}

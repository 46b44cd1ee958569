/*
 * Adds reward and video start and end reports to AdapterListener.
 */
package dortanex.tech;

public interface RewardedAdapterListener extends AdapterListener {
    void onUserRewarded();

    void onVideoStarted();

    void onVideoCompleted();
}

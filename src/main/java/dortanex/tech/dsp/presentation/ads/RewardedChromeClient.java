package dortanex.tech.dsp.presentation.ads;

import android.webkit.WebChromeClient;

/**
 * The rewarded player's chrome client: a WebView plays HTML video only with one set.
 */
public final class RewardedChromeClient extends WebChromeClient {
    /**
     * The ad argument is not used, and nothing from it is kept.
     */
    public RewardedChromeClient(RewardedAd ad) {
    }
}

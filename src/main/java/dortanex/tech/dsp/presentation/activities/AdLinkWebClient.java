/*
 * Sends rewarded-ad link navigations out of the WebView. Both overload paths share one handler.
 * When the base client's check passes, it posts a RewardedClickEvent carrying the whole ad rather
 * than its companion, then returns AndroidUtils.openUrl's result.
 */
package dortanex.tech.dsp.presentation.activities;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import ads.core.SslWebViewClient;

import org.greenrobot.eventbus.EventBus;

import utils.AndroidUtils;

public final class AdLinkWebClient extends SslWebViewClient {

    final RewardedAdActivity activity;

    /**
     * The event is posted before openUrl, whatever openUrl returns. A false base check returns
     * false, which leaves navigation to the WebView.
     */
    private boolean handleUrlLoading(final WebView webView, final String urlString) {
        if (super.shouldOverrideUrlLoading(webView, urlString)) {
            EventBus.getDefault().post(new RewardedClickEvent(activity.getAdId(), RewardedAdActivity.getAd(activity)));

            return AndroidUtils.openUrl(activity, urlString);
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final WebResourceRequest webResourceRequest) {
        return handleUrlLoading(webView, webResourceRequest.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String urlString) {
        return handleUrlLoading(webView, urlString);
    }

    public AdLinkWebClient(RewardedAdActivity activity) {
        this.activity = activity;
    }
}

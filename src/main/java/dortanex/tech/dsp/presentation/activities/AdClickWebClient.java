/*
 * Sends companion-view link navigations of a rewarded ad out of the WebView. Both
 * shouldOverrideUrlLoading overloads go through one handler. That handler acts only when the base
 * client's check returns true: it then posts a companion click event for the activity's ad and
 * returns the result of AndroidUtils.openUrl.
 */
package dortanex.tech.dsp.presentation.activities;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import ads.core.SslWebViewClient;

import org.greenrobot.eventbus.EventBus;

import utils.AndroidUtils;

public final class AdClickWebClient extends SslWebViewClient {

    final RewardedAdActivity activity;

    /**
     * The event is posted before openUrl runs, so it goes out whatever openUrl returns. A false
     * base check skips both and lets the WebView load the URL itself.
     */
    private boolean handleUrlLoading(final WebView webView, final String urlString) {
        if (super.shouldOverrideUrlLoading(webView, urlString)) {
            EventBus.getDefault().post(new CompanionClickEvent(activity.getAdId(), RewardedAdActivity.getAd(activity).getCompanion()));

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

    public AdClickWebClient(RewardedAdActivity activity) {
        this.activity = activity;
    }
}

/*
 * WebView client for interstitial ads that routes both the request-based and the string-based URL
 * loading callbacks through one check.
 */
package dortanex.tech.dsp.presentation.activities;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import ads.core.SslWebViewClient;

public final class InterstitialWebViewClient extends SslWebViewClient {
        final InterstitialAdActivity activity;

        public InterstitialWebViewClient(InterstitialAdActivity activity) {
            this.activity = activity;
        }

    private boolean handleUrl(WebView view, String url) {
        // The activity handles the URL only when the base client chooses to override it; otherwise
        // false lets the WebView load the URL itself.
        if (super.shouldOverrideUrlLoading(view, url)) {
            return activity.handleUrlLoading(view, url);
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
    }
}

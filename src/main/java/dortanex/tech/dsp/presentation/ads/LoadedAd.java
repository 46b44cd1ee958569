/*
 * Pairs an ad response with a WebView as one value; both references are final and set in the
 * constructor.
 */
package dortanex.tech.dsp.presentation.ads;

import android.webkit.WebView;

import ads.core.AdResponse;

public final class LoadedAd {
    public final AdResponse adResponse;
    public final WebView webView;
    public LoadedAd(
            AdResponse adResponse,
            WebView webView
    ) {
        this.adResponse = adResponse;
        this.webView = webView;
    }
}

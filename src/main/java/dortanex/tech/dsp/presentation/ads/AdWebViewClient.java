/*
 * Notifies a TrackListener once a page finishes loading, passing the stored key and AdResponse
 * along with the WebView so the listener knows which ad finished, not only its URL. The parent's
 * handling runs first.
 */
package dortanex.tech.dsp.presentation.ads;

import android.webkit.WebView;

import ads.core.AdResponse;
import ads.core.SslWebViewClient;

public final class AdWebViewClient extends SslWebViewClient {
    final InterstitialResponseCallback host;
    final TrackListener listener;
    final String key;
    final AdResponse response;

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        this.listener.onLoaded(this.key, this.response, webView);
    }

    public AdWebViewClient(InterstitialResponseCallback host, TrackListener listener, String key, AdResponse adResponse) {
        this.host = host;
        this.listener = listener;
        this.key = key;
        this.response = adResponse;
    }
}

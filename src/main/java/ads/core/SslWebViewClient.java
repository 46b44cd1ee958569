package ads.core;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of the ad WebViews: a navigation to a web or app link is a click that the ad handles
 * (true); about:, data: and javascript: loads stay with the WebView.
 */
public class SslWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True keeps the WebView from loading the url; a null url stays with the WebView.
        return url != null && !url.startsWith("about:") && !url.startsWith("data:")
                && !url.startsWith("javascript:");
    }
}

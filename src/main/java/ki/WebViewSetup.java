package ki;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * What an ad page needs of its WebView: scripts, storage, and media that plays without a tap.
 */
public final class WebViewSetup {
    private WebViewSetup() {
    }

    public static void prepare(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage is off by default in WebView; pages that use localStorage need it.
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }
}

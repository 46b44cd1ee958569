package dortanex.tech;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dortanex.tech.dsp.presentation.ads.RewardedAdWebBridge;

/**
 * Robolectric's WebView runs no page. This shadow keeps each WebView that is given a page, so that
 * a test or the example can play the page's part: finish loading it, call its bridge.
 */
@Implements(WebView.class)
public class LoadedPages extends ShadowWebView {
    /**
     * These lists are static, so they outlive each shadow and each test; clear() resets them.
     * Copy-on-write lets finishPages iterate while pages are added. A page added during that loop
     * is left for the next call.
     */
    private static final List<WebView> loaded = new CopyOnWriteArrayList<>();
    /**
     * Holds each page whose finish has been played, so onPageFinished fires at most once per
     * WebView.
     */
    private static final List<WebView> finished = new CopyOnWriteArrayList<>();

    @RealObject
    private WebView page;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // super keeps the shadow's record of this load; finishPages reads its base URL from that
        // record.
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        loaded.add(page);
    }

    /** The WebViews given a page so far, in order. */
    public static List<WebView> loaded() {
        return loaded;
    }

    /** The first WebView given a page whose view id is [id], or null. */
    public static WebView page(int id) {
        // A view with no id has View.NO_ID (-1), so asking for -1 matches the first such view.
        return loaded.stream().filter(view -> view.getId() == id).findFirst().orElse(null);
    }

    /** Finishes the pages not finished yet, as a browser does: the client hears onPageFinished. */
    public static List<WebView> finishPages() {
        List<WebView> pages = new ArrayList<>();
        for (WebView view : loaded) {
            if (!finished.contains(view)) {
                finished.add(view);
                pages.add(view);
                ShadowWebView shadow = org.robolectric.Shadows.shadowOf(view);
                // A page with no client is still marked finished, so a client set on it later
                // never hears onPageFinished.
                if (shadow.getWebViewClient() != null) {
                    shadow.getWebViewClient().onPageFinished(view, shadow.getLastLoadDataWithBaseURL().baseUrl);
                }
            }
        }
        return pages;
    }

    /**
     * Plays the pages' part: they finish loading, and a rewarded ad's player page reports its video
     * ready through its bridge. The bridge of the last such player page, else null.
     */
    public static RewardedAdWebBridge playPages() {
        RewardedAdWebBridge player = null;
        for (WebView view : finishPages()) {
            // Only a page that registered a JavaScript interface under "DortanexSDK" counts as a
            // player page.
            Object bridge = org.robolectric.Shadows.shadowOf(view).getJavascriptInterface("DortanexSDK");
            if (bridge != null) {
                player = (RewardedAdWebBridge) bridge;
                player.reportLoad();
            }
        }
        return player;
    }

    /**
     * StandInRule.before() calls this for each test; without it, pages from one test would be
     * played in the next.
     */
    public static void clear() {
        loaded.clear();
        finished.clear();
    }
}

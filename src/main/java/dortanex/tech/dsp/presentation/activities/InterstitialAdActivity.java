/*
 * Interstitial screen that shows several ad pages in a ViewPager2. onCreate registers with
 * EventBus and posts AdOpenedEvent, but the UI is built only when an AdSessionState for this ad id
 * arrives. That event sets the layout, takes the config and page and WebView maps, sets up the
 * pager and informer, then uses page 0 for layout, advertiser, close button, close timer and
 * auto-advance. Slide and skip timers follow the lifecycle alongside the base close timer. Closing
 * either completes at once or runs a countdown from page 0's close delay.
 */
package dortanex.tech.dsp.presentation.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import ads.core.AdResponse;
import ads.core.RepeatingTimer;
import ads.core.SslWebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;

import dortanex.tech.dsp.R;
import dortanex.tech.dsp.presentation.WebViewAdapter;

import utils.AdmUtils;
import utils.AndroidUtils;

public class InterstitialAdActivity extends FullscreenAdActivity {

    /**
     * Keyed by pager index and replaced wholesale by the session state's map; index 0 drives
     * layout and closing.
     */
    private HashMap<Integer, AdResponse> pages = new HashMap<>();
    private HashMap<Integer, WebView> webViews = new HashMap<>();
    private ViewPager2 pager;

    private boolean autoSkipEnabled = true;

    private RepeatingTimer slideTimer;
    private RepeatingTimer skipTimer;

    // Accessors used by the helper classes of this package
    public static HashMap<Integer, AdResponse> getPages(InterstitialAdActivity activity) {
        return activity.pages;
    }

    public static ViewPager2 getPager(InterstitialAdActivity activity) {
        return activity.pager;
    }

    public static boolean isAutoSkipEnabled(InterstitialAdActivity activity) {
        return activity.autoSkipEnabled;
    }

    private void setupPager() {
        pager = findViewById(R.id.baraban);
        final WebViewAdapter webViewAdapter = new WebViewAdapter(webViews, createWebClient());
        pager.setAdapter(webViewAdapter);

        pager.setClipToPadding(false);
        // Up to three pages are kept on each side of the current one. Swipes are off, so pages
        // change only through code.
        pager.setOffscreenPageLimit(3);
        pager.setUserInputEnabled(false);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Registration comes before the AdOpenedEvent post, and onDestroy unregisters before
        // calling super.
        EventBus.getDefault().register(this);

        EventBus.getDefault().post(new AdOpenedEvent(getAdId()));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (slideTimer != null) {
            slideTimer.restart();
        }

        if (skipTimer != null) {
            skipTimer.restart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (slideTimer != null) {
            slideTimer.stop();
        }

        if (skipTimer != null) {
            skipTimer.stop();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Before the session state arrives there is no page 0, so nothing is re-laid out. After
        // that, layout is reapplied with the current density.
        final AdResponse adInfo = pages.get(0);
        if (adInfo == null) {
            return;
        }

        float zoom = getResources().getDisplayMetrics().density;
        applyContentLayout(adInfo, zoom);
    }

    @Subscribe
    public void onSetViewEvent(final AdSessionState state) {
        // Session states for other ad ids are ignored.
        if (state.adUnitName.equals(getAdId())) {
            setContentView(R.layout.activity_interstitial_ad);

            setAdConfig(state.adConfig);
            pages = state.adInfoByIndex;
            webViews = state.webViewsByIndex;
            final float zoom = getResources().getDisplayMetrics().density;

            final WebView webView = findViewById(R.id.webview);
            // Pages are shown through the pager, so the single WebView is hidden.
            webView.setVisibility(View.GONE);

            setProgressVisibility(View.GONE);

            setupPager();
            setupInformer();

            final AdResponse adInfo = pages.get(0);
            // Without page 0 the pager and informer are set up, but no close button, close timer
            // or auto-advance is started.
            if (adInfo != null) {
                applyContentLayout(adInfo, zoom);
                setAdvertiserName(adInfo.getAdvertiser());
                applyCloseButtonLayout(adInfo, zoom);
                startCloseTimer(adInfo.getCloseTimeout());

                startAutoAdvance(adInfo.getAdDisplayTime());
            }
        }
    }

    private void startAutoAdvance(final long advanceDelay) {
        if (autoSkipEnabled) {
            // The current page's view event is posted before the page count is checked;
            // notifyCurrentPage itself returns if there is no page at the current index.
            notifyCurrentPage();
        }

        // With no pages the slide timer is not created, so onResume and onPause skip it.
        if (pages.size() < 1) {
            return;
        }

        // The slide timer ticks every 100 for advanceDelay, with a true flag.
        slideTimer = new InterstitialPagerTimer(this, 100, advanceDelay, true);
        slideTimer.start();
    }

    public void setAutoSkipEnabled(boolean value) {
        autoSkipEnabled = value;
    }

    @Override
    public void onAdClosed() {
        final AdResponse firstPage = pages.get(0);
        // With no page 0, or a close delay of 0 or less, the ad completes and the screen finishes
        // at once. Otherwise a second close while skipTimer exists does nothing. The first close
        // shows the progress bar and runs an InterstitialCountdown for the close delay.
        if (firstPage == null || firstPage.getCloseDelay() <= 0) {
            EventBus.getDefault().post(new AdCompleteEvent(getAdId()));
            finish();
            return;
        }

        if (skipTimer != null) {
            return;
        }

        setProgressVisibility(View.VISIBLE);

        skipTimer = new InterstitialCountdown(this, 100, firstPage.getCloseDelay(), firstPage);
        skipTimer.start();
    }

    @Override
    public SslWebViewClient createWebClient() {
        return new InterstitialWebViewClient(this);
    }

    public void notifyCurrentPage() {
        // The current pager index is used as the key; if no page is stored there, nothing is
        // posted.
        AdResponse page = pages.get(pager.getCurrentItem());
        if (page == null) {
            return;
        }

        EventBus.getDefault().post(new AdViewEvent(getAdId(), page));
    }

    public boolean handleUrlLoading(final WebView view, final String url) {
        // Returning false here when the current index has no page lets the WebView load the URL
        // itself.
        final AdResponse page = pages.get(pager.getCurrentItem());
        if (page == null) {
            return false;
        }

        // Ad markup that does not open in the WebView sends the URL outside the app and posts a
        // click event; otherwise it loads inline and the navigation is consumed.
        if (!AdmUtils.opensInWebView(page.getAdm())) {
            EventBus.getDefault().post(new InterstitialClickEvent(getAdId(), page));
            return AndroidUtils.openUrl(this, url);
        } else {
            view.loadUrl(url);
            return true;
        }
    }
}

/*
 * Base screen for fullscreen ads. onCreate reads the ad id from the "ID" extra, enables WebView
 * debugging in debuggable builds and registers a back-press callback. Subclasses set a layout that
 * holds the referenced view ids, then call the layout helpers. Those helpers size content and the
 * close button, show the advertiser and informer, and start the close countdown. onAdClosed and
 * createWebClient are hooks that do nothing here. Any close countdown is stopped on pause and
 * restarted on resume.
 */
package dortanex.tech.dsp.presentation.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import ads.core.AdResponse;
import ads.core.RepeatingTimer;
import ads.core.SslWebViewClient;

import dortanex.tech.dsp.R;
import dortanex.tech.dsp.presentation.AnimatedVisibilityToggle;
import dortanex.tech.dsp.AdConfig;

import utils.AndroidUtils;

public class FullscreenAdActivity extends AppCompatActivity {

    private String adId;
    private AdConfig adConfig;
    private RepeatingTimer closeTimer;

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public String getAdId() {
        return adId;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // This is null when the intent has no "ID" extra.
        adId = intent.getStringExtra("ID");

        // WebView inspection is turned on only when the app is built debuggable.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, true));
    }

    public void setAdvertiserName(final String advertiserName) {
        final ConstraintLayout container = findViewById(R.id.advertiser_container);
        final TextView view = findViewById(R.id.advertiser);

        // advertiserName must not be null. Empty hides the whole container; otherwise only the
        // text is set and the container's visibility stays as it is.
        if (advertiserName.isEmpty()) {
            container.setVisibility(View.GONE);
        } else {
            view.setText(advertiserName);
        }
    }

    public void applyContentLayout(final AdResponse adInfo, final float devicePixelRatio) {
        final ConstraintLayout container = findViewById(R.id.content_container);
        final ConstraintLayout base = findViewById(R.id.calc_container);

        // A zero-size ad gets its content padding applied at once as margins. Otherwise sizing is
        // left to an AdSizeLayoutListener on the base view's global layout pass.
        if (adInfo.hasZeroSize()) {
            applyMarginDp(base, adInfo.getContentPadding(), devicePixelRatio);
        } else {
            base.getViewTreeObserver().addOnGlobalLayoutListener(new AdSizeLayoutListener(this, base, adInfo, devicePixelRatio, container));
        }
    }

    public static void applyMarginDp(View view, int valueDp, float devicePixelRatio) {
        // Views without margin-capable layout params are left unchanged. Otherwise the one dpToPx
        // value goes on all four sides.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

            int paddingInPixels = AndroidUtils.dpToPx(valueDp, devicePixelRatio);
            params.setMargins(paddingInPixels, paddingInPixels, paddingInPixels, paddingInPixels);
            view.requestLayout();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The close countdown resumes on resume and stops on pause, so it only runs while the
        // screen is in front.
        if (closeTimer != null) {
            closeTimer.restart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (closeTimer != null) {
            closeTimer.stop();
        }
    }

    public void setProgressValue(final int value) {
        final ProgressBar progressBar = findViewById(R.id.progress_bar);

        progressBar.setProgress(value);
    }

    public void setProgressVisibility(final int value) {
        final ProgressBar progressBar = findViewById(R.id.progress_bar);

        progressBar.setVisibility(value);
    }

    /**
     * Called from the close button's click listener; subclasses override this to act on closing.
     */
    public void onAdClosed() {
    }

    /**
     * A positive timeout hides the close layout and runs a CloseButtonCountdown with a tick of 100
     * and this timeout. The click listener is attached here only when timeout is zero or less.
     * closeTimer stays null in that branch, which the null checks in onResume and onPause allow
     * for.
     */
    public void startCloseTimer(final long timeout) {
        final ConstraintLayout buttonLayout = findViewById(R.id.close_layout);
        final Button closeButton = findViewById(R.id.close_button);

        if (timeout > 0) {
            buttonLayout.setVisibility(View.GONE);
            closeTimer = new CloseButtonCountdown(this, 100, timeout, buttonLayout, closeButton);
            closeTimer.start();
        } else {
            closeButton.setOnClickListener(v -> onCloseButtonClick(v));
        }
    }

    private void onCloseButtonClick(final View view) {
        onAdClosed();
    }

    public void applyCloseButtonLayout(final AdResponse adInfo, final float devicePixelRatio) {
        applySize(findViewById(R.id.close_container), adInfo.getCloseButtonSize(), devicePixelRatio);
        // The button is 60% of the container, truncated to whole dp: a size of 50 gives 30 and 33
        // gives 19 (19.8 cut down).
        applySize(findViewById(R.id.close_button), (int) (adInfo.getCloseButtonSize() * .6), devicePixelRatio);
    }

    private static void dispatchInformerClick(final AnimatedVisibilityToggle visibilityToggle, final View view) {
        visibilityToggle.toggle();
    }

    public void setupInformer() {
        // adConfig must be set before this call. A null or empty cabinet name hides the informer
        // layout. Otherwise the text starts invisible, the button toggles it through
        // AnimatedVisibilityToggle, and tapping the text opens the publisher URL.
        if (adConfig.cabinetName != null && !adConfig.cabinetName.isEmpty()) {
            final TextView textView = findViewById(R.id.infromer_text);

            textView.setText(String.format("Ad by %s", adConfig.cabinetName));
            textView.setVisibility(View.INVISIBLE);
            textView.setOnClickListener(v -> openPublisherUrl(v));

            final Button button = findViewById(R.id.informer_button);
            final AnimatedVisibilityToggle visibilityToggle = new AnimatedVisibilityToggle(textView, this, false);
            button.setOnClickListener(v -> dispatchInformerClick(visibilityToggle, v));
        } else {
            final View layout = findViewById(R.id.informer_layout);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * This returns null here; subclasses return the client their WebViews use.
     */
    public SslWebViewClient createWebClient() {
        return null;
    }

    /**
     * The view is made square, with the same dp value for width and height.
     */
    public void applySize(final View view, final int size, final float devicePixelRatio) {
        setViewWidthDp(view, size, devicePixelRatio);
        setViewHeightDp(view, size, devicePixelRatio);
    }

    public void setViewWidthDp(final View view, final int widthInDp, final float devicePixelRatio) {
        // The view must already have layout params. They are changed in place and then passed back
        // through setLayoutParams so the new size takes effect.
        final ViewGroup.LayoutParams params = view.getLayoutParams();

        params.width = AndroidUtils.dpToPx(widthInDp, devicePixelRatio);

        view.setLayoutParams(params);
    }

    public void setViewHeightDp(final View view, final int heightInDp, final float devicePixelRatio) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();

        params.height = AndroidUtils.dpToPx(heightInDp, devicePixelRatio);

        view.setLayoutParams(params);
    }

    private void openPublisherUrl(View view) {
        // publisherUrl is parsed as given and opened with ACTION_VIEW.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adConfig.publisherUrl));
        startActivity(intent);
    }
}

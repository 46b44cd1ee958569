/*
 * Hosts a rewarded video ad whose page arrives over the default EventBus. onCreate registers and
 * posts AdCreateEvent, and the matching AdPageInfo installs the layout, both WebViews, the close
 * timer and the sound button, then starts playback through JavaScript in the main WebView.
 * Progress events show the time left, and VideoCompletedEvent switches to the companion or closes.
 * AdDismissedEvent closes the activity. Each subscriber ignores events whose adId differs from
 * getAdId().
 */
package dortanex.tech.dsp.presentation.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import ads.core.AdResponse;
import ads.core.Companion;
import ads.core.RepeatingTimer;
import ads.core.SslWebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.MessageFormat;

import dortanex.tech.dsp.R.drawable;
import dortanex.tech.dsp.R.id;

public class RewardedAdActivity extends FullscreenAdActivity {

    private static final float defaultVolume = 1;
    /**
     * Created only after a confirmed close; once set, close requests are ignored while it runs.
     */
    private RepeatingTimer timer;
    private AdResponse ad;
    /**
     * Set when the video completes and the companion phase begins; from then on a close request
     * exits without a dialog.
     */
    private boolean closed = false;
    /**
     * Only the sound button changes this, toggling it between 1 and 0.
     */
    private float volume = defaultVolume;

    private void showVideo() {
        // This guard makes the switch happen at most once, even if several completion events
        // arrive.
        if (closed) return;
        closed = true;

        final Companion companion = ad.getCompanion();
        // The companion is shown only when it has markup; otherwise nothing remains to show, so
        // the activity closes.
        if (companion != null && companion.getAdm() != null) {
            findViewById(id.companion).setVisibility(View.VISIBLE);
            findViewById(id.webview).setVisibility(View.GONE);
            EventBus.getDefault().post(new CompanionViewEvent(getAdId(), companion));
        } else {
            closeAd();
        }
    }

    public static boolean isClosed(RewardedAdActivity activity) {
        return activity.closed;
    }

    public static AdResponse getAd(RewardedAdActivity activity) {
        return activity.ad;
    }

    public void hideOverlays() {
        // Visibility checks skip redundant setVisibility calls when the overlay is already gone.
        if (findViewById(id.sound_layout).getVisibility() != View.GONE) {
            findViewById(id.sound_layout).setVisibility(View.GONE);
        }
        if (findViewById(id.progress_layout).getVisibility() != View.GONE) {
            findViewById(id.progress_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Before AdPageInfo arrives there is nothing to lay out; afterwards the layout is rebuilt
        // with the current display density.
        if (ad == null) return;
        final float scale = getResources().getDisplayMetrics().density;
        applyContentLayout(ad, scale);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before posting the create event so the AdPageInfo sent in reply can reach
        // this activity.
        EventBus.getDefault().register(this);

        EventBus.getDefault().post(new AdCreateEvent(getAdId()));
    }

    @Override
    public void onDestroy() {
        // Unregisters before super so no subscriber method runs on a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onFinishEvent(VideoCompletedEvent event) {
        if (event.adId.equals(getAdId())) {
            hideOverlays();
            showVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Subscribe
    public void onProgressEvent(AdProgressEvent event) {
        if (event.adId.equals(getAdId())) {
            final ConstraintLayout layout = findViewById(id.progress_layout);
            if (layout.getVisibility() != View.VISIBLE) {
                layout.setVisibility(View.VISIBLE);
            }

            // The time left is truncated toward zero; for example, duration 30 and elapsed 12.6
            // give 17, and at 0 or below the overlays are hidden.
            int progress = (int) (event.duration - event.elapsed);
            TextView element = findViewById(id.progress_text);
            String text = MessageFormat.format("Осталось {0} секунд", progress);
            if (element.getText() != text) {
                element.setText(text);
                if (progress <= 0) {
                    hideOverlays();
                }
            }
        }
    }

    @Subscribe
    public void onSetViewEvent(AdPageInfo event) {
        if (event.adId.equals(getAdId())) {

            // The content view comes from the event, so every findViewById below must follow this
            // call.
            setContentView(event.container);
            setAdConfig(event.config);
            ad = event.page;

            final float scale = getResources().getDisplayMetrics().density;
            setProgressVisibility(View.GONE);
            setupInformer();

            WebView web = findViewById(id.companion);
            // The companion view gets the click client and stays hidden until the video completes.
            web.setWebViewClient(createCompanionClient());
            web.setVisibility(View.GONE);

            web = findViewById(id.webview);
            web.setWebViewClient(createWebClient());

            final ConstraintLayout layout = findViewById(id.progress_layout);
            layout.setVisibility(View.GONE);

            // Layout, advertiser name, close button and close timer need the ad, so they are
            // skipped when the page has none; the sound button and video start still run.
            if (ad != null) {
                applyContentLayout(ad, scale);
                setAdvertiserName(ad.getAdvertiser());
                applyCloseButtonLayout(ad, scale);
                startCloseTimer(ad.getCloseTimeout());
            }

            final Button button = findViewById(id.sound_button);
            button.setOnClickListener(view -> onSoundClicked(view));

            startVideo();
        }
    }

    @Subscribe
    public void onShowFailEvent(AdDismissedEvent event) {
        if (event.adId.equals(getAdId())) {
            closeAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeVideo();
    }

    public void closeAd() {
        if (timer != null) {
            timer.reset();
        }
        EventBus.getDefault().post(new AdClosedEvent(getAdId()));
        finish();
    }

    @Override
    public SslWebViewClient createWebClient() {
        return new AdLinkWebClient(this);
    }

    public void setPlaybackRate(double rate) {
        // The double is concatenated with Java's default formatting; for example, 1.5 yields
        // setPlaybackRate(1.5);.
        runScript("javascript:setPlaybackRate(" + rate + ");");
    }

    private void runScript(String code) {
        WebView element = findViewById(id.webview);
        // The view is absent until AdPageInfo sets the content view, for example on onResume right
        // after creation, so the script is dropped.
        if (element == null) return;
        element.loadUrl(code);
    }

    private void setVolume(float level) {
        final Button button = findViewById(id.sound_button);
        volume = level;
        runScript("javascript:setVolume(" + volume + ");");
        // Any level above 0.1 shows the sound-on icon, so 1 shows on and 0 shows off.
        button.setBackground(ContextCompat.getDrawable(this, level > 0.1f ? drawable.ic_action_sound_on : drawable.ic_action_sound_off));
    }

    private void onCloseConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // With a positive close delay the user must still watch: the progress bar shows, playback
        // resumes at the ad's rate and a RewardedCountdownTimer runs; otherwise the activity
        // closes at once.
        if (ad != null && ad.getCloseDelay() > 0) {
            setProgressVisibility(View.VISIBLE);
            resumeVideo();
            setPlaybackRate(ad.getPlaybackRate());
            timer = new RewardedCountdownTimer(this, 100, ad.getCloseDelay());
            timer.start();
        } else {
            closeAd();
        }
    }

    @Override
    public void onAdClosed() {
        // Once the video has completed, a close request exits directly; before that, the first
        // request opens a confirmation dialog.
        if (closed) {
            closeAd();
        } else if (timer != null) {
            // the close countdown is already running
        } else {
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Закрыть видео");
            alert.setMessage("Вы уверены? Вознаграждение \nбудет отменено.");
            alert.setPositiveButton("Продолжить", this::onContinueClicked);
            alert.setNegativeButton("Закрыть", this::onCloseConfirmed);
            alert.setOnCancelListener(this::onCloseDialogCancelled);
            // The video pauses before the dialog opens; each dialog outcome either resumes
            // playback or closes.
            pauseVideo();
            alert.show();
        }
    }

    private void onContinueClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        resumeVideo();
    }

    private void onCloseDialogCancelled(DialogInterface dialog) {
        resumeVideo();
    }

    private void onSoundClicked(View view) {
        // The volume starts at 1, so this alternates between 0 and 1.
        setVolume(1 - volume);
    }

    public void startVideo() {
        runScript("javascript:startVideo();");
    }

    public void resumeVideo() {
        runScript("javascript:resumeVideo();");
    }

    public SslWebViewClient createCompanionClient() { return new AdClickWebClient(this); }

    public void pauseVideo() {
        runScript("javascript:pauseVideo();");
    }
}

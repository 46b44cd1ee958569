/*
 * Countdown whose only effect is at the end: it shows the close-button layout and wires the button
 * to the activity's onAdClosed. Ticks and repeats do nothing, and start and stop go unchanged to
 * RepeatingTimer.
 */
package dortanex.tech.dsp.presentation.activities;

import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import ads.core.RepeatingTimer;

public final class CloseButtonCountdown extends RepeatingTimer {

    private void showCloseButton(ConstraintLayout layout, Button button) {
        layout.setVisibility(View.VISIBLE);
        // The listener is attached only once the countdown has finished, so the button does
        // nothing before that.
        button.setOnClickListener(this::onCloseButtonClicked);
    }

    private void onCloseButtonClicked(View view) {
        activity.onAdClosed();
    }

    final FullscreenAdActivity activity;

    public CloseButtonCountdown(FullscreenAdActivity sender, long start, long stop, ConstraintLayout layout, Button button) {
        super(start, stop);
        this.activity = sender;
        this.layout = layout;
        this.button = button;
    }

    final ConstraintLayout layout;

    final Button button;

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onRepeat() {
    }

    @Override
    public void onFinish() {
        // runOnUiThread keeps the view changes on the main thread, whichever thread calls
        // onFinish.
        activity.runOnUiThread(() -> showCloseButton(layout, button));
    }
}

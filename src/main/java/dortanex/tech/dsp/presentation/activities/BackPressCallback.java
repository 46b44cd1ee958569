/*
 * Sends the system back press to the owning fullscreen activity's onAdClosed, so back acts like
 * the close button; enabled goes straight to the AndroidX callback.
 */
package dortanex.tech.dsp.presentation.activities;

import androidx.activity.OnBackPressedCallback;

public final class BackPressCallback extends OnBackPressedCallback {

    final FullscreenAdActivity activity;

    public BackPressCallback(FullscreenAdActivity sender, boolean enabled) {
        super(enabled);
        this.activity = sender;
    }

    @Override
    public void handleOnBackPressed() {
        activity.onAdClosed();
    }
}

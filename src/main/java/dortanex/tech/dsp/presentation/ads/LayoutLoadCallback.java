/*
 * Receives a layout View, hands it to the fullscreen ad host, logs success, then signals the
 * wrapped callback.
 */
package dortanex.tech.dsp.presentation.ads;

import android.util.Log;
import android.view.View;

import ads.core.ResultCallback;

public final class LayoutLoadCallback extends ResultCallback {
    final BaseFullscreenAd viewHost;
    final ResultCallback delegate;

    public LayoutLoadCallback(BaseFullscreenAd host, ResultCallback callback) {
        this.viewHost = host;
        this.delegate = callback;
    }

    @Override
    public void onResult(Object result) {
        // A non-View result throws ClassCastException here; null passes the cast.
        this.onLayoutLoaded((View)result);
    }

    public void onLayoutLoaded(View layoutView) {


        this.viewHost.setView(layoutView);
        Log.i("dortanex-dsp", "Layout loaded successfully");

        // The delegate gets null, not the view; the view reaches others only through the host.
        delegate.onResult(null);

    }

}

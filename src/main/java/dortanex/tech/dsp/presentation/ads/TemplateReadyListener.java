package dortanex.tech.dsp.presentation.ads;

import ads.core.ResultCallback;

/**
 * Bridges the template result to loading the location for the ad being shown.
 */
public final class TemplateReadyListener extends ResultCallback {
    final ShowAdCallback holder;

    @Override
    public void onResult(Object o) {
        this.onTemplateReady((String) o);
    }

    /**
     * The ID passed in is not used; the ready signal alone starts the location load.
     */
    public void onTemplateReady(String id) {
        this.holder.ad.loadLocation(this.holder.activity, new LocationLoadCallback2(this));
    }

    public TemplateReadyListener(ShowAdCallback holder) {
        this.holder = holder;
    }
}

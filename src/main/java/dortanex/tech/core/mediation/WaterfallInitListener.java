/*
 * Bridges adapter initialization to a waterfall: success starts loading that adapter for the
 * stored activity, and failure is reported to the waterfall as a load failure.
 */
package dortanex.tech.core.mediation;

import android.app.Activity;

import dortanex.tech.AdException;
import dortanex.tech.AdapterInitializationListener;
import dortanex.tech.MediationAdapter;

public final class WaterfallInitListener implements AdapterInitializationListener {

    final AbstractMediationAd waterfall;
    final Activity activity;
    final MediationAdapter adapter;

    public WaterfallInitListener(
            AbstractMediationAd waterfall,
            Activity activity,
            MediationAdapter adapter) {
        this.waterfall = waterfall;
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override public void onInitializationFinished() {
        waterfall.loadAdapter(activity, adapter);
    }

    @Override public void onInitializationFailed(AdException e) {
        // Init failure goes through the same path as a failed adapter load, not through
        // onWaterfallLoadFailed.
        waterfall.onAdLoadFailed(e);
    }
}

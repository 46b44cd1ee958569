/*
 * Reports one adapter's initialisation result back to a MediationWaterfall, tagged with that
 * adapter's index so the waterfall can tell which adapter finished. Success and failure are each
 * logged under the dortanex-waterfall tag, then reported through notifySuccess or notifyFailure
 * with that index.
 */
package dortanex.tech.core.mediation;

import android.util.Log;

import dortanex.tech.AdException;
import dortanex.tech.AdapterInitializationListener;
import dortanex.tech.MediationAdapter;

public final class MediationWaterfallInitListener implements AdapterInitializationListener {
    final MediationWaterfall waterfall;
    final MediationAdapter adapter;
    /**
     * Set at construction and passed back unchanged to identify this adapter's slot.
     */
    final int adapterIndex;

    @Override
    public void onInitializationFailed(AdException loadError) {
        Log.e("dortanex-waterfall", "Adapter ".concat(this.adapter.getShortName().concat(" not initialized. " + loadError.toJSONString())));
        this.waterfall.notifyFailure(this.adapterIndex, loadError);
    }

    @Override
    public void onInitializationFinished() {
        Log.i("dortanex-waterfall", "Adapter ".concat(this.adapter.getShortName().concat(" initialized successfully")));
        this.waterfall.notifySuccess(this.adapterIndex);
    }

    public MediationWaterfallInitListener(
            MediationWaterfall waterfall,
            MediationAdapter adapter,
            int adapterIndex
    ) {
        this.waterfall = waterfall;
        this.adapter = adapter;
        this.adapterIndex = adapterIndex;
    }
}

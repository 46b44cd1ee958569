package com.velvovik.internal;

import android.app.Activity;

import com.velvovik.mediation.MediationAgent;
import com.velvovik.mediation.MediationNetworkAdapter;
import com.velvovik.mediation.NetworkInfo;

/**
 * A waterfall network for the rules' tests: its units whose id starts with "fill" load, those whose
 * id starts with "throw" throw on the request, the others have no fill; a shown ad stays open until
 * the test closes it.
 */
public class FakeNetwork extends MediationNetworkAdapter {
    /**
     * Static, so the last shown agent stays here across managers and tests until the next show.
     */
    public static MediationAgent shown;

    public FakeNetwork() {
        super("Fake");
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public String getRequiredVersion() {
        return "";
    }

    @Override
    public String getVersionAndVerify() {
        return "";
    }

    @Override
    public void initMain() {
    }

    @Override
    public MediationAgent initInterstitial(NetworkInfo info) {
        return new Agent(info.getIdentifier());
    }

    @Override
    public MediationAgent initRewarded(NetworkInfo info) {
        return new Agent(info.getIdentifier());
    }

    private static class Agent extends MediationAgent {
        Agent(String id) {
            super(id);
        }

        @Override
        public void requestAd() {
            // "fill" is tested before "throw". An id with neither prefix gets no fill.
            if (getPlacementId().startsWith("fill")) {
                onAdLoaded();
            } else if (getPlacementId().startsWith("throw")) {
                throw new IllegalStateException("request failed");
            } else {
                onAdFailedToLoad(3);
            }
        }

        @Override
        public void showAd(Activity activity) {
            // Set before onAdShown, so a listener that reacts to the show can already see the
            // agent.
            shown = this;
            onAdShown();
        }
    }
}

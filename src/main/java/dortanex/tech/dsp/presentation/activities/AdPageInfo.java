/*
 * Groups an ad identifier, its config, its AdResponse page and the View holding it into one value.
 * All four are final fields set only by the constructor.
 */
package dortanex.tech.dsp.presentation.activities;

import android.view.View;

import ads.core.AdResponse;

import dortanex.tech.dsp.AdConfig;

public final class AdPageInfo {

    public final String adId;
    public final AdConfig config;
    public final AdResponse page;
    public final View container;

    public AdPageInfo(String adId, AdConfig config, AdResponse page, View container) {
        this.adId = adId;
        this.config = config;
        this.page = page;
        this.container = container;
    }
}

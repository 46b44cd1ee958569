/*
 * Groups an ad unit name, AdConfig, index-keyed maps of ad responses and WebViews, and a root view
 * into one object of final fields.
 */
package dortanex.tech.dsp.presentation.activities;

import android.view.View;
import android.webkit.WebView;

import ads.core.AdResponse;

import java.util.HashMap;

import dortanex.tech.dsp.AdConfig;

public final class AdSessionState {
    public final String adUnitName;
    public final AdConfig adConfig;
    public final HashMap<Integer, AdResponse> adInfoByIndex;
    public final HashMap<Integer, WebView> webViewsByIndex;
    public final View rootView;

    /**
     * Stores the given map references as they are, so later changes to those maps are seen through
     * this object.
     */
    public AdSessionState(String adUnitName, AdConfig adConfig, HashMap<Integer, AdResponse> adInfoByIndex,
                   HashMap<Integer, WebView> webViewsByIndex, View rootView) {
        this.adUnitName = adUnitName;
        this.adConfig = adConfig;
        this.adInfoByIndex = adInfoByIndex;
        this.webViewsByIndex = webViewsByIndex;
        this.rootView = rootView;
    }
}

// Stand-in for the Mintegral SDK (com.mbridge.msdk, not served): only the members the mediation adapters call.
// Bids, interstitials, banners and native ads load from the stand-in's demand (stubs.mintegral.MintegralDemand).
package com.mbridge.msdk.out;

import android.graphics.drawable.Drawable;

public class Campaign {
    private String appName;
    private String appDesc;
    private String adCall;
    private double rating;
    private int numberRating;
    private String iconUrl;
    private String imageUrl;
    private String packageName;

    protected Campaign() {
    }

    Campaign(String appName, String appDesc, String adCall, double rating, int numberRating, String packageName) {
        this.appName = appName;
        this.appDesc = appDesc;
        this.adCall = adCall;
        this.rating = rating;
        this.numberRating = numberRating;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAdCall() {
        return adCall;
    }

    public double getRating() {
        return rating;
    }

    public int getNumberRating() {
        return numberRating;
    }

    /**
     * Icons and images are always null in this stub; real campaigns carry their URLs.
     */
    public Drawable getIconDrawable() {
        return null;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Drawable getBigDrawable() {
        return null;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPackageName() {
        return packageName;
    }
}

package dortanex.tech;

import android.app.Activity;

/**
 * Banner handling for an adapter that has no banners: loading and showing fail with code 1, and
 * there is nothing to destroy.
 */
public final class MediationAdapterDefaultImpls {
    /**
     * Only static helpers, so this class is never instantiated.
     */
    private MediationAdapterDefaultImpls() {
    }

    public static void loadBanner(MediationAdapter adapter, Activity activity,
                                  BannerAdapterParameters parameters, BannerAdapterListener listener) {
        // Fails at once, on the caller's thread, naming the adapter by its short name. Code 1
        // reads as "Internal error" in getDescription.
        listener.onAdLoadFailed(new AdException(1, "Banners are not supported by " + adapter.getShortName()));
    }

    public static void showBanner(MediationAdapter adapter, Activity activity,
                                  BannerAdapterParameters parameters, BannerAdapterListener listener) {
        listener.onAdShowFailed(new AdException(1, "Banners are not supported by " + adapter.getShortName()));
    }

    public static void destroyBanner(MediationAdapter adapter) {
    }
}

package utils;

/**
 * Rules on ad markup.
 */
public final class AdmUtils {
    private AdmUtils() {
    }

    /**
     * Whether the creative's own navigation stays in its WebView: an MRAID creative (one that loads
     * mraid.js) handles its clicks itself; any other creative's link leaves the app.
     */
    public static boolean opensInWebView(String adm) {
        // A plain substring test: null is false, and any mention of mraid.js counts.
        return adm != null && adm.contains("mraid.js");
    }
}

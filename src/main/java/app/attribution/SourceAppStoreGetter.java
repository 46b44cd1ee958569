/*
 * Determines the app-store type at construction. It uses TenjinSDK.getAppStore first, then the
 * TENJIN_APP_STORE manifest meta-data, and finally unspecified.
 */
package app.attribution;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tenjin.android.TenjinSDK;

public class SourceAppStoreGetter {
    private TenjinSDK.AppStoreType appStore = null;

    public SourceAppStoreGetter(Context context) {
        if (context == null) {
            Log.e("Tenjin", "invalid input param");
            return;
        }

        appStore = TenjinSDK.getAppStore();
        if (appStore == null) {
            readStoreFromManifest(context);
        }

        if (appStore == null) {
            appStore = TenjinSDK.AppStoreType.unspecified;
        }

        Log.d("SourceAppStoreGetter", "sourceAppStore = " + appStore.name());
    }

    /**
     * Any failure leaves appStore null. Examples are missing meta-data, which throws
     * NullPointerException on metaData, or a name with no matching constant, which makes valueOf
     * throw.
     */
    private void readStoreFromManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            String value = aBundle.getString("TENJIN_APP_STORE");
            Log.d("SourceAppStoreGetter", "store metadata value = " + value);
            appStore = TenjinSDK.AppStoreType.valueOf(normalizeStoreName(value));
        } catch (Exception e) {
            Log.e("SourceAppStoreGetter", "Unable to load app store type from manifest: " + e.getMessage());
            appStore = null;
        }
    }

    /**
     * Lowercases the name and strips all whitespace, so "Google Play" becomes "googleplay". Null
     * becomes "", which no constant matches.
     */
    private static String normalizeStoreName(String value) {
        return value == null ? "" : value.toLowerCase().replaceAll("\\s", "");
    }

    public String getStoreName() {
        return appStore.name();
    }
}

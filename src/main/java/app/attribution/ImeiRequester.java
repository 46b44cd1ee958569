/*
 * Reads the device IMEI once at construction, skipping the read for some app-store types. The
 * value is held for getImei.
 */
package app.attribution;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tenjin.android.TenjinSDK;

public class ImeiRequester {
    private String imei;

    @SuppressLint("MissingPermission")
    public ImeiRequester(Context context) {
        if (context == null) {
            Log.e("ImeiRequester", "invalid input param");
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // The IMEI is only read when the app store is neither Google Play nor unspecified
        try {
            TenjinSDK.AppStoreType store = TenjinSDK.getAppStore();
            if (store != TenjinSDK.AppStoreType.googleplay && store != TenjinSDK.AppStoreType.unspecified) {
                // Without phone-state permission this throws SecurityException. That exception is
                // caught below, leaving imei null.
                imei = tm.getDeviceId();
            }
            Log.d("ImeiRequester", "IMEI " + imei);
        } catch (SecurityException e) {
            Log.e("ImeiRequester", "IMEI request failed with SecurityException");
        } catch (Exception e) {
            Log.e("ImeiRequester", "IMEI request failed");
        }
    }

    /**
     * Null when the context was null, when the store type skipped the read, or when the read
     * failed.
     */
    public String getImei() {
        return imei;
    }
}

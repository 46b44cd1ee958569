/*
 * Resolves the OAID at construction. It first tries the HMS client through HuaweiOaidRetriever
 * when that class is present, then falls back to MsaOaidRetriever when the result is still null.
 */
package app.attribution;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class OaidRequester {
    private String oaid;
    private boolean limitAdTracking;

    /**
     * These fields record whether each SDK's class was found at runtime.
     */
    Boolean huaweiPresent = false;
    Boolean msaPresent = false;

    public OaidRequester(Context context) throws Exception {
        if (context == null) {
            Log.e("OaidRequester", "invalid input param");
            return;
        }
        loadOaid(context);
    }

    private void loadOaid(Context context) throws Exception {

        Class c = ReflectionHelper.loadClass("com.huawei.hms.ads.identifier.AdvertisingIdClient");

        huaweiPresent = c != null;

        if (huaweiPresent && TextUtils.isEmpty(oaid)) {
            requestHuaweiOaid(context);
        }

        Log.d("OaidRequester", "HUAWEI AdId: " + oaid);

        // Only null triggers the fallback, so an empty id from the first source stops the MSA
        // attempt.
        if (oaid == null) {
            requestMsaOaid(context);
        }

    }

    private void requestMsaOaid(Context context) throws InterruptedException {
        Class helper = ReflectionHelper.loadClass("com.bun.miitmdid.core.MdidSdkHelper");
        msaPresent = (helper != null);

        if (msaPresent) {
            MsaOaidRetriever retriever = new MsaOaidRetriever(context);
            // Waits up to 3000 ms. The result may be "", or null on timeout.
            oaid = retriever.requestOaid(3000);
        }
        Log.d("OaidRequester", "MSA OAID: " + oaid);
    }

    private void requestHuaweiOaid(Context context) throws Exception {
        Object result = HuaweiOaidRetriever.retrieveOaid(context, 3);
        if (result == null) {
            Log.d("OaidRequester", "Huawei AdId request failed");
        } else {
            oaid = HuaweiOaidRetriever.getAdvertisingId(result);
            limitAdTracking = HuaweiOaidRetriever.isAdTrackingLimited(result);
        }
    }

    public String getOaid() {
        return oaid;
    }
}

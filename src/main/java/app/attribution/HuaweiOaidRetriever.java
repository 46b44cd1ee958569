/*
 * Gets the HMS advertising-id info object by reflection, with a retry budget. The other two
 * methods read the id and the limit-tracking flag from that object by reflection.
 */
package app.attribution;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class HuaweiOaidRetriever {

    /**
     * Each retryable failure recurses with one fewer retry. A budget of 3 allows up to three
     * attempts before the give-up log and null.
     */
    public static Object retrieveOaid(Context context, Integer retries) {
        if (retries <= 0) {
            Log.e("HuaweiOaid","Failed to retrieve OAID - giving up");
            return null;
        }

        Log.d("HuaweiOaid","Attempting OAID retrieval, will retry " + retries + " more times");

        try {
            Class[] methodParameters = {Context.class};
            return ReflectionHelper.invokeStatic(
                    "com.huawei.hms.ads.identifier.AdvertisingIdClient",
                    "getAdvertisingIdInfo",
                    methodParameters,
                    context);
        } catch (Exception e) {

            Log.d("HuaweiOaid","OAID retrieval failed " + e.getLocalizedMessage());

            if (isRetryable(e)) {
                return retrieveOaid(context, retries - 1);
            } else {
                return null;
            }

        }
    }

    /**
     * InvocationTargetException is how reflection wraps an exception thrown inside the invoked
     * method.
     */
    private static boolean isRetryable(Exception e) {

        // retry only when the invoked method itself failed with an IOException
        if (!(e instanceof InvocationTargetException)) {
            return false;
        }

        Throwable wrapped = ((InvocationTargetException) e).getTargetException();
        return wrapped instanceof IOException;
    }

    /**
     * Calls the no-argument getId method on the info object. The result is null when info is null
     * or the reflective call fails.
     */
    public static String getAdvertisingId(Object info) throws Exception {
        return (String)ReflectionHelper.invokeInstance(
                info, "getId", null);
    }

    public static Boolean isAdTrackingLimited(Object info) throws Exception {
        return (Boolean)ReflectionHelper.invokeInstance(
                info, "isLimitAdTrackingEnabled", null);
    }
}

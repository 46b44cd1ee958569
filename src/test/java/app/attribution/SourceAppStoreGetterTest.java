/*
 * Checks the store name that SourceAppStoreGetter reads from the TENJIN_APP_STORE manifest
 * metadata, and the IMEI that ImeiRequester takes from the telephony service.
 */
package app.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SourceAppStoreGetterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theStoreComesFromTheManifestAndTheImeiFromTheTelephony() {
        assertEquals("googleplay", new SourceAppStoreGetter(context).getStoreName());
        // Sets the device id on Robolectric's telephony shadow for ImeiRequester to read.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("no store is set through the SDK", "356938035643809", new ImeiRequester(context).getImei());
        assertNull(new ImeiRequester(null).getImei());
    }

    @Test
    public void theManifestValueIsNormalisedAndAnUnknownOrMissingOneIsUnspecified() {
        // Changes the metadata in place; each new getter is built after the change, so it reads
        // the new value.
        Bundle metaData = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        metaData.putString("TENJIN_APP_STORE", " Google Play ");
        // Spaces and case are dropped, so " Google Play " becomes googleplay.
        assertEquals("googleplay", new SourceAppStoreGetter(context).getStoreName());
        metaData.putString("TENJIN_APP_STORE", "Amazon");
        // A store name it does not recognise maps to unspecified, the same as a missing one.
        assertEquals("unspecified", new SourceAppStoreGetter(context).getStoreName());
        metaData.remove("TENJIN_APP_STORE");
        assertEquals("unspecified", new SourceAppStoreGetter(context).getStoreName());
    }
}

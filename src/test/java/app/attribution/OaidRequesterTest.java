/*
 * Checks the OAID lookup when no vendor SDK is present, and drives the MSA retriever's OnSupport
 * handling by hand through reflection. Each path without a vendor is expected to give null, or an
 * empty string from the MSA retriever.
 */
package app.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OaidRequesterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The shape of the MSA SDK's listener, whose OnSupport the proxy handles. */
    public interface IdentifierListener {
        void OnSupport(boolean supported, Object supplier);
    }

    /**
     * Exposes getOAID, the value the retriever is expected to hand on.
     */
    public static class Supplier {
        private final String oaid;

        Supplier(String oaid) {
            this.oaid = oaid;
        }

        public String getOAID() {
            return oaid;
        }
    }

    @Test
    public void withNoVendorSdkThereIsNoOaid() throws Exception {
        OaidRequester requester = new OaidRequester(context);
        assertNull(requester.getOaid());
        assertFalse(requester.huaweiPresent);
        assertFalse(requester.msaPresent);
        // A null context is expected to give null as well.
        assertNull(new OaidRequester(null).getOaid());
    }

    @Test
    public void theMsaCallbackHandsOnTheFirstOaidAndTheVendorCallsFailToNull() throws Throwable {
        MsaOaidRetriever retriever = new MsaOaidRetriever(context);
        assertEquals("no listener class", "", retriever.requestOaid(10));
        // A queue of capacity one is set by hand so the invoke calls below have somewhere to put
        // their results.
        retriever.resultQueue = new LinkedBlockingQueue<>(1);
        Method onSupport = IdentifierListener.class.getMethod("OnSupport", boolean.class, Object.class);
        retriever.invoke(null, onSupport, new Object[]{true, new Supplier("oaid-1")});
        retriever.invoke(null, onSupport, new Object[]{true, new Supplier("oaid-2")});
        // With one slot, the first OAID is the one polled; the next poll gets the third call's
        // value, so the second was not kept.
        assertEquals("oaid-1", retriever.resultQueue.poll());
        retriever.invoke(null, onSupport, new Object[]{true, new Supplier(null)});
        // A supplier with a null OAID is expected to queue an empty string.
        assertEquals("", retriever.resultQueue.poll());

        // Without the Huawei SDK, null comes back for either second argument, 3 or 0.
        assertNull(HuaweiOaidRetriever.retrieveOaid(context, 3));
        assertNull(HuaweiOaidRetriever.retrieveOaid(context, 0));
        assertNull(ReflectionHelper.invokeInstance(new Supplier("x"), "missing", null));
        assertNull(ReflectionHelper.loadClass("com.huawei.hms.ads.identifier.AdvertisingIdClient"));
    }
}

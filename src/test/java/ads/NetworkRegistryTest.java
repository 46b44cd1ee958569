/*
 * Checks that NetworkRegistry reports a network as supported once MediationRegistry holds an
 * adapter under its name, and not otherwise. The test puts an adapter into the shared static map
 * and removes it after each test.
 */
package ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import com.velvovik.internal.services.MediationRegistry;
import com.velvovik.mediation.MediationNetworkAdapter;

@RunWith(RobolectricTestRunner.class)
public class NetworkRegistryTest {
    /**
     * Removes the entry so the static map does not carry it into other tests.
     */
    @After
    public void forgetTheAdapter() {
        MediationRegistry.adapters.remove("Kidoz");
    }

    @Test
    public void theNetworksWithAnAdapterAreSupported() {
        MediationRegistry.adapters.put("Kidoz", new MediationNetworkAdapter("Kidoz") {
            @Override
            public String getRequiredVersion() {
                return "";
            }

            @Override
            public String getVersionAndVerify() {
                return "1.0";
            }

            @Override
            public void initMain() {
            }
        });
        List<String> supported = NetworkRegistry.getSupportedNetworks();
        assertTrue(supported.contains("Kidoz"));
        // Vungle has no entry here, so it is expected to be absent.
        assertFalse(supported.contains("Vungle"));
        assertTrue(NetworkRegistry.isSupported("Kidoz"));
        assertFalse(NetworkRegistry.isSupported("Unknown"));
        assertFalse(NetworkRegistry.isSupported(""));
    }
}

package example.mediation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import com.velvovik.internal.ConfigRequest;
import stubs.servers.MediationConfigServer;

/**
 * Runs Part V's host app on Robolectric against the config-server stand-in; it only prints.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RunMediationExample {
    @Test
    public void run() throws Exception {
        MediationConfigServer server = MediationConfigServer.start();
        System.setProperty(ConfigRequest.SERVER_PROPERTY, server.baseUrl());
        try {
            Robolectric.buildActivity(MediationExampleActivity.class).setup().get().runJobs(server);
        } finally {
            System.clearProperty(ConfigRequest.SERVER_PROPERTY);
            server.stop();
        }
    }
}

package example.dortanex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import dortanex.tech.core.ServerSetting;
import stubs.servers.DortanexAdServer;

/**
 * Runs Part D's host app on Robolectric against the ad-server stand-in; it only prints.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // as in src/test/resources/dortanex/tech/robolectric.properties
public class RunDortanexExample {
    @Test
    public void run() throws Exception {
        DortanexAdServer server = DortanexAdServer.start();
        server.setVersions("1.5.0", "1.6.0");
        System.setProperty(ServerSetting.BASE_URL_PROPERTY, server.baseUrl());
        try {
            Robolectric.buildActivity(DortanexExampleActivity.class).setup().get().runJobs(server);
        } finally {
            System.clearProperty(ServerSetting.BASE_URL_PROPERTY);
            server.stop();
        }
    }
}

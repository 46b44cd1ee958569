package example.mediation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.velvovik.internal.ConfigRequest;
import dortanex.tech.LoadedPages;
import dortanex.tech.core.ServerSetting;
import stubs.servers.DortanexAdServer;
import stubs.servers.MediationConfigServer;

/**
 * Runs Part V's host app on Robolectric against the config-server stand-in and, for Madex, Part D's
 * ad-server stand-in (with Part D's page shadow); it only prints.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadedPages.class)
public class RunMediationExample {
    @Test
    public void run() throws Exception {
        MediationConfigServer server = MediationConfigServer.start();
        DortanexAdServer dortanex = DortanexAdServer.start();
        dortanex.setVersions("1.5.0", "1.5.6");
        // the host app's name, which Part D's ad request carries
        RuntimeEnvironment.getApplication().getApplicationInfo().nonLocalizedLabel = "Mediation example";
        System.setProperty(ConfigRequest.SERVER_PROPERTY, server.baseUrl());
        System.setProperty(ServerSetting.BASE_URL_PROPERTY, dortanex.baseUrl());
        try {
            ActivityController<MediationExampleActivity> host = Robolectric.buildActivity(MediationExampleActivity.class).setup();
            host.get().runJobs(server, dortanex, host);
        } finally {
            System.clearProperty(ConfigRequest.SERVER_PROPERTY);
            System.clearProperty(ServerSetting.BASE_URL_PROPERTY);
            server.stop();
            dortanex.stop();
        }
    }
}

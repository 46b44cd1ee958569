/*
 * Runs the Dortanex example activity once under Robolectric. The rule's ad server is given two
 * versions and two units, and the activity is then set up and handed that server.
 */
package example.dortanex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dortanex.tech.LoadedPages;
import dortanex.tech.StandInRule;
import stubs.servers.DortanexAdServer;

/**
 * Runs Part D's host app on Robolectric against the ad-server stand-in; it only prints.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadedPages.class) // as src/test/resources/dortanex/tech/robolectric.properties
public class RunDortanexExample {
    @org.junit.Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void run() throws Exception {
        DortanexAdServer server = standIn.server;
        server.setVersions("1.5.0", "1.6.0");
        server.setUnit(DortanexExampleActivity.INTERSTITIAL_UNIT, 1, 2);
        server.setUnit(DortanexExampleActivity.REWARDED_UNIT, 3, 1);
        // setup() takes the activity through create, start and resume, so runJobs starts on an
        // activity that is already showing.
        Robolectric.buildActivity(DortanexExampleActivity.class).setup().get().runJobs(server);
    }
}

package example.mediation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.velvovik.internal.ConfigServerRule;
import dortanex.tech.LoadedPages;
import dortanex.tech.StandInRule;

/**
 * Runs Part V's host app on Robolectric against the config-server stand-in and, for Madex, Part D's
 * ad-server stand-in (with Part D's page shadow); it only prints.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadedPages.class)
public class RunMediationExample {
    /**
     * JUnit applies both rules around run(), so their servers are up for the whole test body.
     */
    @Rule
    public ConfigServerRule config = new ConfigServerRule();
    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void run() throws Exception {
        // the host app's name, which Part D's ad request carries
        RuntimeEnvironment.getApplication().getApplicationInfo().nonLocalizedLabel = "Mediation example";
        // setup() takes the activity through create, start and resume before its jobs run.
        ActivityController<MediationExampleActivity> host = Robolectric.buildActivity(MediationExampleActivity.class).setup();
        host.get().runJobs(config.server, standIn.server, host);
    }
}

package example.channelsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.playstore.InstallReferrerService;
import stubs.playstore.PlayStoreDevice;

/** Runs the Parts C and A host app on Robolectric; the activity prints each step. */
@RunWith(RobolectricTestRunner.class)
public class RunChannelsAppExample {

    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The device: a Play Store that kept this install's referrer, and a phone with an IMEI.
        PlayStoreDevice.install(app, new InstallReferrerService("utm_source=example&utm_medium=banner"));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

        ChannelsAppExampleActivity activity = Robolectric.buildActivity(ChannelsAppExampleActivity.class).setup().get();
        // The jobs run on the activity's worker; the main looper delivers the Play Store's answer.
        while (activity.isRunning()) {
            // idle() runs every main-looper task due now, and the 10 ms sleep lets the worker move
            // on between turns. The loop ends only when the worker thread ends.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

/*
 * Drives the consent flow end to end under Robolectric. Each test seeds the rule's config server
 * with a privacyPolicy and consentFlowMode, then either builds a manager or calls
 * AdsServices.consent.showFlow directly. It then waits for a dialog and for the integer status
 * that the flow's listener reports. Every listener feeds the shared statuses queue, and both wait
 * helpers idle the main looper while polling, since dialogs and callbacks are posted there. Tests
 * also change static state in AdsServices, such as the context service, consent mode and platform.
 */
package com.velvovik.internal.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.ump.FormError;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ads.ConsentFlow;
import ads.android.Ads;
import com.velvovik.internal.ConfigServerRule;
import com.velvovik.internal.services.AdsServices;
import com.velvovik.internal.services.PrefsEditor;
import com.velvovik.mediation.ContextService;
import com.velvovik.sdk.android.ConsentIds;

@RunWith(RobolectricTestRunner.class)
public class ConsentControllerTest {
    @Rule
    public ConfigServerRule rule = new ConfigServerRule();

    /**
     * Statuses from every flow listener, in arrival order. Tests read exactly the next value, so
     * an extra status would shift every later assertion.
     */
    private final BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();
    /**
     * Created, started and resumed by setup(), and shared by the tests as the flow's host
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theFlowOfANewManagerShowsTheDialogAndSavesTheChoice() throws Exception {
        // Mode 1 under gdpr shows a bottom-sheet dialog. Declining then yields status 2, which is
        // also stored as privacy_gdpr and as the GDPR consent in the settings.
        build("com.example.consent", "gdpr", 1, flow(activity));
        Dialog dialog = awaitDialog();
        assertTrue(dialog instanceof BottomSheetDialog);
        dialog.findViewById(ConsentIds.DECLINE).performClick();
        assertEquals(2, (int) awaitStatus());
        assertEquals(2, PrefsEditor.open(activity).getInt("privacy_gdpr", 0));
        assertEquals(2, Ads.getSettings().getGdprConsent());
        // rule.next() gives the manager's initialization result, which carries no error even
        // though the flow ran during the build.
        assertNull(rule.next().error);
    }

    @Test
    public void aFlowTurnedOffShowsNoDialog() throws Exception {
        // A flow constructed with false shows nothing and reports nothing; the isEmpty check at
        // the end confirms no status was added.
        ConsentFlow disabled = new ConsentFlow(false);
        disabled.listener = statuses::add;
        build("com.example.disabled", "gdpr", 1, disabled);
        assertNull(rule.next().error);
        // Mode 0 skips the dialog but still reports a status: 5 under gdpr and 4 under ccpa.
        build("com.example.off.gdpr", "gdpr", 0, flow(activity));
        assertEquals(5, (int) awaitStatus());
        build("com.example.off.ccpa", "ccpa", 0, flow(activity));
        assertEquals(4, (int) awaitStatus());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(statuses.isEmpty());
    }

    @Test
    public void withoutAnActivityTheFlowWaitsForOneOrEndsWith12() throws Exception {
        // A new process: no context yet, so the SDK follows the app's activities.
        Field context = AdsServices.class.getDeclaredField("contextService");
        // Replacing the static contextService with one built without an activity leaves the flow
        // with no host, so it has to wait for one.
        context.setAccessible(true);
        context.set(null, new ContextService());
        rule.server.setConfig("com.example.wait", new JSONObject().put("consentFlowMode", 1));
        rule.build(rule.builder("com.example.wait").withFlow(flow(null)));
        // Nothing arrives within the two-second wait and no dialog is shown, so the flow is
        // pending rather than finished.
        assertNull(awaitStatus());
        assertNull(ShadowDialog.getLatestDialog());
        // Creating an activity is what lets the waiting flow show its dialog.
        Robolectric.buildActivity(Activity.class).setup();
        awaitDialog().findViewById(ConsentIds.ACCEPT).performClick();
        assertEquals(1, (int) awaitStatus());
        assertNull(rule.next().error);

        AdsServices.consent.setConsentMode(2);
        // A destroyed activity cannot host the flow, so showFlow ends at once with status 12.
        Activity destroyed = Robolectric.buildActivity(Activity.class).setup().destroy().get();
        AdsServices.consent.showFlow(flow(destroyed), false, false);
        assertEquals(12, (int) awaitStatus());
    }

    @Test
    public void aSecondFlowWhileOneIsShownIsRefused() throws Exception {
        build("com.example.busy", "gdpr", 1, flow(activity));
        Dialog dialog = awaitDialog();
        // A second showFlow while the first dialog is up reports 13 at once and leaves that dialog
        // showing. The first flow still completes normally with 1.
        AdsServices.consent.showFlow(flow(activity), false, true);
        assertEquals(13, (int) awaitStatus());
        assertTrue(dialog.isShowing());
        dialog.findViewById(ConsentIds.ACCEPT).performClick();
        assertEquals(1, (int) awaitStatus());
    }

    @Test
    public void umpAnswersAndErrorsMapToStatuses() throws Exception {
        AdsServices.applyContext(new ContextService(activity));
        // With consent mode 2, the flow with priority 2 ends with 4 and no dialog. The
        // default-priority flow shows a form whose Do not consent button yields 3 and records GDPR
        // consent 2.
        AdsServices.consent.setConsentMode(2);
        ConsentFlow outside = flow(activity);
        outside.retainActivity = true;
        outside.priority = 2;
        AdsServices.consent.showFlow(outside, false, true);
        assertEquals(4, (int) awaitStatus());
        ConsentFlow eea = flow(activity);
        eea.retainActivity = true;
        AdsServices.consent.showFlow(eea, false, true);
        click(awaitDialog().getWindow().getDecorView(), "Do not consent");
        assertEquals(3, (int) awaitStatus());
        assertEquals(2, AdsServices.privacy.getGdpr());

        // Form error codes map to statuses: 2 and 4 give 11, 3 with the destroyed-activity message
        // gives 12, and 1 gives 10.
        assertEquals(11, umpError(2, "No internet"));
        assertEquals(11, umpError(4, "Timed out"));
        assertEquals(12, umpError(3, "Activity is destroyed."));
        assertEquals(10, umpError(1, "Internal"));
        UmpConsentPlatform ump = new UmpConsentPlatform(activity);
        AdsServices.consent.setPlatform(ump);
        // Code 3 with a misconfiguration message replaces the platform with ConsentDialog and
        // drops the consent mode to 1.
        ump.handleError(new FormError(3, "Publisher misconfiguration: no app id"));
        assertTrue(AdsServices.consent.getPlatform() instanceof ConsentDialog);
        assertEquals(1, AdsServices.consent.getConsentMode());
        // The platform is static in AdsServices, so it is cleared before the test ends.
        AdsServices.consent.setPlatform(null);
    }

    private int umpError(int code, String message) throws InterruptedException {
        // Installs a fresh non-cancelable platform whose listener feeds the queue, reports one
        // FormError through it and returns the next status. If no status arrives, unboxing the
        // null throws.
        UmpConsentPlatform ump = new UmpConsentPlatform(activity);
        ump.setCancelable(false);
        ump.setListener(statuses::add);
        AdsServices.consent.setPlatform(ump);
        ump.handleError(new FormError(code, message));
        return awaitStatus();
    }

    private ConsentFlow flow(Activity activity) {
        // The listener feeds statuses. With a null activity, the flow waits for an activity to
        // appear, as the waiting test shows.
        ConsentFlow flow = new ConsentFlow();
        flow.activity = activity;
        flow.listener = statuses::add;
        return flow;
    }

    private void build(String id, String policy, int consentMode, ConsentFlow flow) throws Exception {
        // Publishes a config with the given privacyPolicy and consentFlowMode under id, then
        // builds with the shared activity's context, so the flow runs as part of initialization.
        rule.server.setConfig(id, new JSONObject().put("privacyPolicy", policy).put("consentFlowMode", consentMode));
        rule.builder(id).withFlow(flow).build(new ContextService(activity));
    }

    private Dialog awaitDialog() throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds. It
        // returns only a dialog that is showing, otherwise null.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) return dialog;
            Thread.sleep(10);
        }
        return null;
    }

    /** The next status the listener got, or null after two seconds. */
    private Integer awaitStatus() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Idling first runs posted callbacks that may enqueue a status. 200 polls of 10 ms
            // make up the two seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Integer status = statuses.poll(10, TimeUnit.MILLISECONDS);
            if (status != null) return status;
        }
        return null;
    }

    private static void click(View view, String text) {
        // A depth-first walk that clicks every Button whose text matches. contentEquals compares
        // the CharSequence text without converting it to a String.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) click(((ViewGroup) view).getChildAt(i), text);
        }
    }
}

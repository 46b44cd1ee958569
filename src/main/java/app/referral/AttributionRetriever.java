package app.referral;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.tracking.PreferenceStore;

/**
 * Fetches the install referrer from the Play Store once and keeps it in the preference store, so
 * later starts read it from there.
 */
public class AttributionRetriever {
    /**
     * Its presence, not its value, marks the referrer as fetched; removing it makes the next call
     * ask again.
     */
    static final String REFERRER_KEY = "TENJIN_INSTALL_REFERRER";
    private static final long TIMEOUT_SECONDS = 10;

    private final Context context;
    private final PreferenceStore preferenceStore;

    public AttributionRetriever(Context context, PreferenceStore preferenceStore) {
        this.context = context;
        this.preferenceStore = preferenceStore;
    }

    /**
     * Blocks until the Play Store has answered, or for at most TIMEOUT_SECONDS. The answer comes on
     * the main thread, so this must run on another one. Nothing is stored when the Play Store is
     * missing or fails; the next start tries again.
     */
    public void retrieveAttribution() {
        // Once a referrer is stored, later calls return at once without connecting.
        if (preferenceStore.contains(REFERRER_KEY)) {
            return;
        }
        InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        // Either callback counts it down, so await returns as soon as the Play Store answers or
        // drops.
        CountDownLatch answered = new CountDownLatch(1);
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                Log.d("TenjinReferrer", "Install referrer response " + responseCode);
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        preferenceStore.putString(REFERRER_KEY, client.getInstallReferrer().getInstallReferrer());
                    } catch (RemoteException e) {
                        Log.e("TenjinReferrer", "Install referrer request failed: " + e.getMessage());
                    }
                }
                // Ends the connection on every answer, OK or not; a disconnect only releases the
                // waiting thread.
                client.endConnection();
                answered.countDown();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                answered.countDown();
            }
        });
        try {
            // Returns after TIMEOUT_SECONDS even without an answer; a late answer can still store
            // the referrer afterwards.
            answered.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; a referrer may still be stored by a
            // later answer.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The stored install referrer, or null when none was retrieved yet.
     */
    public String getReferrer() {
        return preferenceStore.getString(REFERRER_KEY, null);
    }
}

// Stand-in for Google User Messaging Platform (com.google.android.ump, not served): only the members the consent flow calls.
// It has no consent server: the user's region is the debug geography that the caller sets (the EEA needs
// consent; no geography or another one needs none). Its form is a plain dialog whose buttons save the
// user's choice as IAB TCF purpose consents in the app's default preferences, as a consent platform does.
package com.google.android.ump;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    /** The debug geography of the EEA. */
    private static final int GEOGRAPHY_EEA = 1;

    private static Information information;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (information == null) {
            information = new Information();
        }
        return information;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
                                       OnConsentFormLoadFailureListener failure) {
        Information info = (Information) getConsentInformation(context);
        if (info.formAvailable) {
            success.onConsentFormLoadSuccess(new Form(info));
        } else {
            failure.onConsentFormLoadFailure(new FormError(3, "No consent form is available"));
        }
    }

    private static final class Information implements ConsentInformation {
        volatile int status = ConsentStatus.UNKNOWN;
        volatile boolean formAvailable;

        @Override
        public int getConsentStatus() {
            return status;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return formAvailable;
        }

        /**
         * This stub answers at once on the caller's thread and never calls failure, while UMP asks
         * its server first and can fail.
         */
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                             OnConsentInfoUpdateSuccessListener success,
                                             OnConsentInfoUpdateFailureListener failure) {
            ConsentDebugSettings debug = parameters.debugSettings;
            formAvailable = debug != null && debug.debugGeography == GEOGRAPHY_EEA;
            if (!formAvailable) {
                status = ConsentStatus.NOT_REQUIRED;
            } else if (status != ConsentStatus.OBTAINED) {
                status = ConsentStatus.REQUIRED;
            }
            success.onConsentInfoUpdateSuccess();
        }
    }

    private static final class Form implements ConsentForm {
        private final Information info;

        Form(Information info) {
            this.info = info;
        }

        @Override
        public void show(Activity activity, OnConsentFormDismissedListener listener) {
            Dialog dialog = new Dialog(activity);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView message = new TextView(activity);
            message.setText("We and our partners use your device's data to show you personalized ads.");
            layout.addView(message);
            for (boolean consent : new boolean[] {true, false}) {
                Button button = new Button(activity);
                button.setText(consent ? "Consent" : "Do not consent");
                button.setOnClickListener(view -> {
                    // One flag per TCF purpose (ten of them), '1' for consent.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putString("IABTCF_PurposeConsents", consent ? "1111111111" : "0000000000").apply();
                    // Only the purpose flags are saved here, while a TCF consent platform also
                    // saves the TC string and IABTCF_gdprApplies.
                    info.status = ConsentInformation.ConsentStatus.OBTAINED;
                    dialog.dismiss();
                    listener.onConsentFormDismissed(null);
                });
                layout.addView(button);
            }
            dialog.setContentView(layout);
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}

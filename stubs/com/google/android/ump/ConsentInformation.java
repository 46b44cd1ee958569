// Stand-in for Google User Messaging Platform (com.google.android.ump, not served): only the members the consent flow calls.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation {
    /**
     * ConsentStatus is a class of int constants here; UMP declares it as an annotation type
     * holding the same constants.
     */
    final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    int getConsentStatus();

    boolean isConsentFormAvailable();

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                  OnConsentInfoUpdateSuccessListener success,
                                  OnConsentInfoUpdateFailureListener failure);
}

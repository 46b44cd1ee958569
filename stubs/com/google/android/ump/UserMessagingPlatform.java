// Stand-in for Google User Messaging Platform (com.google.android.ump, not served): only the members the consent flow calls.
// The consent platform is not stood in yet: getConsentInformation throws UnsupportedOperationException.
package com.google.android.ump;

import android.content.Context;

public final class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        throw new UnsupportedOperationException("UMP stand-in: no consent information yet");
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
                                       OnConsentFormLoadFailureListener failure) {
        throw new UnsupportedOperationException("UMP stand-in: no consent form yet");
    }
}

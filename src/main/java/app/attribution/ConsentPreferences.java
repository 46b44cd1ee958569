/*
 * Reads ad-consent flags from the default SharedPreferences. Values stored by setAdConsents take
 * priority. Without them, the getters fall back to the TCF purpose-consent string, which is
 * checked by isValidConsent and tested position by position through allConsentsGranted and
 * hasConsentAt. The DMA-disabled flag is stored and read separately.
 */
package app.attribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConsentPreferences {

    private final SharedPreferences preferences;

    public ConsentPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * True only if every listed 1-based position holds '1'. An empty array yields true.
     */
    private boolean allConsentsGranted(int[] consents, String consentStr) {
        for (int consent : consents) {
            if (!this.hasConsentAt(consentStr, consent)) return false;
        }
        return true;
    }

    /**
     * Accepts 1 to 12 characters, each '0' or '1'. For example "1101" passes, while "" and "1102"
     * fail. The pattern is compiled again on every call.
     */
    public static boolean isValidConsent(String consents) {
        Pattern p = Pattern.compile("^[01]{1,12}$");
        Matcher m = p.matcher(consents);
        return m.matches();
    }

    /**
     * Returns one of three states. It gives the stored override if one exists, otherwise whether
     * positions 3 and 4 are both '1', otherwise null when no valid string exists. For example
     * "1101" gives false because position 3 is '0'.
     */
    public Boolean getAdPersonalization() {
        // The contains check is needed because getBoolean's default of true would make a missing
        // key look like consent.
        if (preferences.contains("TENJIN_GOOGLE_AD_PERSONALIZATION")) {
            return preferences.getBoolean("TENJIN_GOOGLE_AD_PERSONALIZATION", true);
        }

        String consents = preferences.getString("IABTCF_PurposeConsents", "");
        if (!consents.isEmpty() && isValidConsent(consents)) {
            int[] purposeIds = {3, 4};
            return allConsentsGranted(purposeIds, consents);
        }

        return null;
    }

    public Boolean getAdUserData() {
        if (preferences.contains("TENJIN_GOOGLE_AD_USER_DATA")) {
            return preferences.getBoolean("TENJIN_GOOGLE_AD_USER_DATA", true);
        }

        String consents = preferences.getString("IABTCF_PurposeConsents", "");
        if (!consents.isEmpty() && isValidConsent(consents)) {
            // Positions 1 and 7, so a string shorter than 7 characters yields false.
            int[] purposeIds = {1, 7};
            return allConsentsGranted(purposeIds, consents);
        }

        return null;
    }

    public String getPurposeConsents() {
        String consents = preferences.getString("IABTCF_PurposeConsents", "");
        if (consents.isEmpty() || !isValidConsent(consents)) {
            return null;
        }
        return consents;
    }

    /**
     * A missing or invalid string counts as granted. Otherwise only position 1 decides.
     */
    public boolean isConsentGranted() {
        String consents = preferences.getString("IABTCF_PurposeConsents", "");
        if (consents.isEmpty() || !isValidConsent(consents)) {
            return true;
        }
        int[] purposeIds = {1};
        return allConsentsGranted(purposeIds, consents);
    }

    public void setAdConsents(boolean personalization, boolean userData) {
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putBoolean("TENJIN_GOOGLE_AD_PERSONALIZATION", personalization);
        prefEditor.putBoolean("TENJIN_GOOGLE_AD_USER_DATA", userData);
        prefEditor.apply();
    }

    public void setDmaDisabled(boolean dmaDisabled) {
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putBoolean("TENJIN_GOOGLE_DMA_DISABLED", dmaDisabled);
        prefEditor.apply();
    }

    /**
     * Positions are 1-based, and the length check makes positions past the end count as not
     * granted. For example "11" at position 4 gives false.
     */
    private boolean hasConsentAt(String consents, int index) {
        return consents.length() >= index && consents.charAt(index - 1) == '1';
    }

    public boolean isDmaDisabled() {
        return preferences.getBoolean("TENJIN_GOOGLE_DMA_DISABLED", false);
    }

}

/*
 * Checks how ConsentPreferences reads the IAB TCF purpose-consent string from the default shared
 * preferences, and how values the app sets take over from it. Each digit stands for one purpose,
 * counted from 1.
 */
package app.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentPreferencesTest {
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final ConsentPreferences consent = new ConsentPreferences(RuntimeEnvironment.getApplication());

    private void tcf(String purposeConsents) {
        preferences.edit().putString("IABTCF_PurposeConsents", purposeConsents).commit();
    }

    @Test
    public void theTcfPurposesDecideUntilTheAppSetsItsOwnConsents() {
        // In 1011001 purposes 1, 3, 4 and 7 are 1, so all three values come out true.
        tcf("1011001");
        assertEquals("1011001", consent.getPurposeConsents());
        assertTrue("purposes 3 and 4", consent.getAdPersonalization());
        assertTrue("purposes 1 and 7", consent.getAdUserData());
        assertTrue("purpose 1", consent.isConsentGranted());

        // In 0111 purpose 1 is 0 and the string stops at purpose 4, so only personalization stays
        // true.
        tcf("0111");
        assertTrue(consent.getAdPersonalization());
        assertFalse("purpose 7 is past the end", consent.getAdUserData());
        assertFalse(consent.isConsentGranted());

        // Values the app sets override the TCF string, so personalization turns false although
        // purposes 3 and 4 are granted.
        consent.setAdConsents(false, true);
        consent.setDmaDisabled(true);
        assertFalse(consent.getAdPersonalization());
        assertTrue(consent.getAdUserData());
        assertTrue(consent.isDmaDisabled());
    }

    @Test
    public void aMissingOrInvalidTcfStringGivesNoValuesAndCountsAsGranted() {
        assertFalse(consent.isDmaDisabled());
        // Null leaves the key unset; the other strings are empty, hold a non-binary digit, or run
        // to 13 digits, while the 12-digit string below is accepted.
        for (String invalid : new String[]{null, "", "10a1", "1111111111111"}) {
            if (invalid != null) {
                tcf(invalid);
            }
            assertNull(consent.getPurposeConsents());
            assertNull(consent.getAdPersonalization());
            assertNull(consent.getAdUserData());
            assertTrue(consent.isConsentGranted());
        }
        assertTrue(ConsentPreferences.isValidConsent("111111111111"));
    }
}

/*
 * Checks the settings from Ads.getSettings against a built manager. Setters clamp or ignore some
 * values, the GDPR choice is persisted, and vendor and additional consent are read from the IAB
 * TCF strings in the default shared preferences. Intervals sent by the server override the local
 * setters. Each test builds a manager through ConfigServerRule and calls rule.next() to wait for
 * its initialization before touching the settings.
 */
package com.velvovik.internal.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import ads.SettingsReader;
import ads.android.Ads;
import com.velvovik.internal.ConfigServerRule;
import com.velvovik.internal.services.PrefsEditor;

@RunWith(RobolectricTestRunner.class)
public class AdsSettingsImplTest {
    @Rule
    public ConfigServerRule rule = new ConfigServerRule();

    /**
     * Read at construction, before the rule builds any manager, and used after each build.
     */
    private final SettingsReader settings = Ads.getSettings();

    @Test
    public void settingsAreReadBackAndPrivacyIsSaved() throws Exception {
        rule.build(rule.builder("demo-settings").withDemoMode(true));
        rule.next();
        settings.setMuted(true);
        settings.setBannerRefreshInterval(45);
        // The negative interval reads back as 0. The GDPR value 7 is ignored, so the earlier 1
        // stands, and privacy_gdpr holds 1 as well.
        settings.setInterstitialInterval(-3);
        settings.setGdprConsent(1);
        settings.setGdprConsent(7);
        settings.setCcpaConsent(2);
        settings.setTaggedAudience(1);
        settings.setLoadingMode(5);
        assertTrue(settings.isMuted());
        assertEquals(45, settings.getBannerRefreshInterval());
        assertEquals(0, settings.getInterstitialInterval());
        assertEquals(1, settings.getGdprConsent());
        assertEquals(2, settings.getCcpaConsent());
        assertEquals(1, settings.getTaggedAudience());
        assertEquals(5, settings.getLoadingMode());
        assertEquals(1, PrefsEditor.open(RuntimeEnvironment.getApplication()).getInt("privacy_gdpr", 0));
    }

    @Test
    public void vendorConsentIsReadFromTheTcfString() throws Exception {
        rule.build(rule.builder("demo-vendors").withDemoMode(true));
        rule.next();
        // With no TCF string stored, the vendor reads 0. In "10", vendor 1 is '1' (status 1) and
        // vendor 2 is '0' (status 2); vendor 3 lies past the end and also gives 2.
        assertEquals(0, settings.getVendorConsentStatus(1));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IABTCF_VendorConsents", "10").commit();
        assertEquals(1, settings.getVendorConsentStatus(1));
        assertEquals(2, settings.getVendorConsentStatus(2));
        assertEquals(2, settings.getVendorConsentStatus(3));
    }

    @Test
    public void additionalConsentIsReadFromTheGoogleString() throws Exception {
        rule.build(rule.builder("demo-additional").withDemoMode(true));
        rule.next();
        // In this version-2 additional consent string, 35 is in the consented list (status 1), 9
        // follows dv. in the disclosed list (status 2), and 5 is in neither (status 0).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IABTCF_AddtlConsent", "2~1.35~dv.9").commit();
        assertEquals(1, settings.getAdditionalConsentStatus(35));
        assertEquals(2, settings.getAdditionalConsentStatus(9));
        assertEquals(0, settings.getAdditionalConsentStatus(5));
        // A string without the "2~" prefix yields 0, even for the listed 35.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IABTCF_AddtlConsent", "1.35").commit();
        assertEquals(0, settings.getAdditionalConsentStatus(35));
    }

    @Test
    public void theServersIntervalsLockTheLocalOnes() throws Exception {
        // The server pins interstitialInterval to 20 and trialAdFreeInterval to 60. The local
        // setter below cannot change them, and the test device id set locally is not kept.
        rule.server.setConfig("com.example.intervals", new JSONObject()
                .put("interstitialInterval", 20).put("trialAdFreeInterval", 60));
        rule.build(rule.builder("com.example.intervals"));
        rule.next();
        settings.setInterstitialInterval(5);
        assertEquals(20, settings.getInterstitialInterval());
        assertEquals(60, settings.getTrialAdFreeInterval());
        settings.setTestDeviceIds(Collections.singleton("device"));
        assertFalse(settings.getTestDeviceIds().contains("device"));
    }
}

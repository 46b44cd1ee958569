package com.velvovik.internal;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ads.ConsentFlow;
import ads.InitListener;
import ads.InitializationResult;
import ads.MediationManager;
import ads.android.Ads;
import com.velvovik.internal.consent.ConsentPrefs;
import com.velvovik.internal.impl.AdsSettingsImpl;
import com.velvovik.internal.impl.TenjinReporter;
import com.velvovik.internal.services.AdsServices;
import com.velvovik.mediation.ContextService;
import stubs.servers.MediationConfigServer;

/**
 * Each test gets the config-server stand-in with the SDK pointed at it, and builds managers whose
 * initialization results it takes one by one.
 */
public class ConfigServerRule extends ExternalResource implements InitListener {
    public MediationConfigServer server;
    private final BlockingQueue<InitializationResult> results = new LinkedBlockingQueue<>();

    @Override
    protected void before() throws Throwable {
        server = MediationConfigServer.start();
        // Set for each test and cleared in after(), so a later test never gets the address of a
        // stopped server.
        System.setProperty(ConfigRequest.SERVER_PROPERTY, server.baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty(ConfigRequest.SERVER_PROPERTY);
        server.stop();
        resetSettings();
    }

    /** Gives the global settings their first values again, as a new process has them. */
    public static void resetSettings() {
        // Each instance field of a new AdsSettingsImpl is copied onto the live settings object, so
        // holders of that object see the reset. Static fields are skipped. getSettings must return
        // an AdsSettingsImpl, or set throws.
        Object settings = Ads.getSettings();
        Object fresh = new AdsSettingsImpl();
        try {
            for (Field field : AdsSettingsImpl.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(settings, field.get(fresh));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Consent prefs, privacy, analytics and the TenjinReporter also hold global state that
        // tests change, so each one is put back here.
        ConsentPrefs.preferencesRef = null;
        AdsServices.privacy.setGdpr(0);
        AdsServices.privacy.setCcpa(0);
        AdsServices.privacy.setAudience(0);
        AdsServices.privacy.setPolicy(null);
        AdsServices.analytics.flags = 4;
        AdsServices.analytics.sampleRate = 1f;
        TenjinReporter tenjin = AdsServices.analytics.getTenjin$ad_sdks();
        tenjin.setApiKey(null);
        tenjin.setTenjinInstance(null);
    }

    /** A builder without the consent flow, which would wait for an activity. */
    public Ads.ManagerBuilder builder(String id) {
        return Ads.buildManager().withCasId(id).withInitListener(this).withFlow(new ConsentFlow(false));
    }

    public MediationManager build(Ads.ManagerBuilder builder) {
        return builder.build(new ContextService(RuntimeEnvironment.getApplication()));
    }

    public InitializationResult next() throws InterruptedException {
        // Gives null after 10 s without a result, so a caller that reads .error then fails.
        return results.poll(10, TimeUnit.SECONDS);
    }

    /** Stores [config] as the cached config of [id], as an earlier start would have. */
    public void cache(String id, JSONObject config) {
        // Written straight through ConfigStorage, so the build finds the config already stored.
        ConfigStorage.saveConfig(RuntimeEnvironment.getApplication(), id, new AdsConfig(config));
    }

    @Override
    public void onInitFinished(InitializationResult result) {
        results.add(result);
    }
}

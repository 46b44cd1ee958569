/*
 * Checks how the manager builder gets its configuration through ConfigServerRule. Demo mode reads
 * it from the testMediationData custom parameter without any server request, and remote mode
 * fetches it with the id sent as bundle. A second build with the same id returns the first manager
 * without a new request. An empty id yields the Invalid manager when built through the rule, and a
 * RuntimeException when built directly.
 */
package com.velvovik.internal.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.InitializationResult;
import ads.MediationManager;
import ads.android.Ads;
import com.velvovik.internal.ConfigServerRule;

@RunWith(RobolectricTestRunner.class)
public class MediationManagerBuilderTest {
    @Rule
    public ConfigServerRule rule = new ConfigServerRule();

    @Test
    public void demoModeTakesTheConfigFromTheTestMetadata() throws Exception {
        // Country DE comes from the custom parameter, test mode is on, and the server sees no
        // requests.
        MediationManager manager = rule.build(rule.builder("demo1").withDemoMode(true)
                .withCustomParam("testMediationData", new JSONObject().put("countryIso2", "DE").toString()));
        InitializationResult result = rule.next();
        assertNull(result.error);
        assertSame(manager, result.manager);
        assertEquals("DE", result.countryCode);
        assertTrue(manager.isTestMode());
        assertEquals(0, rule.server.requests().size());
    }

    @Test
    public void remoteModeAppliesTheServersConfig() throws Exception {
        rule.server.setConfig("com.example.remote", new JSONObject().put("countryIso2", "US"));
        rule.build(rule.builder("com.example.remote"));
        InitializationResult result = rule.next();
        assertNull(result.error);
        assertEquals("US", result.countryCode);
        // The first request carries the id in its bundle field.
        assertEquals("com.example.remote", rule.server.requests().get(0).getString("bundle"));
    }

    @Test
    public void aSecondBuildWithTheSameIdGivesTheSameManager() throws Exception {
        rule.server.setConfig("com.example.twice", new JSONObject().put("countryIso2", "FR"));
        MediationManager first = rule.build(rule.builder("com.example.twice"));
        rule.next();
        // The same manager comes back and reports the same FR result, while the server still
        // counts one request.
        MediationManager second = rule.build(rule.builder("com.example.twice"));
        assertSame(first, second);
        assertEquals("FR", rule.next().countryCode);
        assertEquals(1, rule.server.requests().size());
    }

    @Test
    public void anEmptyIdGivesTheInvalidManager() throws Exception {
        // The result's error is Not registered ID, and the manager's app id is Invalid.
        MediationManager manager = rule.build(rule.builder(""));
        assertEquals("Not registered ID", rule.next().error);
        assertEquals("Invalid", manager.getAppId());
        try {
            // Built straight from Ads.buildManager rather than through the rule, the empty id
            // throws a RuntimeException.
            rule.build(Ads.buildManager().withCasId(""));
            fail("an empty id without a listener builds nothing");
        } catch (RuntimeException expected) {
        }
    }
}

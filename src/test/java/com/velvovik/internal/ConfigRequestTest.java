/*
 * Checks where manager initialization gets its config when the SDK is pointed at the config server
 * rule. A cached config marked as remote-applied is used without any request. A stopped server
 * ends in "Connection failed". A refused request still applies the locally cached config and
 * reports "Verification failed".
 */
package com.velvovik.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.InitializationResult;

@RunWith(RobolectricTestRunner.class)
public class ConfigRequestTest {
    @Rule
    public ConfigServerRule rule = new ConfigServerRule();

    @Test
    public void aCachedRemoteConfigIsAppliedWithoutARequest() throws Exception {
        // The cached config carries remoteApplied true; with it, initialization takes the cached
        // country and sends no request to the server.
        rule.cache("com.example.cached", new JSONObject().put("countryIso2", "JP").put("remoteApplied", true));
        rule.build(rule.builder("com.example.cached"));
        InitializationResult result = rule.next();
        assertNull(result.error);
        assertEquals("JP", result.countryCode);
        assertEquals(0, rule.server.requests().size());
    }

    @Test
    public void aServerThatIsDownEndsInConnectionFailed() throws Exception {
        // The server is stopped before the build, so the config request cannot connect.
        rule.server.stop();
        rule.build(rule.builder("com.example.down"));
        assertEquals("Connection failed", rule.next().error);
    }

    @Test
    public void aRefusedRequestAppliesTheLocalConfig() throws Exception {
        // This cached config has no remoteApplied flag, so a request is sent, and after it is
        // refused the cached country is still applied.
        rule.cache("com.example.refused", new JSONObject().put("countryIso2", "IT"));
        rule.build(rule.builder("com.example.refused"));
        InitializationResult result = rule.next();
        assertEquals("Verification failed", result.error);
        assertEquals("IT", result.countryCode);
        // Exactly one request reaches the server, so the refusal is not retried.
        assertEquals(1, rule.server.requests().size());
    }
}

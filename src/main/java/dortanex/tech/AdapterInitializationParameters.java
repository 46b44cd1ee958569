/*
 * Inputs to an adapter's initialize call: server settings, metadata, consent, debug flag.
 */
package dortanex.tech;

import java.util.HashMap;

public interface AdapterInitializationParameters {
    HashMap<String, Object> getServerParameters();

    HashMap<String, String> getMetaData();

    boolean hasUserConsent();

    boolean isDebugMode();
}

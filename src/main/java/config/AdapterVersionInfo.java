package config;

/**
 * The server's versions for one adapter class.
 */
public class AdapterVersionInfo {
    /**
     * Both fields are filled only by ServerConfig.getVersionInfo, from the adapter's own entry.
     */
    public String latestVersion;
    public String minVersion;
}

package ads.core;

/**
 * The request's SDK fields: the platform and the SDK version.
 */
public class ApiKeys {
    /**
     * Both fields stay null until set.
     */
    private String platform;
    private String sdkVersion;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}

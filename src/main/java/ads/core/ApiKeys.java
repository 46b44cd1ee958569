package ads.core;

/**
 * The request's SDK fields: secret is the platform, key the SDK version.
 */
public class ApiKeys {
    private String secret;
    private String key;

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}

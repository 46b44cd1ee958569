/*
 * A plain mutable holder for one ad request: each field has a getter and setter, and nothing is
 * checked or copied. apiKeys groups the platform and the SDK version; touchParams is kept as it
 * was given.
 */
package ads.core;

/**
 * The ad request, as BaseFullscreenAd.createAdRequest fills it.
 */
public class AdInfo {
    /**
     * No field has a default, so a getter called before its setter returns null.
     */
    private String publisherId;
    private String unitId;
    private String bundleId;
    private String advertisingId;
    private String userAgent;
    private String appName;
    private String macAddress;
    private String parentRequestId;
    private ApiKeys apiKeys;
    private TouchParams touchParams;

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getParentRequestId() {
        return parentRequestId;
    }

    public void setParentRequestId(String parentRequestId) {
        this.parentRequestId = parentRequestId;
    }

    /**
     * Returns the same ApiKeys object that was set, so a later change to that object also changes
     * this request.
     */
    public ApiKeys getApiKeys() {
        return apiKeys;
    }

    public void setApiKeys(ApiKeys apiKeys) {
        this.apiKeys = apiKeys;
    }

    public TouchParams getTouchParams() {
        return touchParams;
    }

    /**
     * The object is stored by reference and not copied, so a later change to it shows through
     * getTouchParams.
     */
    public void setTouchParams(TouchParams touchParams) {
        this.touchParams = touchParams;
    }
}

package ads.core;

/**
 * The ad request, as BaseFullscreenAd.createAdRequest fills it: title is the publisher id,
 * subtitle the unit id, iconUrl the package name, category the advertising id, imageUrl the user
 * agent, storeUrl the app's name, trackingToken the MAC address and extra the parent request id.
 */
public class AdInfo {
    private String title;
    private String subtitle;
    private String iconUrl;
    private String category;
    private String imageUrl;
    private String storeUrl;
    private String trackingToken;
    private String extra;
    private ApiKeys apiKeys;
    private TouchParams touchParams;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public String getTrackingToken() {
        return trackingToken;
    }

    public void setTrackingToken(String trackingToken) {
        this.trackingToken = trackingToken;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public ApiKeys getApiKeys() {
        return apiKeys;
    }

    public void setApiKeys(ApiKeys apiKeys) {
        this.apiKeys = apiKeys;
    }

    public TouchParams getTouchParams() {
        return touchParams;
    }

    public void setTouchParams(TouchParams touchParams) {
        this.touchParams = touchParams;
    }
}

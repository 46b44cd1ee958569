package app.identity;

/**
 * Keeps the advertising id and whether ad tracking is enabled, between runs.
 */
public interface AdvertisingInfoStore {

    /**
     * Boxed Boolean, so an unknown tracking state can be stored as null.
     */
    void saveAdvertisingInfo(String advertisingId, Boolean adTracking);

    Boolean isAdTrackingEnabled();

    String getAdvertisingId();
}

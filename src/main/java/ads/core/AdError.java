package ads.core;

/**
 * An error the ad server reported instead of an ad.
 */
public class AdError {
    private final String message;

    /**
     * The message may be null when the server's error object has none.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

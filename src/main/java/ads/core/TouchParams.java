/*
 * Holds the last location passed to update, which replaces all three values together. Until update
 * is first called, each getter returns zero.
 */
package ads.core;

/**
 * The device's location for the ad request.
 */
public class TouchParams {
    private double latitude;
    private double longitude;
    private float accuracy;

    public void update(double latitude, double longitude, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }
}

/*
 * Declares a coarse-location flag and capture of the last known location.
 */
package app.location;

public interface LocationProvider {

    boolean getLocationCoarse();

    void setLocationCoarse(boolean enabled);

    void captureLastLocation();
}

package dortanex.tech.core;

/**
 * Names the ad unit (placement) that a listener callback is about.
 */
public class AdPayload {
    /**
     * Set once at construction; listeners only read it.
     */
    private final String placementName;

    public AdPayload(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }
}

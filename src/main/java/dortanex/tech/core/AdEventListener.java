package dortanex.tech.core;

/**
 * Common supertype of the ad event listeners.
 *
 * @see BannerListener
 */
public interface AdEventListener {

}

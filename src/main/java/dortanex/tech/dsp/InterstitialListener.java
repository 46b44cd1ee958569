/*
 * A marker type that adds nothing to FullscreenAdListener.
 */
package dortanex.tech.dsp;

public interface InterstitialListener extends FullscreenAdListener {
}

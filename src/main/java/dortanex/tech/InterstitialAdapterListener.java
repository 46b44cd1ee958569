/*
 * Adds nothing to AdapterListener; it types interstitial load and show calls.
 */
package dortanex.tech;

public interface InterstitialAdapterListener extends AdapterListener {
}

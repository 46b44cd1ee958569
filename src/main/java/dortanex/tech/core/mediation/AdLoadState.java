/*
 * Names four load states for an ad: not loaded, loading, loaded and showing.
 */
package dortanex.tech.core.mediation;

public enum AdLoadState {
    NOT_LOADED, LOADING, LOADED, SHOWING
}

/*
 * Adds the BannerConfig to the per-ad parameters that banner calls receive.
 */
package dortanex.tech;

public interface BannerAdapterParameters extends AdapterParameters {
    BannerConfig getBannerConfig();
}

package dortanex.tech;

/**
 * Banner settings handed through the banner waterfall to the adapters.
 */
public class BannerConfig {
}

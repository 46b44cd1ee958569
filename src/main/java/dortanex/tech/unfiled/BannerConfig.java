package dortanex.tech.unfiled;

/**
 * Banner settings handed through the banner waterfall to the adapters.
 */
public class BannerConfig {
}

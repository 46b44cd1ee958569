package dortanex.tech.unfiled;

public interface BannerAdapterParameters extends AdapterParameters {
    BannerConfig getBannerConfig();
}

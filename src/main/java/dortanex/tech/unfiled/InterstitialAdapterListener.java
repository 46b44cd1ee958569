package dortanex.tech.unfiled;

public interface InterstitialAdapterListener extends UnfiledAdapterListener {
}

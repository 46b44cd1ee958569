package dortanex.tech.dsp.unfiled;

public interface InterstitialListener extends UnfiledFullscreenAdListener {
}

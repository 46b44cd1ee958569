// Stand-in for the Yandex Mobile Ads exception type (not served), which the mediation's native ad
// classes declare that they may throw.
package com.yandex.mobile.ads.nativeads;

public class NativeAdException extends Exception {
    public NativeAdException(String message) {
        super(message);
    }
}

// Stand-in for the Mintegral SDK (com.mbridge.msdk, not served): only the members the mediation adapters call.
// Interstitials load and show (MBBidNewInterstitialHandler); banner and native loads throw UnsupportedOperationException for now.
package com.mbridge.msdk.out;

public class RewardInfo {
}

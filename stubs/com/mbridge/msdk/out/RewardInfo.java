// Stand-in for the Mintegral SDK (com.mbridge.msdk, not served): only the members the mediation adapters call.
// Loading and showing ads is not stood in yet: those calls throw UnsupportedOperationException.
package com.mbridge.msdk.out;

public class RewardInfo {
}

// Stand-in for the Mintegral SDK's in-app bidding (com.mbridge.msdk, not served): the answer to a bid.
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onFailed(String message);

    void onSuccessed(BidResponsed response);
}

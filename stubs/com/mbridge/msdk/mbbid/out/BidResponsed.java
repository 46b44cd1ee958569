// Stand-in for the Mintegral SDK's in-app bidding (com.mbridge.msdk, not served): a bid, its price (USD eCPM)
// and the token that loads its ad.
package com.mbridge.msdk.mbbid.out;

public class BidResponsed {
    private final String price;
    private final String bidToken;

    public BidResponsed(String price, String bidToken) {
        this.price = price;
        this.bidToken = bidToken;
    }

    public String getPrice() {
        return price;
    }

    public String getBidToken() {
        return bidToken;
    }
}

// Stand-in for the Amazon Appstore IAP SDK type of the same name (only what AmazonPurchaseManager uses).
package com.amazon.device.iap.model;

public final class UserData {

    private final String _userId;
    private final String _marketplace;

    public UserData(String userId, String marketplace) {
        _userId = userId;
        _marketplace = marketplace;
    }

    public String getUserId() {
        return _userId;
    }

    public String getMarketplace() {
        return _marketplace;
    }
}

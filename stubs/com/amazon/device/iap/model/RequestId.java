// Stand-in for the Amazon Appstore IAP SDK type of the same name (only what AmazonPurchaseManager uses).
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {

    private final String _id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return _id;
    }
}

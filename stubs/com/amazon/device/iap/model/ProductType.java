// Stand-in for the Amazon Appstore IAP SDK type of the same name (only what AmazonPurchaseManager uses).
package com.amazon.device.iap.model;

public enum ProductType {
    /**
     * Only ENTITLED here; the SDK also has CONSUMABLE and SUBSCRIPTION.
     */
    ENTITLED
}

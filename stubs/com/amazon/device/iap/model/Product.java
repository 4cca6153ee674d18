// Stand-in for the Amazon Appstore IAP SDK type of the same name (only what AmazonPurchaseManager
// uses: it only prints a product). The stand-in never sends product data.
package com.amazon.device.iap.model;

public final class Product {
}

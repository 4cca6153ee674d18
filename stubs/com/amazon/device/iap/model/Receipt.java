// Stand-in for the Amazon Appstore IAP SDK type of the same name (only what AmazonPurchaseManager uses).
package com.amazon.device.iap.model;

public final class Receipt {

    private final String _sku;
    private final boolean _canceled;
    private final String _receiptId;

    public Receipt(String sku, boolean canceled) {
        _sku = sku;
        _canceled = canceled;
        _receiptId = "standin-" + new RequestId();
    }

    public ProductType getProductType() {
        // Fixed; in the SDK this follows the product: consumable, entitled or subscription.
        return ProductType.ENTITLED;
    }

    public boolean isCanceled() {
        return _canceled;
    }

    public String getReceiptId() {
        return _receiptId;
    }

    public String getSku() {
        return _sku;
    }

    public String toJSON() {
        return "{\"receiptId\":\"" + _receiptId + "\",\"sku\":\"" + _sku + "\",\"productType\":\"ENTITLED\",\"canceled\":"
                + _canceled + "}";
    }
}

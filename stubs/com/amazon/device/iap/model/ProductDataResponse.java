// Stand-in for the Amazon Appstore IAP SDK type of the same name (only what AmazonPurchaseManager
// uses). The stand-in never sends one: nothing here asks for product data.
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

public final class ProductDataResponse {

    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private RequestStatus _status;
    private Set<String> _unavailableSkus;
    private Map<String, Product> _productData;

    public RequestStatus getRequestStatus() {
        return _status;
    }

    public Set<String> getUnavailableSkus() {
        return _unavailableSkus;
    }

    public Map<String, Product> getProductData() {
        return _productData;
    }
}

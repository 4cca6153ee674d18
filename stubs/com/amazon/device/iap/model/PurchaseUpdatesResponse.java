// Stand-in for the Amazon Appstore IAP SDK type of the same name (only what AmazonPurchaseManager uses).
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {

    public enum RequestStatus { SUCCESSFUL, NOT_SUPPORTED, FAILED }

    private final RequestId _requestId;
    private final UserData _userData;
    private final List<Receipt> _receipts;

    public PurchaseUpdatesResponse(RequestId requestId, UserData userData, List<Receipt> receipts) {
        _requestId = requestId;
        _userData = userData;
        _receipts = receipts;
    }

    public RequestId getRequestId() {
        return _requestId;
    }

    public RequestStatus getRequestStatus() {
        // Fixed; the SDK can report failure.
        return RequestStatus.SUCCESSFUL;
    }

    public UserData getUserData() {
        return _userData;
    }

    public List<Receipt> getReceipts() {
        return _receipts;
    }

    public boolean hasMore() {
        // Fixed; the SDK pages receipts.
        return false;
    }
}

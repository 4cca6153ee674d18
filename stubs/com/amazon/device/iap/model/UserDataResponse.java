// Stand-in for the Amazon Appstore IAP SDK type of the same name (only what AmazonPurchaseManager
// uses). The stand-in never sends one: nothing here asks for user data.
package com.amazon.device.iap.model;

public final class UserDataResponse {

    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private RequestId _requestId;
    private RequestStatus _status;
    private UserData _userData;

    public RequestId getRequestId() {
        return _requestId;
    }

    public RequestStatus getRequestStatus() {
        return _status;
    }

    public UserData getUserData() {
        return _userData;
    }
}

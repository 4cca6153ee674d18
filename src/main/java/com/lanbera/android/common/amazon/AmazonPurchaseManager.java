/*
 * Connects the Amazon Appstore in-app purchasing service to the app's unlock state for one SKU.
 * Building an instance registers it as the activity's purchasing listener. After that, purchase()
 * and restore() send requests whose results come back later through the listener callbacks.
 * Results for entitled products enable or disable the stored SKU through AndroidUtils, tell the
 * caller's callback, and show dialogs through the InAppPurchaseManager. User-data and product-data
 * responses are only logged.
 */
package com.lanbera.android.common.amazon;

import android.app.Activity;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.lanbera.android.common.AndroidUtils;
import com.lanbera.android.common.InAppPurchaseManager;
import com.lanbera.android.dianshi.async_task.AsyncTaskNotifyPurchase;
import com.lanbera.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class AmazonPurchaseManager implements PurchasingListener {

	private Activity _activity;
	/**
	 * Every enable or disable call uses this SKU, whatever SKU a receipt names.
	 */
	private String _sku;
	private InAppPurchaseManager.InAppPurchaseManagerCallback _callback;
	private InAppPurchaseManager _iapManager;
	

	public AmazonPurchaseManager(Activity activity, InAppPurchaseManager iap, String sku, InAppPurchaseManager.InAppPurchaseManagerCallback callback) 
	{
		_activity = activity;
		_iapManager = iap;
		_sku = sku;
		_callback = callback;
		Log.debug("registering PurchasingListener");
		// Registration has to come before purchase() or restore(), so that the service delivers
		// their responses to this listener.
		PurchasingService.registerListener(_activity, this);
	}

	public void purchase()
	{
		RequestId requestId = PurchasingService.purchase(_sku);
		Log.debug("Sending purchase request with id: " + requestId);
	}
	
	public void restore()
	{
		// Passing false asks only for updates since the last such call, not the full history. If
		// the response holds no receipts, the loop below never runs and no dialog is shown.
		RequestId requestId = PurchasingService.getPurchaseUpdates(false);
		Log.debug("Sending restore request with id: " + requestId);	
	}
	
	@Override
	public void onUserDataResponse(UserDataResponse response) {
		Log.debug("onGetUserDataResponse, id: " + response.getRequestId() + ", status: " + response.getRequestStatus());
		UserDataResponse.RequestStatus status = response.getRequestStatus();
		switch (status) {
		case SUCCESSFUL:
			final UserData userData = response.getUserData();
			Log.debug("onUserDataResponse: get user id: "
					+ userData.getUserId() + ", marketplace: "
					+ userData.getMarketplace());
			break;
		case FAILED:
		case NOT_SUPPORTED:
			Log.debug("onUserDataResponse failed, status code is "
					+ status);
			break;
		}

	
	}
	
	@Override
	public void onProductDataResponse(ProductDataResponse response) {
		final ProductDataResponse.RequestStatus status = response.getRequestStatus();
		Log.debug("onProductDataResponse, status: " + status);
		
		switch (status) {
		case SUCCESSFUL:
			Log.debug("onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
			final Set<String> unavailableSkus = response.getUnavailableSkus();
			Log.debug("onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");

			final Map<String, Product> products = response.getProductData();
			for (final String key : products.keySet()) {
				final Product product = products.get(key);
				Log.debug("Prodcut is available: " + product.toString());
			}
			
			for(String sku : response.getUnavailableSkus())
			{
				Log.debug("Unavailable SKU: " + sku);
			}

			break;
		case FAILED:
		case NOT_SUPPORTED:
			Log.debug("onProductDataResponse: failed, should retry request");
			break;
		}
		
	}
	
	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
		final UserData userData = response.getUserData();
		// With no user data the SKU state is left unchanged and only the login failure dialog is
		// shown.
		if (userData == null) {
			Log.error("User is not logged in");
			_iapManager.showDialog_restoreFailed("Please login to Amazon AppStore.");
		} else {
			Log.debug("onPurchaseUpdatesResponse, id: " + response.getRequestId() + ", status: " + status
					+ ", userId: " + userData.getUserId());
			switch (status) {
			case SUCCESSFUL:
				final List<Receipt> receipts = response.getReceipts();
				Log.debug("Received: " + receipts.size() + " receipts");
				// Each entitled receipt sets the SKU state and shows a dialog of its own. With two
				// entitled receipts, one cancelled and then one active, the SKU ends enabled after
				// a failure dialog and a completed dialog. Receipts of other product types are
				// skipped.
				for (final Receipt receipt : receipts) {
					ProductType type = receipt.getProductType();
					if (type == ProductType.ENTITLED) {
						if (receipt.isCanceled()) {
							AndroidUtils.disableSKU(_activity, _sku);
							_callback.onPurchaseStatusChanged();
							_iapManager.showDialog_restoreFailed(null);
						} else {
							AndroidUtils.enableSKU(_activity, _sku);
							_callback.onPurchaseStatusChanged();
							_iapManager.showDialog_restoreCompleted();
						}
					}
				}
				// Only this first batch of receipts is handled; no further update request is sent.
				if (response.hasMore()) {
                    Log.debug("There are more result available. Ignored.");
				}
				break;
			case NOT_SUPPORTED:
			case FAILED:
				Log.debug("onProductDataResponse: failed, should retry request");
				// A failed restore also disables the SKU, so the local unlock is cleared, not just
				// left as it was.
				AndroidUtils.disableSKU(_activity, _sku);
				_callback.onPurchaseStatusChanged();
				_iapManager.showDialog_restoreFailed(null);
				break;
			}
		}
	}


	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		final String requestId = response.getRequestId().toString();
		final String userId = response.getUserData().getUserId();
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();
		Log.debug("onPurchaseResponse: requestId: " + requestId
				+ ", userId: " + userId + ", purchaseRequestStatus: "
				+ status);
		
		Receipt receipt = response.getReceipt();
		
		switch (status) {
		// Only entitled receipts change state; a successful purchase of any other product type is
		// just logged.
		case SUCCESSFUL:
			Log.debug("onPurchaseResponse: receipt json:" + receipt.toJSON());
			ProductType type = receipt.getProductType();
			if (type == ProductType.ENTITLED) {
				if (receipt.isCanceled()) {
					AndroidUtils.disableSKU(_activity, _sku);
					_callback.onPurchaseStatusChanged();
					_iapManager.showDialog_purchaseFailed(null);
				} else {
					AndroidUtils.enableSKU(_activity, _sku);
					_callback.onPurchaseStatusChanged();
					// The service is told the entitlement was granted before the notify task
					// starts with the activity and SKU.
					PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
					final AsyncTaskNotifyPurchase task = new AsyncTaskNotifyPurchase(_activity, _sku);
					task.execute();
				}
			}
			break;
		case FAILED:
			// A failed purchase changes no SKU state and shows no dialog.
			Log.debug("onPurchaseResponse: user canceled action?");
			break;
		case INVALID_SKU:
			Log.debug("onPurchaseResponse: invalid SKU found: "
					+ receipt.getSku());
			break;
		case ALREADY_PURCHASED:
			Log.debug("onPurchaseResponse: already purchased, you should verify the entitlement purchase on your side and make sure the purchase was granted to customer");
			// The item already being owned re-enables the SKU and reports fulfillment of the
			// returned receipt, but shows no dialog.
			AndroidUtils.enableSKU(_activity, _sku);
			_callback.onPurchaseStatusChanged();
			PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
			break;
		case NOT_SUPPORTED:
			Log.debug("onPurchaseResponse: failed so remove purchase request from local storage");
			// Unlike FAILED, this status shows the purchase-failed dialog but leaves the SKU state
			// alone.
			_iapManager.showDialog_purchaseFailed(null);
			break;
		}
	}
}

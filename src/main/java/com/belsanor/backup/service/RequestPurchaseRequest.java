/*
 * Starts the purchase of one item. It sends the item id, launches the purchase screen through the
 * UI bridge from the pending intent in the reply, and returns the reply's request id, under which
 * the base class registers the request. onResponse forwards a result to the UI bridge.
 */
package com.belsanor.backup.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.belsanor.backup.billing.UiBridge;
import com.belsanor.backup.provider.BillingResult;

public final class RequestPurchaseRequest extends BillingRequest {
	final BillingService service5;
	public final String developerPayload;
	public final String itemId;
	
	public RequestPurchaseRequest(BillingService service, String itemId) {
		super(service, -1);
		this.service5 = service;
		this.itemId = itemId;
		this.developerPayload = null;
	}

	@Override
	protected final long executeRequest() throws RemoteException {
		long req = -1L;

		Bundle addedRequest = makeRequestBundle("REQUEST_PURCHASE");
		addedRequest.putString("ITEM_ID", this.itemId);

		if (this.developerPayload != null) {
			addedRequest.putString("DEVELOPER_PAYLOAD",
					this.developerPayload);
		}

		Bundle Info = BillingService.billingService.sendBillingRequest(addedRequest);
		PendingIntent pendingIntent = (PendingIntent) Info
				.getParcelable("PURCHASE_INTENT");

		// Without a purchase intent nothing is launched and -1 is returned, so the request is not
		// registered.
		if (pendingIntent == null) {
			Log.e("com.belsanor.backup", BillingService.TAG + ": "
					+ "Error with requestPurchase");

			return req;
		}

		UiBridge.startIntent(pendingIntent, new Intent());
		req = Info.getLong("REQUEST_ID", -1L);
		return req;
	}

	@Override
	protected final void onResponse(BillingResult BillingResult) {
		BillingService locBillingService = service5;

		UiBridge.dispatchServiceResult(this, BillingResult);
	}
}

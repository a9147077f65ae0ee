/*
 * Base class for the billing service requests: each subclass builds a bundle with
 * makeRequestBundle, sends it in executeRequest and returns a request id. runOrQueue sends the
 * request at once when the remote service is connected. Otherwise it binds the service and queues
 * the request in the service's pending list. Ids of 0 or more are registered so later responses
 * can find the request, and a remote crash unbinds the service.
 */
package com.belsanor.backup.service;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.belsanor.backup.provider.BillingResult;

abstract class BillingRequest {
	private final int code;
	final BillingService service;
	protected long requestId;

	public BillingRequest(BillingService service, int code) {
		this.service = service;
		this.code = code;
	}

	protected abstract long executeRequest() throws RemoteException;

	public int getCode() {
		return this.code;
	}

	protected void onResponse(BillingResult BillingResult) {
	}

	protected void onRemoteCrash(RemoteException e) {
		Log.w("com.belsanor.backup", BillingService.TAG + ": "
				+ "remote billing service crashed");
		this.service.unbindMarketService();
	}

	// Runs now if connected, otherwise queues the request until the service is bound
	public boolean runOrQueue() {
		if (runIfConnected2()) {
			return true;
		}
		if (this.service.bindMarketService()) {
			BillingService.pendingRequests.add(this);
			return true;
		}
		return false;
	}

	public boolean runIfConnected2() {
		new StringBuilder(String.valueOf(BillingService.TAG)).append(": ")
				.append(getClass().getSimpleName()).append(".runIfConnected()")
				.toString();

		if (BillingService.billingService != null) {
			try {
				this.requestId = executeRequest();
				new StringBuilder(String.valueOf(BillingService.TAG)).append(": ")
						.append(getClass().getSimpleName())
						.append(": request id: ").append(requestId).toString();

				// Negative ids, such as the -1 that subclasses return when there is no id, are not
				// registered for response lookup.
				if (this.requestId >= 0L)
					BillingService.requestsById.put(
							this.requestId, this);
				return true;
			} catch (RemoteException e) {
				// After a crash the method returns false, so runOrQueue goes on to bind the
				// service and queue the request.
				onRemoteCrash(e);
			}
		}
		return false;
	}

	protected final Bundle makeRequestBundle(String method) {
		Bundle bundle = new Bundle();
		bundle.putString("BILLING_REQUEST", method);
		bundle.putInt("API_VERSION", 1);
		bundle.putString("PACKAGE_NAME", this.service.getPackageName());
		return bundle;
	}

	protected static void logResponse(String bundle, Bundle bundleResult) {
		int ordinal = bundleResult.getInt("RESPONSE_CODE");
		BillingResult Result = BillingResult.fromIndex(ordinal);

		new StringBuilder(String.valueOf(BillingService.TAG)).append(": ").append(bundle)
				.append(" received ").append(Result.toString()).toString();
	}
}

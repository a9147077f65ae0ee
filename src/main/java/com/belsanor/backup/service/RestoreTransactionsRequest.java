package com.belsanor.backup.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.belsanor.backup.billing.SignatureVerifier;
import com.belsanor.backup.billing.UiBridge;
import com.belsanor.backup.provider.BillingResult;

/**
 * Asks the Market to send all past orders again; they arrive as purchase-state notifications. The
 * request's own result goes to the UI listener.
 */
final class RestoreTransactionsRequest extends BillingRequest {
	long nonce;

	public RestoreTransactionsRequest(BillingService service) {
		super(service, -1);
	}

	@Override
	protected final long executeRequest() throws RemoteException {
		this.nonce = SignatureVerifier.generateNonce();
		Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
		request.putLong("NONCE", this.nonce);
		Bundle response = BillingService.billingService.sendBillingRequest(request);
		logResponse("restoreTransactions", response);
		return response.getLong("REQUEST_ID", -1L);
	}

	@Override
	protected final void onRemoteCrash(RemoteException e) {
		super.onRemoteCrash(e);
		SignatureVerifier.removeNonce(this.nonce);
	}

	@Override
	protected final void onResponse(BillingResult result) {
		UiBridge.dispatchResult(result);
	}
}

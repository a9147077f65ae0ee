/*
 * Requests purchase details for the given notification ids and tags the request with a newly
 * generated nonce. The nonce is kept in a field so that, after a remote crash, it can be removed
 * once the base handler has unbound the service.
 */
package com.belsanor.backup.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.belsanor.backup.billing.SignatureVerifier;

final class GetPurchaseInformationRequest extends BillingRequest {

	final BillingService service4;
	final String[] notifyIds;
	/**
	 * Stays zero until executeRequest runs, and each send replaces it with a new nonce.
	 */
	long nonce;

	public GetPurchaseInformationRequest(BillingService service, int start,
			String[] ids) {
		super(service, start);
		this.service4 = service;
		this.notifyIds = ids;
	}

	@Override
	protected final long executeRequest() throws RemoteException {
		this.nonce = SignatureVerifier.generateNonce();
		Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
		request.putLong("NONCE", this.nonce);
		request.putStringArray("NOTIFY_IDS", this.notifyIds);
		Bundle response = BillingService.billingService
				.sendBillingRequest(request);
		logResponse("getPurchaseInformation", response);

		return response.getLong("REQUEST_ID", -1L);
	}

	@Override
	protected final void onRemoteCrash(RemoteException e) {
		super.onRemoteCrash(e);
		SignatureVerifier.removeNonce(this.nonce);
	}
}

/*
 * Asks the billing service whether billing is supported and passes the answer straight to the UI
 * bridge. The answer comes in the reply bundle itself, so the method returns -1 and the request is
 * never registered for a later response.
 */
package com.belsanor.backup.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.belsanor.backup.billing.UiBridge;
import com.belsanor.backup.provider.BillingResult;

final class CheckBillingSupportedRequest extends BillingRequest {
	final BillingService service2;

	public CheckBillingSupportedRequest(BillingService service) {
		super(service, -1);
		this.service2 = service;
	}

	@Override
	protected final long executeRequest() throws RemoteException {
		Bundle requestBundle = makeRequestBundle("CHECK_BILLING_SUPPORTED");
		Bundle Info = BillingService.billingService
				.sendBillingRequest(requestBundle);

		int index = Info.getInt("RESPONSE_CODE");
		BillingResult Result = BillingResult
				.fromIndex(index);

		new StringBuilder(String.valueOf(BillingService.TAG)).append(
				": " + "CheckBillingSupported response code: " + Result)
				.toString();

		// Billing counts as supported only when the response code equals the ordinal of the OK
		// result.
		boolean supported = (index == BillingResult.RESULT_OK
				.ordinal());

		UiBridge.dispatchSupported(supported);

		return -1L;
	}
}

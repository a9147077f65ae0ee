/*
 * Sends the given notification ids back to the billing service for confirmation. It returns the
 * request id from the reply, or -1 when the reply has none, in which case the request is not
 * registered.
 */
package com.belsanor.backup.service;

import android.os.Bundle;
import android.os.RemoteException;

final class ConfirmNotificationsRequest extends BillingRequest {
	final BillingService service3;
	final String[] notifyIds;

	public ConfirmNotificationsRequest(BillingService service, int start,
			String[] ids) {
		super(service, start);
		this.service3 = service;
		this.notifyIds = ids;
	}

	@Override
	protected final long executeRequest() throws RemoteException {
		Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
		request.putStringArray("NOTIFY_IDS", this.notifyIds);
		Bundle response = BillingService.billingService.sendBillingRequest(request);
		logResponse("confirmNotifications", response);
		return response.getLong("REQUEST_ID", -1L);
	}

}

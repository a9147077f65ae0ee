/*
 * Forwards the three billing broadcasts to BillingService as explicit start intents, copying only
 * the extras each kind needs, and only logs any other action. Purchase-state and response-code
 * intents keep their own action name. A notify broadcast is turned into a purchase-information
 * request that carries its single notification id.
 */
package com.belsanor.backup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belsanor.backup.provider.BillingResult;
import com.belsanor.backup.service.BillingService;

/**
 * This class represents a broadcast receiver for BillingService.
 */
public class BillingReceiver extends BroadcastReceiver {
  private static final String TAG = BillingReceiver.class.getSimpleName();
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
      String signedData = intent.getStringExtra("inapp_signed_data");
      String signature = intent.getStringExtra("inapp_signature");
      Intent nintent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
      // setClass makes the intent explicit, so it reaches BillingService alone and is not
      // broadcast again.
      nintent.setClass(context, BillingService.class);
      nintent.putExtra("inapp_signed_data", signedData);
      nintent.putExtra("inapp_signature", signature);
      context.startService(nintent);
    } else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
      String notifyId = intent.getStringExtra("notification_id");
      // BillingService handles this action by wrapping the one notification id in an array and
      // running a purchase-information request for it.
      Intent nintent = new Intent("com.example.dungeons.GET_PURCHASE_INFORMATION");
      nintent.setClass(context, BillingService.class);
      nintent.putExtra("notification_id", notifyId);
      context.startService(nintent);
    } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
      // A missing request id becomes -1, and a missing response code becomes the ordinal of
      // RESULT_ERROR, so the service decodes it as an error.
      long requestId = intent.getLongExtra("request_id", -1L);
      int responseCodeIndex = intent.getIntExtra("response_code",
              BillingResult.RESULT_ERROR.ordinal());
      Intent nintent = new Intent("com.android.vending.billing.RESPONSE_CODE");
      nintent.setClass(context, BillingService.class);
      nintent.putExtra("request_id", requestId);
      nintent.putExtra("response_code", responseCodeIndex);
      context.startService(nintent);
    } else {
      Log.w("com.belsanor.backup",TAG+": unexpected action: " + action);
    }
  }
}

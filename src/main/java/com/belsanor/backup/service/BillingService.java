package com.belsanor.backup.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.belsanor.backup.billing.PurchaseData;
import com.belsanor.backup.billing.SignatureVerifier;
import com.belsanor.backup.billing.UiBridge;
import com.belsanor.backup.provider.BillingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * This class sends messages to Android Market to receive purchase information
 * and to perform purchases.
 */
public class BillingService extends Service implements ServiceConnection {
  static final String TAG = BillingService.class.getSimpleName();
  /** Requests waiting to be run once the Market billing service is connected. */
  static LinkedList pendingRequests = new LinkedList();
  /** Sent requests, keyed by request id. */
  static HashMap requestsById = new HashMap();
  
  // connection to the Market billing service
  static com.android.vending.a.a_2 billingService;
  
  /**
   * Attaches the given context as the base context of the service.
   * 
   * @param context
   *          the base context of the service
   */
  public final void attachContext(final Context context) {
    // Lets an instance that was not created by the system use Context methods such as bindService.
    attachBaseContext(context);
  }
  
  @Override
  public IBinder onBind(final Intent intent) {
    // Binding is not supported. Callers use start intents or the public request methods.
    return null;
  }
  
  @Override
  public void onStart(final Intent intent, final int startId) {
    final String action = intent.getAction();
    
    if ("com.example.dungeons.CONFIRM_NOTIFICATION".equals(action)) {
      final String[] notifyIds = intent
          .getStringArrayExtra("notification_id");
      confirmNotifications(startId, notifyIds);
    } else if ("com.example.dungeons.GET_PURCHASE_INFORMATION".equals(action)) {
      final String notifyId = intent.getStringExtra("notification_id");
      // Wraps the single id in an array so it uses the same request type as multi-id
      // confirmations.
      final String[] notifyIds = { notifyId };
      new GetPurchaseInformationRequest(this, startId, notifyIds).runOrQueue();
    } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
      final String signedData = intent
          .getStringExtra("inapp_signed_data");
      final String signature = intent.getStringExtra("inapp_signature");
      processPurchaseState(startId, signedData, signature);
    } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
      final long requestId = intent.getLongExtra("request_id", -1L);
      final int responseCodeIndex = intent.getIntExtra(
          "response_code", BillingResult.RESULT_ERROR.ordinal());
      // The request is removed whether or not it was found, so each response code is handled at
      // most once.
      final BillingResult response = BillingResult.fromIndex(responseCodeIndex);
      final BillingRequest request = (BillingRequest) requestsById.get(requestId);
      if (request != null) {
        request.onResponse(response);
      }
      requestsById.remove(requestId);
    }
  }
  
  /**
   * Connects to the MarketBillingService.
   * 
   * @return true if the bind succeeded; false otherwise
   */
  final boolean bindMarketService() {
    try {
      // BIND_AUTO_CREATE starts the Market service if needed. The connection then arrives in
      // onServiceConnected, which runs the queue. The Market's package makes the intent explicit,
      // as Android 5 and later require.
      final boolean bindResult = bindService(new Intent(
          "com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"), this,
          Context.BIND_AUTO_CREATE);
      if (bindResult) {
        return true;
      } else {
        Log.e("com.belsanor.backup",TAG+": Could not bind to service.");
      }
    } catch (final SecurityException e) {
      // A missing bind permission is treated the same as a failed bind.
      Log.e("com.belsanor.backup",TAG+": Security exception: " + e);
    }
    return false;
  }
  
  /**
   * Checks if in-app billing is supported.
   * 
   * @return true if supported; false otherwise
   */
  public final boolean checkBillingSupported() {
    return new CheckBillingSupportedRequest(this).runOrQueue();
  }
  
  /**
   * Requests that the given item be offered to the user for purchase.
   * 
   * @param productId
   *          the product ID of the item that the user can purchase
   * @return true if the request was sent to Android Market; false otherwise
   */
  public final boolean requestPurchase(final String productId) {
    return new RequestPurchaseRequest(this, productId).runOrQueue();
  }
  
  /**
   * Requests that all of the user's preivous transactions be restored.
   * 
   * @return true if the request was sent to Android Market; false otherwise
   */
  public final boolean restoreTransactions() {
    return new RestoreTransactionsRequest(this).runOrQueue();
  }
  
  /**
   * Confirms that we've received the notifications specified in the array.
   * 
   * @param startId
   *          the ID of the service request
   * @param notifyIds
   *          an array of notification IDs to confirm
   * @return true if the request was sent to Android Market; false otherwise
   */
  private boolean confirmNotifications(final int startId, final String[] notifyIds) {
    return new ConfirmNotificationsRequest(this, startId, notifyIds).runOrQueue();
  }
  
  /**
   * Verifies the signature of this purchase, passes each verified purchase on
   * and confirms the received notifications.
   * 
   * @param startId
   *          the ID of the service request as supplied in the service's
   *          start() or onStartCommand() method
   * @param signedData
   *          the actual JSONString that was signed
   * @param signature
   *          the signature of signedData, base64-encoded.
   */
  private void processPurchaseState(final int startId, final String signedData,
      final String signature) {
    final ArrayList purchases = SignatureVerifier.verifyPurchases(signedData,
        signature);
    // If verification fails, no purchase is passed on and no notification is confirmed.
    if (purchases == null) {
      return;
    }

    final ArrayList notifyList = new ArrayList();
    // Every verified purchase goes to UiBridge, but only purchases with a notification id are
    // confirmed.
    for (PurchaseData purchase : (ArrayList<PurchaseData>) purchases) {
      if (purchase.notificationId != null) {
        notifyList.add(purchase.notificationId);
      }
      UiBridge.startQuery(this, purchase.source, purchase.title,
          purchase.message, purchase.timestamp, purchase.extra);
    }
    if (!notifyList.isEmpty()) {
      confirmNotifications(startId, (String[]) notifyList.toArray(new String[notifyList.size()]));
    }
  }
  
  /**
   * Runs the queued requests. Binds the service again if a request cannot run
   * yet, otherwise stops the service once the queue is empty.
   */
  private void processPendingRequests() {
    // lastStartId holds the highest startId among requests run in this pass. For example, if codes
    // 3, 7 and 5 run, stopSelf(7) is called, and it stops the service only if no later start
    // arrived.
    for (int lastStartId = -1;;) {
      final BillingRequest request = (BillingRequest) pendingRequests.peek();
      if (request == null) {
        // A value of -1 means no request ran in this pass, so the service is left running.
        if (lastStartId >= 0) {
          stopSelf(lastStartId);
        }
        return;
      }
      // A request that cannot run stays at the head, which keeps queue order, and is retried after
      // the rebind.
      if (!request.runIfConnected2()) {
        break; // break out and bind the service again
      }
      pendingRequests.remove();
      
      if (lastStartId < request.getCode()) {
        lastStartId = request.getCode();
      }
    }
    // Reached only through the break, that is, when the head request could not run.
    bindMarketService();
  }
  
  /**
   * Called when the Market billing service has been connected.
   * 
   * @param name
   *          the component name of the service that has been connected
   * @param service
   *          the service object for the requested interface
   */
  @Override
  public void onServiceConnected(final ComponentName name,
      final IBinder service) {
    // Every new connection drains the queue.
    billingService = com.android.vending.a.b_2.a(service);
    processPendingRequests();
  }
  
  @Override
  public void onServiceDisconnected(final ComponentName name) {
    Log.w("com.belsanor.backup",TAG+": Billing service disconnected");
    // A null connection marks the Market service as unavailable until the next connect.
    billingService = null;
  }
  
  /**
   * Disconnects from the MarketBillingService.
   */
  public final void unbindMarketService() {
    try {
      // unbindService throws IllegalArgumentException when not bound, so repeated calls are
      // harmless.
      unbindService(this);
    } 
    catch (final IllegalArgumentException e) {
      // not bound
    }
  }
}

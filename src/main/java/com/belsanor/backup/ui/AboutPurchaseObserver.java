/*
 * Reacts to billing callbacks for the About screen through the activity's preferences, dialogs and
 * billing service. When billing is reported supported and the db_initialized preference is false,
 * it asks the service to restore transactions. A RESULT_OK reaching onError then sets that flag
 * and restarts the activity, so the restarted screen skips the restore. Unsupported billing or any
 * other restore result shows dialog 2, and a PURCHASED state finishes the activity.
 */
package com.belsanor.backup.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.belsanor.backup.billing.IntentSenderLauncher;
import com.belsanor.backup.provider.BillingResult;
import com.belsanor.backup.provider.PurchaseState;
import com.belsanor.backup.service.RequestPurchaseRequest;

final class AboutPurchaseObserver extends IntentSenderLauncher
{

    public AboutPurchaseObserver(AboutActivity aboutactivity, Activity activity1, Handler handler)
    {
        super(activity1, handler);
        activity4 = aboutactivity;
    }

    @Override
    public final void onError(BillingResult billingresult)
    {
        // onError also receives success: RESULT_OK counts as a completed restore, and any other
        // result counts as failure.
        if(billingresult == BillingResult.RESULT_OK)
        {
            (new StringBuilder()).append(AboutActivity.TAG).append(": completed RestoreTransactions request").toString();
            SharedPreferences.Editor editor = activity4.getPreferences(0).edit();
            editor.putBoolean("db_initialized", true);
            // commit writes synchronously, so the flag is stored before the restarted
            // AboutActivity reads the same per-activity preferences.
            editor.commit();
            // Starts a fresh AboutActivity and finishes this one, which reloads the screen.
            activity4.startActivity(new Intent(activity4, AboutActivity.class));
            activity4.finish();
        } else
        {
            (new StringBuilder()).append(AboutActivity.TAG).append(".RestoreTransactions error: ").append(billingresult).toString();
            activity4.showDialog(2);
        }
    }

    @Override
    public final void onPurchaseFinished(PurchaseState purchasestate, String s)
    {
        (new StringBuilder()).append(AboutActivity.TAG).append(".onPurchaseStateChange() itemId: ").append(s).append(" ").append(purchasestate).toString();
        // Only a PURCHASED state closes the screen; every other state is ignored.
        if(purchasestate == PurchaseState.PURCHASED)
            activity4.finish();
    }

    @Override
    public final void onServiceResult(RequestPurchaseRequest requestpurchaserequest, BillingResult billingresult)
    {
        (new StringBuilder()).append(AboutActivity.TAG).append(" ").append(requestpurchaserequest.itemId).append(": ").append(billingresult).toString();
        if(billingresult == BillingResult.RESULT_OK)
            (new StringBuilder()).append(AboutActivity.TAG).append(": purchase was successfully sent to server").toString();
        else
        if(billingresult == BillingResult.RESULT_USER_CANCELED)
            (new StringBuilder()).append(AboutActivity.TAG).append(": user canceled purchase").toString();
        else
            (new StringBuilder()).append(AboutActivity.TAG).append(": purchase failed").toString();
    }

    @Override
    public final void onStatusChanged(boolean flag)
    {
        (new StringBuilder()).append(AboutActivity.TAG).append(" supported: ").append(flag).toString();
        if(flag)
        {
            // The restore is requested only while db_initialized is false; after a successful
            // restore it is true, and later status changes skip it.
            if(!activity4.getPreferences(0).getBoolean("db_initialized", false))
                activity4.billingService.restoreTransactions();
        } else
        {
            activity4.showDialog(2);
        }
    }

    final AboutActivity activity4;
}

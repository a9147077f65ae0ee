// Replacement for the Market in-app billing service interface (IMarketBillingService, an AIDL interface the Market
// app serves; no registry serves it), under the obfuscated name the app calls.
package com.android.vending.a;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface a_2 extends IInterface {
    Bundle sendBillingRequest(Bundle request) throws RemoteException;
}

// Stand-in for the Market's in-app billing service (the phone's Market app; for tests and runs only, never part of
// the app): answers every request "billing unavailable" (RESPONSE_CODE 3), with no request id and no purchase
// intent, so nothing can be bought through it. Register it for the app's bind intent, e.g. under Robolectric:
// shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(MarketBillingStandIn.BIND)
//     .setPackage("com.android.vending"), MarketBillingStandIn.COMPONENT, new MarketBillingStandIn());
package com.android.vending.a;

import android.content.ComponentName;
import android.os.Bundle;

public final class MarketBillingStandIn extends b_2 {
    public static final String BIND = "com.android.vending.billing.MarketBillingService.BIND";
    public static final ComponentName COMPONENT =
            new ComponentName("com.android.vending", "com.android.vending.billing.MarketBillingService");

    public Bundle sendBillingRequest(Bundle request) {
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 3);
        return response;
    }
}

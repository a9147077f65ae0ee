// Replacement for the Market Licensing library's LicenseChecker (LVL r1; served by no registry), with only what
// ui.LicenseActivity calls, and no key. Its licence server is a stand-in that refuses every check
// (NOT_LICENSED): the callback always gets b() (dontAllow), posted on the main thread.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored here, whereas the library's checker uses it to bind the licence
     * service.
     */
    public LicenseChecker(Context context) {
    }

    public synchronized void checkAccess(final l callback) {
        handler.post(new Runnable() {
            public void run() {
                callback.b();
            }
        });
    }

    public synchronized void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Checks the licence screen under Robolectric. Opened, it shows the refusal with the retry and
 * market buttons and no progress. Retry switches to the checking state and hides retry, and once
 * the pending work is drained retry shows again while the screen stays open.
 */
package com.belsanor.backup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.belsanor.backup.R;
import com.belsanor.backup.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    @Test
    public void theLicenceServerRefusesAndRetryAsksAgain() throws Exception {
        LicenseActivity screen = (LicenseActivity) Screens.start(
                new Intent(RuntimeEnvironment.getApplication(), LicenseActivity.class));
        assertEquals(screen.getString(R.string.dont_allow), screen.statusText.getText().toString());
        assertEquals(View.VISIBLE, screen.retryButton.getVisibility());
        assertEquals(View.VISIBLE, screen.marketButton.getVisibility());
        assertEquals(View.GONE, screen.progressView.getVisibility());

        // The checking state is asserted before Screens.idle, while the renewed check is still
        // pending.
        screen.retryButton.performClick();
        assertEquals(screen.getString(R.string.checking_license), screen.statusText.getText().toString());
        assertEquals(View.GONE, screen.retryButton.getVisibility());
        Screens.idle();
        assertEquals(View.VISIBLE, screen.retryButton.getVisibility());
        assertFalse(screen.isFinishing());
    }
}

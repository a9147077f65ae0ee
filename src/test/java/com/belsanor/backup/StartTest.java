/*
 * Robolectric tests of the EULA step at launch. Accepting leads to MainActivity and is remembered
 * on the next start, while declining finishes the launcher without starting anything. Each test
 * starts LaunchActivity directly and steers its dialogs through Screens.
 */
package com.belsanor.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.belsanor.backup.ui.LaunchActivity;
import com.belsanor.backup.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Activity launch() throws Exception {
        // Uses an explicit intent, so these tests do not depend on the manifest's launcher entry.
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
    }

    @Test
    public void acceptingTheEulaLeadsToTheDashboardAndIsRemembered() throws Exception {
        Activity launcher = launch();
        ((AlertDialog) Screens.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the accept click posted before the next dialog check.
        Screens.idle();
        // a first start may show the promo next: close it
        if (Screens.dialog() != null) {
            ((AlertDialog) Screens.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            Screens.idle();
        }
        // next takes the launcher's started intent off the queue and starts it, and the class
        // check proves it was MainActivity.
        Activity main = Screens.next(launcher);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(launcher.isFinishing());
        // the next start goes on to the dashboard without the EULA
        Activity again = launch();
        assertNull(Screens.dialog());
        assertEquals(MainActivity.class, Screens.next(again).getClass());
    }

    @Test
    public void decliningTheEulaCloses() throws Exception {
        Activity launcher = launch();
        ((AlertDialog) Screens.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs whatever the decline click posted before the assertions.
        Screens.idle();
        assertTrue(launcher.isFinishing());
        // Null means the launcher started no activity with a component, so no further screen
        // opened.
        assertNull(Screens.next(launcher));
    }
}

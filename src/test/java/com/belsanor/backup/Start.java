/*
 * A JUnit test that works as a guided tour: it asserts nothing and fails only if a step throws. It
 * starts the app's launcher activity, clicks through its opening dialogs and opens the screen they
 * lead to. It then presses each visible dashboard button and, on list screens, each row. Every
 * screen it reaches gets a numbered PNG and a printout of its texts.
 */
package com.belsanor.backup;

import android.app.Activity;
import android.app.ListActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: runs the app from its launcher as a new user would, writes a PNG of each
 * screen it reaches to target/screens/ and prints each screen's texts. Run it with
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Numbers the screenshots in the order taken, so the first file is 01- followed by the
     * launcher's class name and the next is 02-dialog.
     */
    private int count;

    @Test
    public void run() throws Exception {
        // the phone's part: an SD card is in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Asks the package manager for the intent a home screen would use, so the test follows
        // whichever activity the manifest marks as launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Screens.start(launcher);
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        Dialog dialog;
        // The launcher's dialogs: accept the EULA, read what is new, close the promo.
        while ((dialog = Screens.dialog()) != null) {
            show("dialog", dialog.getWindow().getDecorView());
            // Prefers the negative button, which closes a dialog without acting. It takes the
            // positive one when the negative is missing, hidden, or is the EULA's decline, which
            // would close the app.
            Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
            if (button == null || button.getVisibility() != View.VISIBLE
                    || getString(R.string.eula_decline).equals(button.getText().toString()))
                button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            System.out.println("-> " + button.getText());
            button.performClick();
            Screens.idle();
        }
        // The dialogs lead the launcher to start the dashboard. If it started nothing, main is
        // null and the next line throws.
        Activity main = Screens.next(activity);
        View root = main.getWindow().getDecorView();
        show(main.getClass().getSimpleName(), root);
        // Each of the dashboard's buttons, one screen deep.
        for (Button button : buttons(root)) {
            // A button with no listener or not on screen would do nothing when clicked, so it is
            // skipped.
            if (!button.hasOnClickListeners() || !button.isShown())
                continue;
            System.out.println("-> " + button.getText());
            button.performClick();
            // Screens opened here are only pictured, never finished, and main stays the activity
            // whose buttons are pressed.
            Activity next = Screens.next(main);
            if (next != null) {
                show(next.getClass().getSimpleName(), next.getWindow().getDecorView());
                // the location lists; About's rows talk to the Market, which this host has not
                if (next instanceof ListActivity && !(next instanceof PreferenceActivity))
                    rows((ListActivity) next);
            }
        }
    }

    /** Each row of a list, one screen (or dialog) deep. */
    private void rows(ListActivity list) throws Exception {
        ListView view = list.getListView();
        // getChildAt indexes the rows currently laid out; these match adapter positions only while
        // the list starts at its first row and every row is on screen.
        for (int i = 0; i < view.getCount(); i++) {
            System.out.println("-> row " + Screens.texts(view.getChildAt(i)));
            // performItemClick calls the list's item click listener, the same path a tap takes.
            view.performItemClick(view.getChildAt(i), i, view.getItemIdAtPosition(i));
            Screens.idle();
            // A row may open a dialog, a new screen or both. A dialog is pictured and then
            // dismissed so it does not stay on top while the next row is tried.
            Dialog dialog = Screens.dialog();
            if (dialog != null) {
                show("dialog", dialog.getWindow().getDecorView());
                dialog.dismiss();
            }
            // Takes the started intent off the queue, so a later row does not find this row's
            // screen again.
            Activity next = Screens.next(list);
            if (next != null)
                show(next.getClass().getSimpleName(), next.getWindow().getDecorView());
        }
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Depth-first, so buttons come in layout order; the children of a Button are not searched.
     */
    private static List<Button> buttons(View view) {
        List<Button> list = new ArrayList<Button>();
        if (view instanceof Button)
            list.add((Button) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                list.addAll(buttons(((ViewGroup) view).getChildAt(i)));
        return list;
    }

    private void show(String name, View view) throws Exception {
        // %02d pads the count to two digits, so the seventh picture is 07-dialog and names sort in
        // visit order up to 99.
        String file = String.format("%02d-%s", ++count, name);
        System.out.println("== " + Screens.shoot(file, view) + ": " + Screens.texts(view));
    }
}

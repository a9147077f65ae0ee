/*
 * Static helpers that let Robolectric tests walk through the app's screens. start builds an
 * activity from an intent and runs it to visible, next follows the intent an activity launched,
 * and dialog, popup and texts read what is on screen. Each step ends with idle so that posted work
 * has run before the test looks. start calls inline first, so AsyncTasks do their background work
 * inside execute. ManagedDialogs is a shadow that a test class registers for itself, and shoot
 * saves a picture of a view.
 */
package com.belsanor.backup;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Test helper: drives screens as a user would, and records what they show. */
public final class Screens {

    private Screens() {
    }

    /** Starts the activity an intent names, through its whole life cycle up to visible. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // This must come before setup so that tasks started in onCreate or onResume already use
        // the inline executor.
        inline();
        // The component must name an Activity subclass on the test classpath. An intent without a
        // component throws NullPointerException here, which next avoids by checking first.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible, so the window's decor view
        // exists for screenshots.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one started last, or returns null when there is none. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity takes the intent off the shadow's queue, so calling next twice
        // does not start the same screen again. Implicit intents with no component give null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : start(intent);
    }

    /** Hands the result a finished activity set back to the activity that started it for a result. */
    public static void result(Activity caller, Activity callee) {
        // Assumes the caller started something for a result; with nothing started,
        // getNextStartedActivityForResult gives null and this line throws.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        // Delivers the callee's result code and data to the caller's onActivityResult, the way the
        // platform does once the callee finishes.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    /** The action buttons of the quick-action popup shown last. */
    public static ViewGroup popup() {
        // Reads Robolectric's record of the last PopupWindow shown in the application; the cast
        // assumes its content view is a ViewGroup.
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Managed dialogs (showDialog/dismissDialog/removeDialog) as Android runs them: created, then prepared before
     * each showing. Robolectric's own shadow prepares a new dialog before creating it, and never again.
     * Use as {@code @Config(shadows = Screens.ManagedDialogs.class)}.
     */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        /**
         * The real Activity this shadow is attached to. Reflector calls made on it reach platform
         * code, not this shadow.
         */
        @RealObject
        private Activity real;

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // The @Direct reflector call runs Activity's own showDialog and skips every shadow, so
            // onCreateDialog and onPrepareDialog run in the platform's order.
            return reflector(Platform.class, real).showDialog(id, args);
        }

        @Implementation
        protected void dismissDialog(int id) {
            // Dismiss and remove also reach the platform methods, so all three work on the same
            // managed-dialog state the platform keeps.
            reflector(Platform.class, real).dismissDialog(id);
        }

        @Implementation
        protected void removeDialog(int id) {
            reflector(Platform.class, real).removeDialog(id);
        }

        @ForType(Activity.class)
        interface Platform {
            @Direct
            boolean showDialog(int id, Bundle args);

            @Direct
            void dismissDialog(int id);

            @Direct
            void removeDialog(int id);
        }
    }

    /** Runs background tasks on the calling thread, so that each step finishes before the next. */
    public static void inline() {
        // The override is static, so it stays in force for later tests in the same JVM. Background
        // work then runs inside execute, while onPostExecute is still posted to the main looper,
        // which is why the steps call idle afterwards.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    public static void idle() {
        // Runs everything now due on the main looper, then also the tasks posted with a delay, so
        // timed UI work has happened before the test reads the screen.
        ShadowLooper.idleMainLooper();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    /** The dialog on top, or null. */
    public static Dialog dialog() {
        // Robolectric keeps the latest dialog recorded after it is dismissed, so isShowing is
        // checked to report only a dialog still on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The visible texts under a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so recursion stops here, even for
        // children that are themselves visible.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Buttons are TextViews too, so their labels are collected; empty texts are left out.
        // Order is depth-first, with a parent before its children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Writes a PNG of the view (a window's decor view) to target/screens/NAME.png. */
    public static File shoot(String name, View view) throws IOException {
        // A view that was never laid out has size 0; in that case 480 serves as the exact width
        // and 800 as the fallback height.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        // An unsized view is measured at exactly the width and at most that height, then laid out
        // at the measured height, which is at least 1 so createBitmap gets a valid size. For
        // example, a dialog measuring 300 pixels tall gives a 480 by 300 image.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            height = Math.max(view.getMeasuredHeight(), 1);
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the process's working directory.
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on first use, and FileOutputStream overwrites an existing
        // picture of the same name.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}

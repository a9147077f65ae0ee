/*
 * Static UI helpers for opening the main screen, naming empty values, wiring the info bar drawer,
 * formatting the next scheduled run, styling progress bars and tabs, and switching view or stub
 * visibility. The two formatting helpers compute the next run through CalendarHelper from the
 * current clock, so the same inputs give different text as time passes.
 */
package com.belsanor.backup.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.data.DaysOfWeek;
import com.belsanor.backup.ui.MainActivity;

import java.util.Calendar;

/**
 * Utils for UI
 */
public final class UiUtils {

    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task, so back
        // navigation never returns to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static String orUntitled(Context context, String value) {
        // Null and empty both fall back to the platform's localized untitled string.
        return TextUtils.isEmpty(value) ? context.getString(android.R.string.untitled) : value;
    }

    public static void showHelpTitle(Activity activity, int description) {
        // default open title
        setInfoBar(activity, R.string.help_title, R.string.help_title, description);
    }

    public static void setInfoBar(Activity activity, int closeTitle, int openTitle, int description) {
        TextView heading = (TextView) activity.findViewById(R.id.info_bar_text_title);
        // The closed heading is shown right away; the open listener replaces it and the close
        // listener brings it back.
        heading.setText(closeTitle);
        SlidingDrawer drawer = (SlidingDrawer) activity.findViewById(R.id.info_panel_wrapper);

        drawer.setOnDrawerOpenListener(new InfoBarOpenListener(activity, description, openTitle));
        drawer.setOnDrawerCloseListener(new InfoBarCloseListener(activity, closeTitle));
    }

    public static String formatDate(Context context, int hour, int minute, DaysOfWeek daysOfWeek) {
        Calendar c = CalendarHelper.nextOccurrence(hour, minute, daysOfWeek);
        String prediction = "";
        if (c != null) {
            long time = c.getTimeInMillis();
            int flags = 0;
            // With both flags the result holds date and time, formatted for the device locale.
            flags |= DateUtils.FORMAT_SHOW_TIME;
            flags |= DateUtils.FORMAT_SHOW_DATE;
            prediction = DateUtils.formatDateTime(context, time, flags);
        }
        return prediction;
    }

    public static String formatClock(Context context, int hour, int minute, DaysOfWeek daysOfWeek) {
        Calendar c = CalendarHelper.nextOccurrence(hour, minute, daysOfWeek);
        
        boolean is24Hour = DateFormat.is24HourFormat(context);
        // 13:05 prints as 13:05 in 24-hour mode and as 1:05PM in 12-hour mode, the aa pattern
        // giving the AM/PM marker.
        String format = is24Hour ? "kk:mm" : "h:mmaa";
        return c == null ? "" : (String) DateFormat.format(format, c);
    }

    public static void styleProgressBar(Resources res, ProgressBar bar) {
        Drawable background = res.getDrawable(R.drawable.progress_bar_bacground);
        Drawable progress = res.getDrawable(R.drawable.progress_bar_progress);
        ClipDrawable clip = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{background, clip});
        // The layer ids tell ProgressBar which layer is the track and which to scale with
        // progress; the ClipDrawable reveals the fill from the left as the level rises.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        bar.setProgressDrawable(layers);
    }

    public static TextView createTab(Context context, String label) {
        TextView tab = new TextView(context);
        LinearLayout.LayoutParams tabLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 65, 1.0F);
        tabLayout.setMargins(1, 0, 1, 0);

        tab.setLayoutParams(tabLayout);
        tab.setText(label);
        tab.setTextColor(Color.WHITE);
        tab.setGravity(Gravity.CENTER);
        tab.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.minitab));
        tab.setPadding(13, 0, 13, 0);
        return tab;
    }

    /**
     * Called for each of several views with the same id, it leaves only the view carrying that id
     * visible and the rest GONE.
     */
    public static void setVisibleIfMatch(int id, View destination) {
        int visibility = id == destination.getId()
                ? View.VISIBLE
                : View.GONE;
        if (destination.getVisibility() != visibility) {
            destination.setVisibility(visibility);
        }
    }

    /**
     * The stub is touched only while inflated is null; after inflation only the inflated view is
     * shown or hidden.
     */
    public static void setStubVisibility(int id, int stubId, View stub, View inflated) {
        int visibility = id == stubId
                ? View.VISIBLE
                : View.GONE;
        if (inflated != null) {
            if (inflated.getVisibility() != visibility) {
                inflated.setVisibility(visibility);
            }
        } else if (visibility == View.VISIBLE) {
            // A stub not yet inflated is left alone when it should stay hidden; for a ViewStub,
            // setting VISIBLE is what inflates it.
            stub.setVisibility(View.VISIBLE);
        }
    }

}

/*
 * Builds one list row per entry of promo_drawables. Each row takes its text from
 * promo_descriptions and its link from promo_urls_google at the same index. The three arrays are
 * therefore parallel, and the other two must be at least as long as the first. A tap opens the
 * stored URL for that row's position.
 */
package com.belsanor.backup.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belsanor.backup.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * "More apps": the promoted apps of the promo arrays, each opening its market page.
 */
public class PromoActivity extends ListActivity {
    /**
     * Kept for onListItemClick, which indexes it by list position.
     */
    private String[] urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        String[] names = res.getStringArray(R.array.promo_drawables);
        String[] descriptions = res.getStringArray(R.array.promo_descriptions);
        urls = res.getStringArray(R.array.promo_urls_google);
        ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> row = new HashMap<String, Object>();
            // The array holds drawable names, which are resolved to ids at runtime; getIdentifier
            // returns 0 when no drawable has the name.
            row.put("icon", res.getIdentifier(names[i], "drawable", getPackageName()));
            row.put("text", descriptions[i]);
            rows.add(row);
        }
        setListAdapter(new SimpleAdapter(this, rows, android.R.layout.activity_list_item,
                new String[]{"icon", "text"}, new int[]{android.R.id.icon, android.R.id.text1}));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls[position])));
    }
}

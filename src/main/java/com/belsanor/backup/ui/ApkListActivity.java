/*
 * Lets the user choose apps from a checkable list and returns the choice to the caller. The
 * RestoreAction and the AppInfo list arrive as intent extras. The list runs in multiple-choice
 * mode, and a pair of title buttons reflects whether every row is checked. On OK, the source
 * directories of the checked entries are stored on the action, which is returned with RESULT_OK.
 */
package com.belsanor.backup.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belsanor.backup.R;
import com.belsanor.backup.contacts.AppInfo;
import com.belsanor.backup.model.RestoreAction;
import com.belsanor.backup.util.UiUtils;

import java.util.ArrayList;

public class ApkListActivity extends ListActivity {
    private RestoreAction action;
    private ArrayList appInfos;
    private ArrayAdapter adapter;
    /**
     * Kept in step with the list by updateCheckAllButtons after each click, so the check-all
     * toggle flips from the real state.
     */
    private boolean allChecked = false;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package);
        Intent intent = getIntent();
        if (intent != null) {
            this.action = (RestoreAction) intent.getParcelableExtra("com.belsanor.backup.ACTION");
            this.appInfos = intent.getParcelableArrayListExtra("com.belsanor.backup.APPLICATION_INFOS");
        }
        // Without both extras the activity cannot build a result, so it is closed.
        if (this.action == null || this.appInfos == null) {
            finish();
        }
        this.adapter = new ApkListAdapter(this, this, this.appInfos);
        setListAdapter(this.adapter);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    protected void onListItemClick(ListView parent, View view, int position, long id) {
        // A row click may have completed or broken the all-checked state, so the title buttons are
        // recomputed.
        updateCheckAllButtons();
    }

    public void onHomeClick(View view) {
        UiUtils.startMainActivity(this);
    }

    public void onCheckAllClick(View view) {
        boolean checked;
        // The toggle inverts the current state. When all rows are checked it unchecks them all;
        // otherwise it checks them all.
        if (!this.allChecked) {
            checked = true;
        } else {
            checked = false;
        }
        this.allChecked = checked;
        ListView lv = getListView();
        int cnt = lv.getCount();
        for (int i = cnt - 1; i >= 0; i--) {
            lv.setItemChecked(i, this.allChecked);
        }
        updateCheckAllButtons();
    }

    public void onOkClick(View view) {
        // Rows are scanned from last to first, so the list holds source dirs in reverse row order.
        // Checked rows 0 and 2 give [dir of row 2, dir of row 0].
        ArrayList packageNames = new ArrayList();
        ListView lv = getListView();
        for (int i = lv.getCount() - 1; i >= 0; i--) {
            if (lv.isItemChecked(i)) {
                AppInfo info = (AppInfo) this.adapter.getItem(i);
                // The value stored is the app's source directory, not its package name, despite
                // the setter's name.
                packageNames.add(info.getSourceDir());
            }
        }
        this.action.setPackageNames(packageNames);
        Intent intent = new Intent();
        intent.putExtra("com.belsanor.backup.ACTION", this.action);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void updateCheckAllButtons() {
        // Starts true and is cleared by any unchecked row, so an empty list counts as all checked.
        this.allChecked = true;
        ListView lv = getListView();
        for (int i = lv.getCount() - 1; i >= 0; i--) {
            if (!lv.isItemChecked(i)) {
                this.allChecked = false;
            }
        }
        View onButton = findViewById(R.id.btn_title_check_all_on);
        // Exactly one of the two title buttons is shown.
        int onVisibility = this.allChecked ? View.VISIBLE : View.GONE;
        onButton.setVisibility(onVisibility);
        View offButton = findViewById(R.id.btn_title_check_all_off);
        int offVisibility = !this.allChecked ? View.VISIBLE : View.GONE;
        offButton.setVisibility(offVisibility);
    }
}

/*
 * Builds an alert dialog with one name field and passes its text to a RenameListener when the
 * rename button is pressed. The dialog watches the field itself, enabling the rename button only
 * while the text is non-empty, and onStart disables it on each show. A click clears the field for
 * the next use. Callers can preload a name with setName, and the current text is kept across
 * instance-state save and restore.
 */
package com.belsanor.backup.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belsanor.backup.R;

public final class RenameBucketDialog extends AlertDialog implements DialogInterface.OnClickListener, TextWatcher {

    private final RenameListener listener;
    /**
     * Always null here, so the field starts empty.
     */
    private final String initialValue;
    private final EditText nameInput;

    public RenameBucketDialog(Context context, RenameListener listener) {
        super(context);
        this.listener = listener;
        this.initialValue = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_bucket_rename, null);

        nameInput = (EditText) view.findViewById(R.id.bucket_name);
        nameInput.setText(initialValue);
        // The watcher is added after setText, so construction does not run afterTextChanged.
        nameInput.addTextChangedListener(this);

        setView(view);
        setIcon(0);
        setTitle(context.getText(R.string.rename_bucket_title));
        // Only this button calls onClick; cancel has a null listener, so onClick never sees the
        // negative case and does not check which.
        setButton(BUTTON_POSITIVE, context.getText(R.string.rename_bucket_action), this);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The listener may be null, in which case a click only clears the field.
        if(listener != null) {
            listener.onRename(nameInput.getText().toString());
        }
        nameInput.clearFocus();
        nameInput.setText(null);
    }

    /**
     * Setting text fires afterTextChanged, so a non-empty name enables the rename button while the
     * dialog is showing; if it is set before showing, onStart still disables the button.
     */
    public final void setName(String name) {
        nameInput.setText(name);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Empty text, including after setText(null), disables the positive button. Before the
        // dialog is created there is no button yet; onStart disables it when shown.
        if (getButton(BUTTON_POSITIVE) != null)
            getButton(BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    public final Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putString("RenameBucketDialog.value", nameInput.getText().toString());
        return state;
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String name = savedInstanceState.getString("RenameBucketDialog.value");
        nameInput.setText(name);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // Disabled on each show regardless of the current text, so a preloaded name must be edited
        // before the rename button works.
        getButton(BUTTON_POSITIVE).setEnabled(false);
    }

}

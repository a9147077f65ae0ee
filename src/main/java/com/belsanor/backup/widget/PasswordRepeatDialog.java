/*
 * Builds an alert dialog with two password fields and hands the first field's text to a listener
 * once both entries match. One watcher per field re-enables OK after each edit, and onStart
 * disables it every time the dialog is shown. A click on OK clears both fields, so the next
 * showing starts empty.
 */
package com.belsanor.backup.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belsanor.backup.R;

public final class PasswordRepeatDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /**
     * May be null; a click then only resets the fields.
     */
    private final PasswordRepeatListener listener;
    /**
     * Package-private so the two watchers can read the other field's text.
     */
    final EditText passwordField;
    final EditText retypeField;

    public PasswordRepeatDialog(Context context, PasswordRepeatListener listener) {
        super(context);
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_repeat_password, null);

        passwordField = (EditText) view.findViewById(R.id.settings_password);
        retypeField = (EditText) view.findViewById(R.id.settings_retype_password);
        passwordField.addTextChangedListener(new PasswordMatchWatcher(this));
        retypeField.addTextChangedListener(new RetypeMatchWatcher(this));

        setView(view);
        setIcon(0);
        setTitle(context.getText(R.string.settings_password_title));
        // Only the positive button routes to onClick; cancel has no listener, so it closes the
        // dialog without resetting the fields.
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if(listener != null && which == BUTTON_POSITIVE) {
            listener.onPasswordConfirmed(passwordField.getText().toString());
        }
        // setText(null) empties each field, which fires its watcher and disables OK again.
        passwordField.clearFocus();
        passwordField.setText(null);
        retypeField.setText(null);
    }

    @Override
    public final Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // Only the first field's text is saved under this key.
        state.putString("PasswordRepeatDialog.value", passwordField.getText().toString());
        return state;
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String name = savedInstanceState.getString("PasswordRepeatDialog.value");
        passwordField.setText(name);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // Runs on every show, so OK starts disabled until an edit produces a match.
        getButton(BUTTON_POSITIVE).setEnabled(false);
    }

    public final void setPassword(String password) {
        passwordField.setText(password);
    }

}

/*
 * Re-checks the password pair whenever the first field changes, enabling the dialog's positive
 * button only when that field is non-empty and equal to the retype field.
 */
package com.belsanor.backup.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class PasswordMatchWatcher implements TextWatcher {

    final PasswordRepeatDialog dialog;

    PasswordMatchWatcher(PasswordRepeatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String password = s.toString();
        boolean enableOk = false;
        // Empty text keeps OK disabled even when both fields are empty; "abc" against a retype of
        // "abc" enables it, and against "ab" disables it.
        if (!TextUtils.isEmpty(password)) {
            enableOk = password.equals(dialog.retypeField.getText().toString());
        }
        // Before the dialog is created there is no button yet; onStart disables it when shown.
        if (dialog.getButton(PasswordRepeatDialog.BUTTON_POSITIVE) != null)
            dialog.getButton(PasswordRepeatDialog.BUTTON_POSITIVE).setEnabled(enableOk);
    }

}

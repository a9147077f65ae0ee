/*
 * Mirror of PasswordMatchWatcher for the retype field: after each edit it compares the new text
 * with the first password field and enables the positive button only on a non-empty exact match.
 */
package com.belsanor.backup.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class RetypeMatchWatcher implements TextWatcher {

    final PasswordRepeatDialog dialog;

    RetypeMatchWatcher(PasswordRepeatDialog dialog) {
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
        // A non-empty match implies that both fields are non-empty, so OK is never enabled for two
        // blank fields.
        if (!TextUtils.isEmpty(password)) {
            enableOk = password.equals(dialog.passwordField.getText().toString());
        }
        // Before the dialog is created there is no button yet; onStart disables it when shown.
        if (dialog.getButton(PasswordRepeatDialog.BUTTON_POSITIVE) != null)
            dialog.getButton(PasswordRepeatDialog.BUTTON_POSITIVE).setEnabled(enableOk);
    }

}

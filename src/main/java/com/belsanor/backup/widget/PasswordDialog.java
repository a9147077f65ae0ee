/*
 * Prompts for a single password and passes it to a PasswordListener when OK is pressed. The OK
 * button is disabled when the dialog starts, and a TextWatcher enables it only while the field is
 * non-empty; after a click the field is cleared, which disables it again. The typed text is kept
 * in the instance-state bundle so it survives recreation of the dialog.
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

public final class PasswordDialog extends AlertDialog implements DialogInterface.OnClickListener, TextWatcher {
   private final PasswordListener listener;
   private final EditText passwordField;

   public PasswordDialog(Context context, PasswordListener listener) {
      super(context);
      this.listener = listener;
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.dialog_password, null);
      this.passwordField = (EditText)view.findViewById(R.id.settings_password);
      this.passwordField.addTextChangedListener(this);
      this.setView(view);
      this.setIcon(0);
      this.setTitle(context.getText(R.string.settings_password_title));
      this.setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
      this.setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener)null);
   }

   /**
    * Cancel has no listener of its own, so this runs only for OK; the which check merely guards
    * the call.
    */
   public final void onClick(DialogInterface dialogInterface, int which) {
      if(this.listener != null && which == BUTTON_POSITIVE) {
         this.listener.onPasswordEntered(this.passwordField.getText().toString());
      }

      this.passwordField.clearFocus();
      this.passwordField.setText(null);
   }

   public final Bundle onSaveInstanceState() {
      Bundle bundle = super.onSaveInstanceState();
      bundle.putString("PasswordDialog.value", this.passwordField.getText().toString());
      return bundle;
   }

   public final void onRestoreInstanceState(Bundle bundle) {
      super.onRestoreInstanceState(bundle);
      String text = bundle.getString("PasswordDialog.value");
      // Setting the restored text runs the watcher, so OK is enabled again if the saved password
      // was non-empty.
      this.passwordField.setText(text);
   }

   protected final void onStart() {
      super.onStart();
      this.getButton(BUTTON_POSITIVE).setEnabled(false);
   }

   public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
   }

   public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
   }

   /**
    * Any non-empty text enables OK; null or empty text disables it.
    */
   public final void afterTextChanged(Editable editable) {
      this.getButton(BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(editable));
   }
}

/*
 * Shows a username and password prompt and hands both strings to an AuthListener when OK is
 * pressed, then empties the fields so the next showing starts blank. Typed values are written into
 * the instance-state bundle and put back on restore, so they survive recreation of the dialog.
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

public final class AuthDialog extends AlertDialog implements DialogInterface.OnClickListener {
   String defaultUsername;
   private final EditText passwordField;
   private final AuthListener listener;
   private final EditText usernameField;

   public AuthDialog(Context context, AuthListener listener) {
      super(context);
      this.listener = listener;
      // The constructor reads this value only here, while it is still null, so the username field
      // starts empty.
      this.defaultUsername = null;
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.dialog_auth, null);
      this.usernameField = (EditText)view.findViewById(R.id.settings_username);
      this.passwordField = (EditText)view.findViewById(R.id.settings_password);
      this.usernameField.setText(this.defaultUsername);
      this.setView(view);
      this.setIcon(0);
      this.setTitle(context.getText(R.string.smbtransport_access));
      // Only OK is wired to this dialog's onClick; Cancel has no listener and just dismisses.
      this.setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
      this.setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener)null);
   }

   /**
    * No button check is needed, since only OK routes here; the listener gets the raw text, which
    * may be empty.
    */
   public final void onClick(DialogInterface dialogInterface, int which) {
      if(this.listener != null) {
         this.listener.onCredentials(this.usernameField.getText().toString(), this.passwordField.getText().toString());
      }

      this.usernameField.clearFocus();
      this.usernameField.setText(null);
      this.passwordField.clearFocus();
      this.passwordField.setText(null);
   }

   public final Bundle onSaveInstanceState() {
      Bundle bundle = super.onSaveInstanceState();
      bundle.putString("AuthDialog.username", this.usernameField.getText().toString());
      bundle.putString("AuthDialog.password", this.passwordField.getText().toString());
      return bundle;
   }

   public final void onRestoreInstanceState(Bundle bundle) {
      super.onRestoreInstanceState(bundle);
      // A missing key yields null, which leaves the field empty.
      this.usernameField.setText(bundle.getString("AuthDialog.username"));
      this.passwordField.setText(bundle.getString("AuthDialog.password"));
   }
}

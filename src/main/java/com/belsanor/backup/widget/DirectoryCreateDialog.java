/*
 * Asks for a new directory name and passes it to a DirectoryCreateListener when the create button
 * is pressed. The dialog watches its own text field: the create button is disabled in onStart and
 * enabled only while the name is non-empty and free of path and wildcard characters. After a click
 * the field is cleared, which through the watcher disables the button again.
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

public final class DirectoryCreateDialog extends AlertDialog implements DialogInterface.OnClickListener, TextWatcher {
   String defaultName;
   private final DirectoryCreateListener listener;
   /**
    * Characters that cause a name to be rejected; any one of them anywhere in the text disables
    * the create button.
    */
   private static final char[] invalidChars = new char[]{'\\', '/', ':', '?', '*', '<', '>', '\"', '|'};
   private final EditText nameField;

   public DirectoryCreateDialog(Context context, DirectoryCreateListener listener) {
      super(context);
      this.listener = listener;
      this.defaultName = null;
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.dialog_directory_rename, null);
      this.nameField = (EditText)view.findViewById(R.id.directory_name);
      // The watcher is attached after this call, so setting the initial text runs no validation.
      this.nameField.setText(this.defaultName);
      this.nameField.addTextChangedListener(this);
      this.setView(view);
      this.setIcon(0);
      this.setTitle(context.getText(R.string.create_directory_title));
      this.setButton(BUTTON_POSITIVE, context.getText(R.string.create_directory_action), this);
      this.setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener)null);
   }

   public final void onClick(DialogInterface dialogInterface, int which) {
      // Cancel has no listener, so only the create button reaches here; the check merely guards
      // the listener call.
      if(this.listener != null && which == BUTTON_POSITIVE) {
         this.listener.onDirectoryCreated(this.nameField.getText().toString());
      }

      this.nameField.clearFocus();
      this.nameField.setText(null);
   }

   public final Bundle onSaveInstanceState() {
      Bundle bundle = super.onSaveInstanceState();
      bundle.putString("DirectoryCreateDialog.value", this.nameField.getText().toString());
      return bundle;
   }

   public final void onRestoreInstanceState(Bundle bundle) {
      super.onRestoreInstanceState(bundle);
      // Setting the restored text runs afterTextChanged, so the button state is recomputed from
      // it.
      String text = bundle.getString("DirectoryCreateDialog.value");
      this.nameField.setText(text);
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
    * For example, an empty field is disabled without scanning, 'photos' stays enabled, and 'a/b'
    * is disabled as soon as '/' is found.
    */
   public final void afterTextChanged(Editable editable) {
      boolean enabled = !TextUtils.isEmpty(editable);
      if(enabled) {
         String name = editable.toString();

         for(char c : invalidChars) {
            if(name.indexOf(c) != -1) {
               enabled = false;
               break;
            }
         }
      }

      this.getButton(BUTTON_POSITIVE).setEnabled(enabled);
   }
}

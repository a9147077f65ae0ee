/*
 * Asks for a new directory name and passes it to a DirectoryRenameListener when the rename button
 * is pressed. A TextWatcher on the field enables that button only while the text is non-empty,
 * after onStart has disabled it; a click clears the field. setName lets the caller place an
 * existing name in the field.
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

public final class DirectoryRenameDialog extends AlertDialog implements DialogInterface.OnClickListener, TextWatcher {
   String defaultName;
   private final DirectoryRenameListener listener;

   private final EditText nameField;

   public DirectoryRenameDialog(Context context, DirectoryRenameListener listener) {
      super(context);
      this.listener = listener;
      this.defaultName = null;
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.dialog_directory_rename, null);
      this.nameField = (EditText)view.findViewById(R.id.directory_name);
      // Set before the watcher is attached, so no enable check runs during construction.
      this.nameField.setText(this.defaultName);
      this.nameField.addTextChangedListener(this);
      this.setView(view);
      this.setIcon(0);
      this.setTitle(context.getText(R.string.rename_directory_title));
      this.setButton(BUTTON_POSITIVE, context.getText(R.string.rename_bucket_action), this);
      this.setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener)null);
   }

   /**
    * Only the rename button uses this listener; the field is cleared on every call, which disables
    * the button again through the watcher.
    */
   public final void onClick(DialogInterface dialogInterface, int which) {
      if(this.listener != null && which == BUTTON_POSITIVE) {
         this.listener.onDirectoryRenamed(this.nameField.getText().toString());
      }

      this.nameField.clearFocus();
      this.nameField.setText(null);
   }

   /**
    * The new text goes through the watcher, so the rename button's enabled state follows the given
    * name.
    */
   public final void setName(String name) {
      this.nameField.setText(name);
   }

   public final Bundle onSaveInstanceState() {
      Bundle bundle = super.onSaveInstanceState();
      bundle.putString("DirectoryRenameDialog.value", this.nameField.getText().toString());
      return bundle;
   }

   public final void onRestoreInstanceState(Bundle bundle) {
      super.onRestoreInstanceState(bundle);
      String text = bundle.getString("DirectoryRenameDialog.value");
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

   public final void afterTextChanged(Editable editable) {
      // Unlike creation, only emptiness is checked; a name with any characters, slashes included,
      // enables the button.
      this.getButton(BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(editable));
   }
}

/*
 * Callback that receives the password typed into PasswordDialog on OK.
 */
package com.belsanor.backup.widget;

public interface PasswordListener {
   void onPasswordEntered(String password);
}

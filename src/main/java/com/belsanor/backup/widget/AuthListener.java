/*
 * Callback receiving the username and password entered in AuthDialog on OK.
 */
package com.belsanor.backup.widget;

public interface AuthListener {
   void onCredentials(String username, String password);
}

/*
 * Callback through which a password dialog with a repeat field hands over the agreed password.
 */
package com.belsanor.backup.widget;

/**
 * Receives the first field's text when OK is pressed, after both fields matched.
 */
public interface PasswordRepeatListener {

    void onPasswordConfirmed(String password);

}

package com.belsanor.backup.widget;

/**
 * Receives the first field's text when OK is pressed, after both fields matched.
 */
public interface PasswordListener2 {

    void onPasswordConfirmed(String password);

}

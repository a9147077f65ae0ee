/*
 * Callback receiving the name typed into DirectoryCreateDialog when create is pressed.
 */
package com.belsanor.backup.widget;

public interface DirectoryCreateListener {
   void onDirectoryCreated(String name);
}

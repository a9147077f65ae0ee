/*
 * Callback receiving the name typed into DirectoryRenameDialog when rename is pressed.
 */
package com.belsanor.backup.widget;

public interface DirectoryRenameListener {
   void onDirectoryRenamed(String name);
}

/*
 * Receives the name RenameBucketDialog returns when its rename button is pressed.
 */
package com.belsanor.backup.widget;

public interface RenameListener {

    void onRename(String name);

}

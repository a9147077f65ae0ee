package com.belsanor.backup.ui;

/**
 * Controller for dialog callbacks.
 */
final class RestoreDialogController {

    /** The activity. */
    final RestoreActivity activity;

    /**
     * Initialize the object.
     *
     * @param activity the activity
     */
    RestoreDialogController(RestoreActivity activity) {
        // The dialog listeners reach the activity through this shared controller rather than
        // holding it.
        this.activity = activity;
    }
}

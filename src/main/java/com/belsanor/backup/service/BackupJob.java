/*
 * Unit of work, run by execute with a CancelSignal to poll.
 */
package com.belsanor.backup.service;

public interface BackupJob {

    void execute(CancelSignal cancelSignal);
}

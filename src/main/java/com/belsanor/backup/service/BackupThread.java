/*
 * Runs one backup job on its own thread and acts as that job's cancel signal. Cancel only sets a
 * flag that the job must poll, and cancelAndWait also blocks until the job returns. The stoppable
 * runs after the job ends.
 */
package com.belsanor.backup.service;

public final class BackupThread extends Thread implements CancelSignal {

    private final BackupJob backupJob;
    private boolean cancelled;
    final BackupService service;
    private final Stoppable stoppable;

    BackupThread(BackupService service, String threadName, BackupJob backupJob, Stoppable stoppable) {
    	super(threadName);
        this.cancelled = false;
        this.service = service;
        this.backupJob = backupJob;
        this.stoppable = stoppable;
    }

    @Override
    public final void run() {
        try {
            this.backupJob.execute(this);
        }
        finally {
            if (this.stoppable != null) {
                this.stoppable.stop();
            }
        }
    }

    public final void cancel() {
        synchronized (this) {
            this.cancelled = true;
        }
    }

    public final void cancelAndWait() {
        synchronized (this) {
            this.cancelled = true;
        }

        try {
			// An interrupted join is ignored. Stop is then called here as well as in run's finally
			// block.
			join();
		} catch (InterruptedException e) {
		}
        if (this.stoppable != null) {
            this.stoppable.stop();
        }
    }

    @Override
    public final boolean isCancelled() {
        synchronized (this) {
            return this.cancelled;
        }
    }

}

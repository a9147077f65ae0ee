/*
 * Callbacks for reporting progress and outcome and polling for cancellation.
 */
package com.belsanor.backup.contacts;

public interface TaskProgress
{
    void addProgress(long size);
    void setSuccess(boolean success);
    boolean isCancelled();
}

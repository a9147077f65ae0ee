/*
 * Receives upload progress as a running total of bytes, plus the HTTP request in use, so whoever
 * holds the callback can reach that request.
 */
package com.belsanor.backup.boxnet;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Progress of a Dropbox upload: the running byte total, and the request, so that a cancelled task
 * can abort it.
 */
public interface TransferCallback {
    void onProgress(long totalBytesRead);

    void setRequest(HttpRequestBase request);
}

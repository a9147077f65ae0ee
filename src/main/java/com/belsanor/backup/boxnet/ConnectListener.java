/*
 * Receives a connection check's outcome: the verified profile, or an error code and message.
 */
package com.belsanor.backup.boxnet;

import com.belsanor.backup.config.AbstractConfig;

public interface ConnectListener {

    public abstract void onConnected(AbstractConfig result);

    public abstract void onError(int errCode, String errMsg);
}

/*
 * Holds the outcome of ConnectTask.connect in final fields. Code 1 carries the verified profile,
 * the two-argument form carries a failure code and message, and the no-argument form gives code 5
 * with neither.
 */
package com.belsanor.backup.boxnet;

import com.belsanor.backup.config.AbstractConfig;

public final class ConnectResult {
    public final int resultCode;
    public final AbstractConfig profile;
    public final String message;


    ConnectResult() {
        resultCode = 5;
        profile = null;
        message = null;
    }

    ConnectResult(int resultCode, String message) {
        this.resultCode = resultCode;
        profile = null;
        this.message = message;
    }

    ConnectResult(AbstractConfig config) {
        resultCode = 1;
        profile = config;
        message = null;
    }
}

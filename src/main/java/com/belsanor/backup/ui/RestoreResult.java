package com.belsanor.backup.ui;

/**
 * Codes are 1 success, 2 exception with message, 3 auth failed and 4 unknown host.
 */
final class RestoreResult {
  
  final int code;
  
  final String message;
  
  public RestoreResult(final Exception exception) {
    code = 2;
    message = exception.getMessage();
  }
  
  public RestoreResult(final int code) {
    this.code = code;
    message = "";
  }
  
  final static int RESTORE_AUTH_FAILED = 3;
  
  final static int RESTORE_SUCCESS = 1;
  
  final static int RESTORE_UNKNOWN_HOST = 4;
}

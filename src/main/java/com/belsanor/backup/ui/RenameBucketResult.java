/*
 * Outcome value that RenameBucketTask builds in the background and reads in onResult.
 */
package com.belsanor.backup.ui;

/**
 * Codes are 1 success, 2 exception with message, 3 auth failed and 4 unknown host.
 */
final class RenameBucketResult {
  
  final int code;
  
  final String message;
  
  public RenameBucketResult(final Exception exception) {
    // Code 2 has no named constant; message is the exception's own and may be null.
    code = 2;
    message = exception.getMessage();
  }
  
  public RenameBucketResult(final int code) {
    this.code = code;
    message = "";
  }
  
  final static int RENAME_AUTH_FAILED = 3;
  
  final static int RENAME_SUCCESS = 1;
  
  final static int RENAME_UNKNOWN_HOST = 4;
}

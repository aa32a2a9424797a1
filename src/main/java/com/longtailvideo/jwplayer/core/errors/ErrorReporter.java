package com.longtailvideo.jwplayer.core.errors;

import android.util.Log;

/**
 * Reports the player's errors, each with its code, to Android's log.
 */
public class ErrorReporter {
  public static final String TAG = "ErrorReporter";

  public void reportError(String message, int code) {
    Log.e(TAG, message + " (code " + code + ")");
  }
}

/*
 * Single-method callback, invoked once some operation has finished.
 */
package com.obnevio.ralverix;

public interface RalveRixCallback {
  void onCallbackDone();
}

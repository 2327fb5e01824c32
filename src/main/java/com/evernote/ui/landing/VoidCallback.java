package com.evernote.ui.landing;

/**
 * A callback with an event but not a value.
 */
interface VoidCallback {
  /**
   * Signals completion with nothing to pass back.
   */
  void onDone();
}

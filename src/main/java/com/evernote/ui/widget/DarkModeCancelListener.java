/*
 * Dialog click listener that stores nothing from its fragment argument and does nothing on click.
 */
package com.evernote.ui.widget;

import android.content.DialogInterface;

class DarkModeCancelListener implements DialogInterface.OnClickListener {
  DarkModeCancelListener(DarkModePreferenceFragment fragment) {
  }

  @Override public void onClick(DialogInterface dialogInterface, int i) {
  }
}

/*
 * Handles toolbar menu clicks on the dark mode screen. A click on the done item opens a restart
 * prompt, whose apply button runs DarkModeRestartListener and whose cancel button runs
 * DarkModeCancelListener.
 */
package com.evernote.ui.widget;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.R;

class DarkModeDoneListener implements Toolbar.OnMenuItemClickListener {
  final DarkModePreferenceFragment fragment;
  DarkModeDoneListener(DarkModePreferenceFragment fragment) {
    this.fragment = fragment;
  }

  @Override public boolean onMenuItemClick(MenuItem menuItem) {
    if (menuItem != null) {
      if (menuItem.getItemId() == R.id.dark_mode_done) {
        Activity activity = this.fragment.getActivity();
        // Without an attached activity the dialog cannot be built, so the click is dropped.
        if (activity != null) {
          new ENAlertDialogBuilder(activity).setMessage(R.string.dark_mode_restart_app_tip)
              .setPositiveButton(R.string.apply, new DarkModeRestartListener(fragment, activity))
              .setNegativeButton(R.string.cancel, new DarkModeCancelListener(fragment))
              .create().show();
        }
      }
    }

    // Every click is reported as handled, even null or other items.
    return true;
  }
}

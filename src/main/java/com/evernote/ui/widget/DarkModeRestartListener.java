/*
 * Saves the dark mode screen's choices and restarts the app. It copies the follow-system switch
 * and the dark or light choice from the fragment into app preferences, logs and tracks the choice,
 * and applies the setting. It then relaunches the app's launch activity with a cleared task.
 */
package com.evernote.ui.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.AppPrefs;
import com.evernote.client.tracker.Tracker;
import com.obnevio.utils.DarkModeUtils;

class DarkModeRestartListener implements DialogInterface.OnClickListener {

  final DarkModePreferenceFragment fragment;
  final Activity activity;

  DarkModeRestartListener(DarkModePreferenceFragment fragment, Activity activity) {
    this.fragment = fragment;
    this.activity = activity;
  }

  @Override public void onClick(DialogInterface dialogInterface, int i) {
    if (this.fragment.followSystemSwitch != null) {
      Log.i("DarkMode", "followSystemSwitch: isChecked = " + this.fragment.followSystemSwitch.isChecked());
      AppPrefs.useFollowSystem.setValue(this.fragment.followSystemSwitch.isChecked());
    }

    if (this.fragment.darkModeSwitch != null) {
      Log.i("DarkMode", "darkModeSwitch: getValue = " + this.fragment.darkModeSwitch.getValue());
      // Only the value "dark" turns the dark theme on. Any other value, including null, stores
      // false and is tracked as normal mode.
      if (TextUtils.equals(this.fragment.darkModeSwitch.getValue(), "dark")) {
        AppPrefs.useDarkTheme.setValue(true);
        Tracker.trackEvent("android_darkmode", "app_darkmode", "dark_mode", null);
      } else {
        AppPrefs.useDarkTheme.setValue(false);
        Tracker.trackEvent("android_darkmode", "app_darkmode", "normal_mode", null);
      }
    }
    // Both preferences are written before the setting is applied.
    DarkModeUtils.applyDarkModeSetting();

    PackageManager pm = this.activity.getPackageManager();
    Intent intent = pm.getLaunchIntentForPackage(this.activity.getPackageName());
    // The clear-task flags drop the current activity stack, so the app starts again from its
    // launch activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_CLEAR_TASK);
    this.fragment.startActivity(intent);
  }
}

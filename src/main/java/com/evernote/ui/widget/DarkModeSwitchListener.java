/*
 * Reacts to the follow-system switch changing. Turning it on removes the manual dark mode choice
 * and tracks whether the system is currently dark. Turning it off adds the choice back, preset
 * from the stored dark theme preference.
 */
package com.evernote.ui.widget;

import android.content.res.Configuration;
import android.preference.Preference;

import androidx.appcompat.app.AppCompatDelegate;

import com.evernote.AppPrefs;
import com.evernote.client.tracker.Tracker;

import java.util.HashMap;
import java.util.Map;

class DarkModeSwitchListener implements Preference.OnPreferenceChangeListener {
  final DarkModePreferenceFragment fragment;

  DarkModeSwitchListener(DarkModePreferenceFragment fragment) {
    this.fragment = fragment;
  }

  @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
    DarkModePreferenceFragment.Companion.getLOG().debug("followSystemSwitch newValue = " + newValue, (Throwable)null);
    // The new value must be a Boolean for this cast to succeed.
    boolean state = (Boolean)newValue;
    if (state) {
      this.fragment.preferenceScreen.removePreference(this.fragment.darkModeSwitch);

      Configuration configuration = this.fragment.getResources().getConfiguration();
      Map params = new HashMap<String, Object>();
      boolean result;
      // uiMode & 48 keeps the night-mode bits, and 32 means night mode is on. AppCompat's default
      // night mode of 2 means always night. If either holds, the mode is tracked as dark;
      // otherwise it is tracked as light.
      if ((configuration.uiMode & 48) != 32 && AppCompatDelegate.getDefaultNightMode() != 2) {
        result = false;
      } else {
        result = true;
      }

      if (result) {
        params.put("mode", "mode_dark");
      } else {
        params.put("mode", "mode_light");
      }

      Tracker.trackEvent("android_darkmode", "system_darkmode", "open_follow_system", null, params);
    } else {
      this.fragment.preferenceScreen.addPreference(this.fragment.darkModeSwitch);

      Map params = new HashMap<String, Object>();
      if (AppPrefs.useDarkTheme.getValue()) {
        params.put("mode", "dark_mode");
        // The list is reset to the stored theme so it shows the current choice when it reappears.
        this.fragment.darkModeSwitch.setValue("dark");
      } else {
        params.put("mode", "normal_mode");
        this.fragment.darkModeSwitch.setValue("light");
      }

      Tracker.trackEvent("android_darkmode", "system_darkmode", "close_follow_system", null, params);
    }

    return true;
  }
}

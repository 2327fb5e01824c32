/*
 * Builds the support settings screen from support_preferences and wires its preferences: sending
 * the activity log, toggles for note-specific logging and headset log recording, the automatic
 * crash-log switch, and two test screens. The crash switch bypasses the preference's own
 * persistence: its listener always returns false, stores the value in AppPreferences itself and
 * sets the checkbox by hand, so turning it off happens only after a confirmation dialog. The test
 * screens stay only when the trial has expired or the build is internal.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.widget.Toast;

import com.evernote.AppPreferences;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AccountUtils;
import com.evernote.util.DialogFactory;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.everheadset.SoldeLioManager;

import logging2.Logger2;

public class SupportPreferenceFragment extends EvernotePreferenceFragment {

  static {
    Logger2.forClass(SupportPreferenceFragment.class);
  }

  protected Context context;

  private Handler handler = new Handler();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    addPreferencesFromResource(R.xml.support_preferences);

    // The application context is used to build the intents for the test preference activities.
    context = this.activity.getApplicationContext();

    findPreference("SendLog").setOnPreferenceClickListener(
        new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference preference) {

            // Send log
            SupportPreferenceFragment.this.activity.showDialog(7);

            Tracker.trackEvent("settings", "activity_log", "send_activity_log", 0);

            return true;
          }
        });

    findPreference("send_note_specific_log").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            // Returning true in every case lets the preference store the new value; the toast
            // names the new state.
            if (o instanceof Boolean) {
                final Boolean isChecked = (Boolean) o;
                ToastUtils.show(isChecked ? R.string.send_note_specific_log_toast_on : R.string.send_note_specific_log_toast_off);
                if (isChecked) {
                    Tracker.trackEvent("settings", "activity_log", "send_note_activity_log", 0);
                }
            }

            return true;
        }
    });

    findPreference("auto_record_ever_buds_log").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (newValue instanceof Boolean) {
                // The headset manager is switched at once, while returning true still lets the
                // preference store the value.
                SoldeLioManager.Companion.getInstance().setLogEnabled((Boolean) newValue);
                if ((Boolean) newValue) {
                    Tracker.trackEvent("settings", "activity_log", "enable_record_activity", 0);
                }
            }

            return true;
        }
    });

    final EvernoteCheckBoxPreference checkBox = (EvernoteCheckBoxPreference) findPreference("automatically_send_crash_logs");
    // The checkbox shows the value stored in AppPreferences, which defaults to true when nothing
    // was written.
    checkBox.setChecked(AppPreferences.getBoolean("automatically_send_crash_logs", true));

    findPreference("automatically_send_crash_logs").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            final boolean isChecked = ((Boolean) newValue).booleanValue();

            // For accounts where isBusinessIdFour is true, turning the switch off is refused with
            // a toast and the box stays checked.
            if (!isChecked && getAccount().getAccountInfo().isBusinessIdFour()) {
                ToastUtils.show("We greatly appreciate employees always having crash reporting enabled. Thank you!", Toast.LENGTH_LONG);
                return false;
            }
            if (!isChecked) {
                DialogFactory.createPaddedDialogBuilder(activity)
                        .setMessage(activity.getString(R.string.send_crash_logs_dialog))
                        .setPositiveButton(R.string.send_crash_logs_cta_turn_off, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Only confirming writes false; the keep-on button has no
                                // listener, so the box stays checked because the change listener
                                // returned false.
                                AppPreferences.writeBoolean("automatically_send_crash_logs", false);
                                checkBox.setChecked(false);
                            }
                        })
                        .setNegativeButton(R.string.send_crash_logs_cta_keep_on, null)
                        .create()
                        .show();
            } else {
                AppPreferences.writeBoolean("automatically_send_crash_logs", true);
                checkBox.setChecked(true);
                Tracker.trackEvent("settings", "activity_log", "send_crash_report_auto", 0);
            }

            // false stops the framework from changing or storing the value; both branches above
            // manage the checkbox themselves.
            return false;
        }
    });

    Preference testpScreen = findPreference("testpScreen");
    Preference testSplitTests = findPreference("testSplitTests");
    // Both test entries are removed from the support group unless the trial has expired or the
    // build is internal.
    if (!AccountUtils.features().isTrialExpired() &&
        !AccountUtils.features().isInternalBuild())
    {
      ((PreferenceGroup)
          findPreference("support")).removePreference(testpScreen);
      ((PreferenceGroup)
          findPreference("support")).removePreference(testSplitTests);
    } else {

      testpScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
          activity.startActivity(new Intent(context, TestPreferenceActivity.class));

          return true;
        }
      });

      testSplitTests.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
          activity.startActivity(new Intent(context, SplitTestPreferenceActivity.class));
          return true;
        }
      });
    }
  }

  /** {@inheritDoc} */
  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    Tracker.trackPageView("/support");
  }
}

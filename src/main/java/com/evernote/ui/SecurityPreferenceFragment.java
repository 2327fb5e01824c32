/*
 * Security settings screen for the PIN lock and fingerprint unlock. On first creation it launches
 * the PIN activity at once, either to confirm an existing PIN or to set one, and onActivityResult
 * closes the screen when that step is cancelled. The fingerprint toggle is shown only when the
 * account has the fingerprint feature. The stored fingerprint preference is turned on after PIN
 * setup when fingerprint is set up, and turned off on resume once fingerprint is no longer set up.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;

import com.evernote.AppPreferences;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import logging2.Logger2;
import com.evernote.ui.pinlock.LockedActivityHider;
import com.evernote.ui.pinlock.PinLockActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.AccountUtils;
import com.evernote.util.FeatureGate.FeatureType;
import com.obnevio.R;

public class SecurityPreferenceFragment extends EvernotePreferenceFragment
{
  protected static final Logger2 LOG = Logger2.forClass(SecurityPreferenceFragment.class);
  private TwoStatePreference fingerprintToggle;
  protected LockedActivityHider lockedActivityHider;
  private Preference.OnPreferenceClickListener preferenceClickListener = new FingerprintClickListener(this);

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    LOG.debug("onActivityResult - resultCode = " + resultCode + "; requestCode = " + requestCode);
    switch (requestCode)
    {
    // Existing PIN had to be entered
    case 1:
      // 0 is Activity.RESULT_CANCELED, so leaving without entering the PIN closes settings.
      if (resultCode == 0)
      {
        closeSettings();
        break;
      }
      // The PIN screen can report that the lock was turned off, which also closes settings.
      if ((data != null) && (data.getBooleanExtra("RESULT_PINLOCK_DEACTIVATED", false)))
      {
        closeSettings();
        break;
      }
      // The PIN was confirmed, so the settings hidden in onCreate are shown again.
      this.lockedActivityHider.removeBlackoutView();
      break;
    // A new PIN was set up
    case 2:
      if (resultCode == 0)
      {
        closeSettings();
        break;
      }
      // Setting a PIN turns fingerprint unlock on automatically when fingerprint is already set
      // up.
      syncFingerprintState();
      if (AppPrefs.PIN_LOCK_FINGERPRINT_ENABLED.getValue())
        Tracker.trackEvent("fingerprint", "enabled", "automatically");
      break;
    // No cancel check here: any result re-syncs the fingerprint state.
    case 3:
      syncFingerprintState();
      if (AppPrefs.PIN_LOCK_FINGERPRINT_ENABLED.getValue())
        Tracker.trackEvent("fingerprint", "enabled", "manually_after_settings");
      break;
    default:
      break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.security_preferences);
    // Checked so that support is tracked and the PIN screen launched only once, not again when the
    // fragment is recreated with saved state.
    if (savedInstanceState == null)
    {
      Tracker.trackEvent("fingerprint", "support", AccountUtils.features().checkFeatureAccess(FeatureType.FINGERPRINT, getAccount()) ? "yes" : "no", 0L);
    }
    this.lockedActivityHider = new LockedActivityHider(this.activity);
    this.fingerprintToggle = ((TwoStatePreference)findPreference(AppPrefs.PIN_LOCK_FINGERPRINT_ENABLED.key));
    // Without the feature the toggle is removed from the screen, though the field still refers to
    // it for onResume and syncFingerprintState.
    if (!AccountUtils.features().checkFeatureAccess(FeatureType.FINGERPRINT, getAccount()))
      ((PreferenceScreen)findPreference("security")).removePreference(this.fingerprintToggle);
    else
      this.fingerprintToggle.setOnPreferenceChangeListener(new FingerprintChangeListener(this));
    findPreference("DISABLE_PIN").setOnPreferenceClickListener(this.preferenceClickListener);
    findPreference("SET_PIN").setOnPreferenceClickListener(this.preferenceClickListener);
    findPreference("PIN_LOCK_PREFERENCE").setOnPreferenceClickListener(this.preferenceClickListener);
    if (savedInstanceState == null)
    {
      Tracker.trackEvent("settings", "account", "setup_pin", 0L);
      Intent intent = new Intent();
      intent.setClass(Evernote.getAppContext(), PinLockActivity.class);
      if (PinLockHelper.isEnabled("SecurityPreferenceFragment/onCreate", true))
      {
        intent.putExtra("MODE", 1);
        startActivityForResult(intent, 1);
        // The blackout view hides settings until the PIN result arrives; returning here skips
        // starting the setup mode.
        this.lockedActivityHider.addBlackoutView();
        return;
      }
      intent.putExtra("MODE", 2);
      startActivityForResult(intent, 2);
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    Tracker.trackPageView("/editPasscodeSettings");
    // Keeps the preference from staying on after fingerprint stops being set up.
    if ((!AccountUtils.fingerprint().isSetup()) && (AppPrefs.PIN_LOCK_FINGERPRINT_ENABLED.getValue()))
    {
      AppPrefs.PIN_LOCK_FINGERPRINT_ENABLED.setValue(Boolean.valueOf(false));
      this.fingerprintToggle.setChecked(false);
    }
  }

  protected final void closeSettings()
  {
    if (this.activity != null)
      this.activity.onBackPressed();
  }

  /**
   * Only ever turns the preference on; turning it off happens in onResume.
   */
  private void syncFingerprintState()
  {
    if (AccountUtils.fingerprint().isSetup())
    {
      AppPrefs.PIN_LOCK_FINGERPRINT_ENABLED.setValue(Boolean.valueOf(true));
      this.fingerprintToggle.setChecked(true);
    }
  }
}

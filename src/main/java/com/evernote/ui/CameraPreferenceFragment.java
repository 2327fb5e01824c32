/*
 * Sets up the camera settings screen from an XML resource, then removes, disables or wires each
 * entry according to feature gates, promo visibility and the account. Most entries only log a
 * tracker event on click or open another settings screen. Turning on save-to-gallery needs the
 * storage permission: the change is refused and the permission requested.
 * onRequestPermissionsResult then either checks the box or opens an explanation screen, whose
 * result under request code 8290 can check it. The fragment registers itself as a permission
 * callback in onCreate and removes itself in onDestroy.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.TwoStatePreference;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.FeatureGate;
import com.evernote.util.ToastUtils;
import com.evernote.ui.helper.IntentBuilder;
import com.obnevio.R;

import logging2.Logger2;
import app.image.ServiceLevel;

public class CameraPreferenceFragment extends EvernotePreferenceFragment {
    private static final Logger2 logger = Logger2.forClass(CameraPreferenceFragment.class);

    /**
     * Kept as a field because both permission paths, onRequestPermissionsResult and
     * onActivityResult, check it after the change listener has refused the switch.
     */
    private TwoStatePreference saveToGalleryPreference;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 8290:
                // Only the two storage explanation types check the box; a cancelled or empty
                // result leaves it off.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    PermissionExplanationActivity.ExplanationType explanation =
                            (PermissionExplanationActivity.ExplanationType) data.getSerializableExtra("EXTRA_EXPLANATION");
                    if (explanation == PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED ||
                            explanation == PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED) {
                        // setChecked does not call the change listener, so the permission check is
                        // not run again here.
                        saveToGalleryPreference.setChecked(true);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppPrefs.Pref<String> cameraPdfPref = AppPrefs.cameraResultType;
        // Seeds the camera result type once when nothing is stored: the declared default parsed as
        // an integer, or -1 if there is none, saved back as a string. A default of "2" stores "2";
        // a null default stores "-1".
        if (!cameraPdfPref.exists()) {
            int def = -1;
            String defStr = cameraPdfPref.getDefault();
            if (defStr != null) {
                def = Integer.parseInt(defStr);
            }
            cameraPdfPref.setValue(String.valueOf(def));
        }

        // Inflated after the seeding above, so the result-type entry reads a value that is already
        // stored.
        addPreferencesFromResource(R.xml.camera_preferences);

        // Leaves the screen before any listener or the permission callback is attached when the
        // account is not active.
        if (!getAccount().isActive()) {
            ToastUtils.show(R.string.active_account_not_found, 0, 0);
            activity.finish();
            return;
        }

        activity.addPermissionCallback(this);

        PreferenceCategory prefCategory = (PreferenceCategory) findPreference("CAMERA_PREFERENCE_CATEGORY");

        Preference videoPref = findPreference("VIDEO_USE_EXTERNAL");
        if (videoPref != null) {
            videoPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A preference click listener runs after the checkbox has toggled, so
                    // isChecked reports the new state that gets logged.
                    if (((EvernoteCheckBoxPreference) preference).isChecked()) {
                        Tracker.trackEvent("settings", "camera", "set_video_on", 0L);
                    } else {
                        Tracker.trackEvent("settings", "camera", "set_video_off", 0L);
                    }
                    return true;
                }
            });
            // The video gate is checked against this account; without access the entry is removed
            // outright rather than disabled.
            if (AccountUtils.features().canUseFeature(activity, FeatureGate.FeatureType.VIDEO_CAPTURE, getAccount())) {
                videoPref.setEnabled(true);
            } else {
                prefCategory.removePreference(videoPref);
            }
        }

        Preference enableMultishotCameraPref = findPreference("ENABLE_MULTISHOT_CAMERA");
        // Unlike video, an unsupported multishot camera keeps its entry, shown disabled with an
        // explanatory summary, and the click listener is still attached.
        if (!AccountUtils.features().canUseFeature(activity, FeatureGate.FeatureType.MULTISHOT_CAMERA, null)) {
            EvernotePreferenceActivity.disablePreference(enableMultishotCameraPref);
            enableMultishotCameraPref.setSummary(R.string.multishot_camera_not_supported);
        }
        enableMultishotCameraPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (((EvernoteCheckBoxPreference) preference).isChecked()) {
                    Tracker.trackEvent("settings", "camera", "set_multishot_on", 0L);
                } else {
                    Tracker.trackEvent("settings", "camera", "set_multishot_off", 0L);
                }
                return true;
            }
        });


        // Without the page camera both the smart sticker and post-it entries go; with it, post-it
        // still needs its own gate.
        if (!AccountUtils.features().canUseFeature(activity, FeatureGate.FeatureType.PAGE_CAMERA, null)) {
            prefCategory.removePreference(findPreference("smart_stickers"));
            prefCategory.removePreference(findPreference("post_it"));
        } else {
            findPreference("smart_stickers").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent();
                    intent.setClass(activity, SmartNotebookSettingsActivity.class);
                    activity.startActivity(intent);
                    Tracker.trackEvent("settings", "camera", "smart_stickers", 0L);
                    return true;
                }
            });
            if (!AccountUtils.features().canUseFeature(activity, FeatureGate.FeatureType.POST_IT, null)) {
                prefCategory.removePreference(findPreference("post_it"));
            } else {
                findPreference("post_it")
                        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Intent intent = new Intent();
                                intent.setClass(activity, PostItSettingsActivity.class);
                                activity.startActivity(intent);
                                Tracker.trackEvent("settings", "camera", "post_it", 0L);
                                return true;
                            }
                        });
            }
        }

        EvernotePreference businessCardsPref = (EvernotePreference) findPreference("business_cards");
        businessCardsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                IntentBuilder intentBuilder = new IntentBuilder(EvernotePreferenceActivity.class);
                // The standard PreferenceActivity extra that makes the new activity open straight
                // into the business-cards fragment.
                intentBuilder.putStringExtra(":android:show_fragment", BusinessCardsPreferenceFragment.class.getName());
                intentBuilder.start(activity);
                return true;
            }
        });
        // The listener is attached first, but the entry is dropped when the promo is not visible,
        // which is why onResume checks it for null.
        if (!AccountUtils.features().isPromoVisible(activity)) {
            prefCategory.removePreference(businessCardsPref);
        }

        saveToGalleryPreference = (TwoStatePreference) findPreference("SAVE_TO_PHOTO_GALLERY");
        saveToGalleryPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only switching on is gated; turning it off, or a non-Boolean value, is accepted.
                // Returning false after requesting the permission keeps the box unchecked until a
                // permission result checks it.
                if (newValue instanceof Boolean && (Boolean) newValue) {
                    PermissionHelper permissionHelper = PermissionHelper.getInstance();
                    if (!permissionHelper.hasPermission(Permission.STORAGE)) {
                        PermissionHelper.getInstance().requestPermission(Permission.STORAGE, activity);
                        return false;
                    }
                }
                return true;
            }
        });


        Preference cameraPdfPreference = findPreference(cameraPdfPref.key);
        // Removed when the account lacks the PDF creation feature; a layout without the entry is
        // left as it is.
        if (cameraPdfPreference != null && !AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.CAMERA_PDF_CREATION, getAccount())) {
            prefCategory.removePreference(cameraPdfPreference);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the callback added in onCreate before the fragment is torn down.
        activity.removePermissionCallback(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage outcome is read, whatever the requestCode. A case that calls for
        // explanation and an outright denial open the explanation screen with different types, and
        // a grant checks the box directly.
        switch (PermissionHelper.getInstance().getPermissionResult(Permission.STORAGE, permissions, grantResults)) {
            case EXPLAIN: {
                PermissionExplanationActivity.startFromFragment(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED);
                break;
            }
            case DENIED: {
                PermissionExplanationActivity.startFromFragment(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED);
                break;
            }
            case GRANTED: {
                saveToGalleryPreference.setChecked(true);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPageView("/cameraSettings");

        // Null when onCreate removed the entry because the promo is hidden.
        EvernotePreference businessCardsPref = (EvernotePreference) findPreference("business_cards");
        if (businessCardsPref != null) {
            Account2 account2 = getAccount();
            // Rechecked on every resume, so the upsell badge appears or disappears after the
            // service level changes elsewhere.
            boolean isPremiumOrHigher = account2.getAccountInfo().isPremiumOrBetter();
            if (!isPremiumOrHigher) {
                businessCardsPref.enableUpsellBadge(activity, ServiceLevel.PREMIUM, "perm_businesscard_button_settings", "SCAN_BIZ_CARDS");
            } else {
                businessCardsPref.disableUpsellBadge();
            }
        }
    }
}

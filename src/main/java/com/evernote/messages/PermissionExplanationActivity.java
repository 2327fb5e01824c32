/*
 * Explains why a permission is needed and reports the user's choice. Callers either launch it for
 * a result through the start methods, which use REQUEST_PERMISSION, or block a worker thread in
 * awaitPermission. In both cases a per-type CountDownLatch is kept in a static map. On creation
 * the activity reads its ExplanationType, records false at once, and then offers one of two paths.
 * Settings-linked types send the user to the app details screen and report whether the permission
 * is granted on return; the other types offer request-again or deny. finishWithResult stores the
 * boolean in the static results map, and onStop releases the latch so that waiting threads can
 * read that result.
 */
package com.evernote.messages;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.obnevio.R;

import logging2.Logger2;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

/**
 * Shows an explanation to the user why we require a permission.
 *
 * If the {@link ExplanationType#isLinkSettings()} flag
 * is {@code true}, then the activity will redirect the user to the app's system settings.
 * Otherwise the user can request the permission again.
 *
 * If the result is {@link #RESULT_OK}, then you still have to check
 * if the permission was granted
 */
public class PermissionExplanationActivity extends MaterialDialogActivity {

  protected static final Logger2 LOGGER = Logger2.forClass(PermissionExplanationActivity.class);

  /**
   * Types built with a permission have no title and link to settings. Types built from a title and
   * a message have no permission and offer request-again instead.
   */
  public enum ExplanationType {
    LOCATION_CALENDAR_NEW_NOTE(R.string.permission_explanation_location_calendar_new_note_title, R.string.permission_explanation_location_calendar_new_note_message),
    LOCATION_REFINE_SEARCH(R.string.permission_explanation_location_refine_search_message, Permission.LOCATION),
    LOCATION_REFINE_SEARCH_DENIED(R.string.permission_explanation_location_refine_search_message_denied, Permission.LOCATION, true),
    MICROPHONE(R.string.permission_explanation_microphone_message, Permission.MICROPHONE),
    MICROPHONE_DENIED(R.string.permission_explanation_microphone_message_denied, Permission.MICROPHONE, true),
    STORAGE_ATTACHMENT(R.string.permission_explanation_storage_attachment_title, R.string.permission_explanation_storage_attachment_message),
    STORAGE_REQUIRED(R.string.permission_explanation_storage_export_resource_message, Permission.STORAGE),
    STORAGE_REQUIRED_DENIED(R.string.permission_explanation_storage_export_resource_message_denied, Permission.STORAGE, true),
    CONTACTS_CARD_SCAN(R.string.permission_explanation_contacts_card_scan_title, R.string.permission_explanation_contacts_card_scan_message),
    CONTACTS_WORK_CHAT_THREAD(R.string.permission_explanation_contacts_work_chat_title, R.string.permission_explanation_contacts_work_chat_message),
    CAMERA(R.string.amsc_permission_explanation_camera_message, Permission.CAMERA),
    CAMERA_DENIED(R.string.amsc_permission_denied_explanation_camera_message, Permission.CAMERA, true),
    ;

    private final Permission mPermission;
    private final boolean mLinkSettings;
    @StringRes
    private final int mMessageId;
    @StringRes
    private final int mTitleId;
    private final boolean mDeniedForever;

    @StringRes
    int getMessageId() {
      return mMessageId;
    }

    Permission getPermission() {
      return mPermission;
    }

    @StringRes
    int getTitleId() {
      return mTitleId;
    }

    boolean isDeniedForever() {
      return mDeniedForever;
    }

    boolean isLinkSettings() {
      return mLinkSettings;
    }

    ExplanationType(@StringRes int messageId, @NonNull Permission permission) {
      this(messageId, permission, false);
    }

    /**
     * A title id of 0 makes onCreate skip the title. mLinkSettings is always true for
     * permission-based types.
     */
    ExplanationType(@StringRes int messageId, @NonNull Permission permission, boolean deniedForever) {
      mTitleId = 0;
      mMessageId = messageId;
      mPermission = permission;
      mDeniedForever = deniedForever;
      mLinkSettings = true;
    }

    /**
     * The permission is null here, but onActivityResult reads it only after a settings launch, and
     * that launch exists only for link-settings types.
     */
    ExplanationType(@StringRes int titleId, @StringRes int messageId) {
      mTitleId = titleId;
      mMessageId = messageId;
      mPermission = null;
      mDeniedForever = false;
      mLinkSettings = false;
    }
  }

  /**
   * REQUEST_SETTINGS is this activity's own launch of the settings screen. REQUEST_PERMISSION goes
   * back to the callers of the start methods.
   */
  private static final int REQUEST_SETTINGS = 9280;
  private static final int REQUEST_PERMISSION = 8290;

  /**
   * Holds one latch per type, so concurrent waiters on the same type share one dialog. latches is
   * also the lock for both maps' latch handling. results keeps the last choice per type and is not
   * cleared here.
   */
  private static final Map<ExplanationType, CountDownLatch> latches = new EnumMap<>(ExplanationType.class);
  private static final Map<ExplanationType, Boolean> results = new EnumMap<>(ExplanationType.class);

  @WorkerThread
  public static PermissionHelper.PermissionResult awaitPermission(Context context, Permission permission, ExplanationType explanation) {
    // Fast path: a permission that is already granted needs no dialog.
    if (PermissionHelper.getInstance().isGranted(permission)) {
      return PermissionHelper.PermissionResult.GRANTED;
    }

    PermissionHelper.PermissionResult result = PermissionHelper.getInstance().checkPermission(permission);
    // Only EXPLAIN blocks; any other result from checkPermission is returned unchanged.
    if (result == PermissionHelper.PermissionResult.EXPLAIN) {
      // Awaiting on the main thread would block the thread the dialog runs on, so the latch could
      // never open.
      if (Looper.myLooper() == Looper.getMainLooper()) {
        throw new IllegalStateException("Don't call this method from the UI thread");
      }

      CountDownLatch latch;
      synchronized (latches) {
        latch = latches.get(explanation);
        // Only the first caller for a type launches the dialog. Later callers, or a type already
        // registered by a start method, just wait on the existing latch.
        if (latch == null) {
          latch = new CountDownLatch(1);
          latches.put(explanation, latch);

          Intent intent = createExplanationIntent(context, explanation);
          if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          }
          context.startActivity(intent);
        }
      }

      try {
        // Returns once onStop counts down. An interruption is only logged, and execution continues
        // with whatever result is stored.
        latch.await();
      } catch (InterruptedException e) {
        LOGGER.error("Interruption while waiting for explanation to close", e);
      }

      // Only a positive choice triggers a recheck; otherwise the EXPLAIN result is returned.
      if (Boolean.TRUE.equals(results.get(explanation))) {
        result = PermissionHelper.getInstance().checkPermission(permission);
      }
    }

    return result;
  }

  /**
   * The enum travels as a Serializable extra and is read back in onCreate.
   */
  public static Intent createExplanationIntent(@NonNull Context context, ExplanationType explanation) {
    Intent intent = new Intent(context, PermissionExplanationActivity.class);
    intent.putExtra(EXTRA_EXPLANATION, explanation);
    return intent;
  }

  private static final String EXTRA_EXPLANATION = "EXTRA_EXPLANATION";

  /**
   * Registering the latch before launching keeps a concurrent awaitPermission for the same type
   * from opening a second dialog.
   */
  public static void startFromActivity(Activity activity, ExplanationType explanationType) {
    registerLatch(explanationType);

    Intent intent = createExplanationIntent(activity, explanationType);
    activity.startActivityForResult(intent, REQUEST_PERMISSION);
  }

  public static void startFromFragment(Fragment fragment, ExplanationType explanationType) {
    registerLatch(explanationType);

    Intent intent = createExplanationIntent(fragment.getActivity(), explanationType);
    fragment.startActivityForResult(intent, REQUEST_PERMISSION);
  }

  public static void startFromSupportFragment(androidx.fragment.app.Fragment fragment, ExplanationType explanationType) {
    registerLatch(explanationType);

    Intent intent = createExplanationIntent(fragment.getContext(), explanationType);
    fragment.startActivityForResult(intent, REQUEST_PERMISSION);
  }

  /**
   * A permission string with no matching type returns silently without launching anything.
   */
  public static void startForPermission(androidx.fragment.app.Fragment fragment, String permission) {
    ExplanationType explanationType = explanationForPermission(permission, false);
    if (explanationType == null) {
      return;
    }

    registerLatch(explanationType);

    Intent intent = createExplanationIntent(fragment.getContext(), explanationType);
    fragment.startActivityForResult(intent, REQUEST_PERMISSION);
  }

  public static void startForDeniedPermission(androidx.fragment.app.Fragment fragment, String permission) {
    ExplanationType explanationType = explanationForPermission(permission, true);
    if (explanationType == null) {
      return;
    }

    registerLatch(explanationType);

    Intent intent = createExplanationIntent(fragment.getContext(), explanationType);
    fragment.startActivityForResult(intent, REQUEST_PERMISSION);
  }

  private static ExplanationType explanationForPermission(String permission, boolean denied) {
    // requireNonNull makes a null permission fail fast with NullPointerException. Only camera and
    // external-storage write are mapped, so WRITE_EXTERNAL_STORAGE with denied true gives
    // STORAGE_REQUIRED_DENIED.
    switch (Objects.requireNonNull(permission)) {
      case Manifest.permission.CAMERA:
        return denied ? ExplanationType.CAMERA_DENIED : ExplanationType.CAMERA;
      case Manifest.permission.WRITE_EXTERNAL_STORAGE:
        return denied ? ExplanationType.STORAGE_REQUIRED_DENIED : ExplanationType.STORAGE_REQUIRED;
      default:
        return null;
    }
  }

  /**
   * An existing latch is kept rather than replaced, so threads already waiting on it are still
   * released.
   */
  private static void registerLatch(ExplanationType explanationType) {
    synchronized (latches) {
      if (!latches.containsKey(explanationType)) {
        CountDownLatch latch = new CountDownLatch(1);
        latches.put(explanationType, latch);
      }
    }
  }

  /**
   * Sets the result only; callers must call finish themselves. Without an explanation, the result
   * code is still set but nothing is stored or attached.
   */
  protected void finishWithResult(boolean result) {
    Intent intent = new Intent();
    if (explanation != null) {
      results.put(explanation, result);
      intent.putExtra(EXTRA_EXPLANATION, explanation);
    }

    setResult(result ? RESULT_OK : RESULT_CANCELED, intent);
  }

  private ExplanationType explanation;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the return from settings is handled here. The settings resultCode is ignored, and the
    // reported result is whether the permission is granted now.
    if (requestCode != REQUEST_SETTINGS) {
      super.onActivityResult(requestCode, resultCode, data);
    } else {
      finishWithResult(PermissionHelper.getInstance().isGranted(explanation.getPermission()));
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    explanation = (ExplanationType) getIntent().getSerializableExtra(EXTRA_EXPLANATION);
    finishWithResult(false); // we must supply a result, so use false

    // A missing extra ends the activity at once; the false result set above is what the caller
    // receives.
    if (explanation == null) {
      LOGGER.error("No explanation selected", new NullPointerException());
      finish();
      return;
    }

    if (explanation.getTitleId() != 0) {
      setDialogTitle(explanation.getTitleId());
    }

    setMessage(explanation.getMessageId());

    if (explanation.isLinkSettings()) { // go to settings
      View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (v.getId() == R.id.positive_button) {

            // open settings
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            // The result comes back to onActivityResult under REQUEST_SETTINGS.
            startActivityForResult(intent, REQUEST_SETTINGS);

          } else {
            finishWithResult(false);
            finish();
          }
        }
      };

      // Types marked denied forever label the button go_to_settings; the others use settings.
      setPositiveButton(explanation.isDeniedForever() ? R.string.go_to_settings : R.string.settings, listener);
      setNegativeButton(R.string.cancel, listener);

    } else { // request again
      View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Positive means true and negative means false; the permission itself is not requested
          // here.
          finishWithResult(v.getId() == R.id.positive_button);
          finish();
        }
      };

      setPositiveButton(R.string.request_again, listener);
      setNegativeButton(R.string.deny, listener);
    }
  }

  @Override
  public MessageCard.CardShowContext getDismissEvent() {
    return null;
  }

  @Override
  protected void onStop() {
    super.onStop();

    // A stop that is not finishing, such as leaving for the settings screen, must not release
    // waiters before the choice is known.
    if (isFinishing() && explanation != null) {
      synchronized (latches) {
        // Removing the latch means the next awaitPermission for this type creates a fresh latch
        // and a new dialog.
        CountDownLatch latch = latches.remove(explanation);
        if (latch != null) {
          latch.countDown();
        }
      }
    }
  }
}

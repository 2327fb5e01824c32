/*
 * Hosts the multi-shot camera screen as an abstract activity. It ties the shared camera holder,
 * the image container and a set of fragments into one capture flow, and subclasses supply layout
 * details and the first-launch hint fragments. Camera lifecycle callbacks, permission results and
 * returns from launched activities all feed the `mState` state machine, which forwards every
 * change to fragments that implement `StateChangeListener`. Captured, imported or deleted images
 * go through `mImageContainer`, while `mPreviewHiddenCount` tracks how many overlays currently
 * cover the preview. Every way out ends in the `exit` overloads, which may first wait for a PDF or
 * a storage permission and then set the activity result, notify fragments and finish.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.annotation.UiThread;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.arch.common.lifecycleaware.ThemeValidator;
import com.evernote.android.camera.CameraException;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraStartOptions;
import com.evernote.android.camera.CameraLifecycleListener;
import com.evernote.android.camera.ui.BaseCameraActivity;
import com.evernote.android.camera.ui.CameraAdapter;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.BackPressFragment;
import com.evernote.android.multishotcamera.magic.fragment.BaseMagicFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraActionsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraSettingsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CaptureHintFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleBusinessCardFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleMagicModeFragment;
import com.evernote.android.multishotcamera.magic.fragment.ImagePreviewFragment;
import com.evernote.android.multishotcamera.magic.fragment.dialog.CameraOpenFailureDialogFragment;
import com.evernote.android.multishotcamera.magic.fragment.dialog.ConfirmExitDialogFragment;
import com.evernote.android.multishotcamera.magic.fragment.dialog.ExplainPermissionFragment;
import com.evernote.android.multishotcamera.magic.image.CleanupService;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.magic.task.AddToGalleryTask;
import com.evernote.android.multishotcamera.magic.task.CreateTrayBitmapTask;
import com.evernote.android.multishotcamera.magic.zxing.handler.ScanStateHandler;
import com.evernote.android.multishotcamera.task.InitNativeLibraryTask;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.android.multishotcamera.util.EvernoteAppHelper;
import com.evernote.android.multishotcamera.util.FileUtils;
import com.evernote.android.multishotcamera.util.SavePdfHelper;
import com.evernote.android.multishotcamera.util.StorageHelper;
import com.evernote.android.multishotcamera.util.TrackingHelper;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.client.AccountManager2;
import com.evernote.client.AccountUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.ScanCardLauncher;

import app.image.ServiceLevel;


import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.single.SingleJust;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import logging2.Logger2;

import io.reactivex.internal.functions.Functions;

import net.vrallev.android.task.TaskResult;

import scan.ScanEntryPoint;

import io.reactivex.plugins.RxJavaPlugins;

import schedulers.RxSchedulers;

public abstract class BaseMagicCameraActivity extends BaseCameraActivity implements ExplainPermissionFragment.Callback, SavePdfHelper.SavePdfAdapter {

    /**
     * Request code for `MagicGalleryActivity` started by `launchGallery`; `onActivityResult`
     * routes its result back by this value.
     */
    public static final int REQUEST_CODE_GALLERY = 7351;

    /**
     * Request codes for the activities this screen starts; each one picks a branch in
     * `onActivityResult`.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 7352;
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 7353;
    private static final int REQUEST_CARD_SCAN = 7354;
    private static final int REQUEST_CODE_ALBUM = 7355;

    /**
     * Keys under which `onSaveInstanceState` stores the hidden-preview count, the location-asked
     * flag, a pending result and the current state; `onCreate` reads them back on recreation.
     */
    private static final String EXTRA_PREVIEW_HIDDEN = "EXTRA_PREVIEW_HIDDEN";
    private static final String EXTRA_ASKED_FOR_LOCATION_PERMISSION = "EXTRA_ASKED_FOR_LOCATION_PERMISSION";
    private static final String EXTRA_PENDING_RESULT_INTENT = "EXTRA_PENDING_RESULT_INTENT";
    private static final String EXTRA_STATE = "EXTRA_STATE";

    /**
     * Holds the subscriptions of this activity, disposed in {@link #onDestroy()}.
     */
    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Current screen state, restored from the saved bundle or set to `PREVIEW_STOPPED`; only
     * `changeState` assigns it after `onCreate`.
     */
    protected State mState;

    protected StorageHelper mStorageHelper;

    // fragments
    protected ImagePreviewFragment mImagePreviewFragment;
    /**
     * Cached by the lazy getters below after the first lookup by tag; read them through the
     * getters, because the fields stay null until then.
     */
    protected CameraActionsFragment mCameraActionsFragment;
    protected CameraCaptureFragment mCameraCaptureFragment;

    protected ActivityVisibilityHelper mVisibilityHelper;

    protected EvernoteAppHelper mEvernoteAppHelper;
    protected MagicImageContainer mImageContainer;

    /**
     * Last preview state that `changeState` entered, kept even while `mState` is not a preview
     * state, so `changeDesireStateToPreview` can go back to it and `onBackPressed` can treat a
     * return from scan as a preview.
     */
    protected State mLastPreviewState;

    protected SavePdfHelper<BaseMagicCameraActivity> mSavePdfHelper;

    protected MagicIntent mMagicIntent;

    /**
     * Set by `exit(boolean, boolean)` and read only when an `IMAGES` result is built.
     */
    private boolean mNeedOpenOCR;

    /**
     * Session id read from the camera holder when a preview starts; `isPreviewStarted` passes it
     * back so it checks this activity's own session.
     */
    private int mPreviewSessionId;
    /**
     * Nesting counter for overlays that hide the preview; only `onPreviewHidden` changes it after
     * `onCreate`, and it survives recreation.
     */
    private int mPreviewHiddenCount;

    private Handler mHandler;
    /**
     * Entry point fetched in `onCreate`; the code casts it to `ScanCardLauncher` for the paywall,
     * the card-scan intent and the new-note launch.
     */
    private ScanEntryPoint mStatelessAdapter;

    /**
     * Guards `onAppHelperLoaded` so it runs at most once per activity instance; `onCreate` seeds
     * it with the helper's initialized flag.
     */
    private boolean mAppHelperLoaded;
    /**
     * Saved across recreation so the location explanation is shown at most once per activity, even
     * after rotation.
     */
    private boolean mAskedForLocationPermission;

    private FleBusinessCardFragment mFleBusinessCardFragment;
    private FleMagicModeFragment mFleMagicModeFragment;

    /**
     * Result kept while the storage permission is requested during `exit`;
     * `onRequestPermissionsResult` replays it with `forceQuit` set.
     */
    private MagicResultIntent mPendingResultIntent;
    /**
     * Album result that came back before the app helper could resolve its paths; the service
     * connection callback retries it once the helper is ready.
     */
    private Intent mAlbumResultIntent;

    /**
     * Drops the window background once the preview covers the screen; it is scheduled when the
     * preview starts and cancelled when the preview stops.
     */
    private final Runnable mNullWindowBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            getWindow().setBackgroundDrawable(null);
        }
    };

    /**
     * Bridges shared camera holder events into this activity; it is added in `onCreate` and
     * removed in `onDestroy`, because the holder is shared and would otherwise keep calling back
     * into a destroyed activity.
     */
    private final CameraLifecycleListener mLifecycleListener = new CameraLifecycleListener.Adapter() {
        @Override
        public void onCameraOpenedUi() {
            BaseMagicCameraActivity.this.onCameraOpenedUi();
        }

        @Override
        public void onCameraPreviewStartedExtension() {
            // Saved so that `isPreviewStarted` matches this exact preview session.
            mPreviewSessionId = mCameraHolder.getPreviewSessionId();

            // Geotagging is enabled at once if location is already granted; otherwise the
            // explanation appears only when the intent asks for it and it has not been shown
            // before.
            if (PermissionHelper.getInstance().isGranted(Permission.LOCATION)) {
                CameraHolder.getInstance().setLocationEnabled(BaseMagicCameraActivity.this, true);
            } else if (!mAskedForLocationPermission && mMagicIntent.isAskForLocationPermission()) {
                final ExplainPermissionFragment fragment = ExplainPermissionFragment.create(ExplainPermissionFragment.Explanation.LOCATION);
                // Posted to the main-looper handler so that the fragment transaction runs on the
                // main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mVisibilityHelper.replaceFragment(R.id.amsc_dialog_container, fragment, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    }
                });
            }

            // Every preview start moves the screen into a preview state, either the restored one
            // or the one the intent asks for.
            changeDesireStateToPreview();
        }


        @Override
        public void onCameraPreviewStartedUi() {
            mHandler.postDelayed(mNullWindowBackgroundRunnable, 2000L); // null out window background after 2 seconds
            onPreviewStartedUI();
        }

        @Override
        public void onCameraPreviewStopped() {
            CameraHolder.getInstance().setLocationEnabled(BaseMagicCameraActivity.this, false);
            changeState(State.PREVIEW_STOPPED);
        }

        @Override
        public void onCameraPreviewStoppedUi() {
            // reinstall window background
            mHandler.removeCallbacks(mNullWindowBackgroundRunnable);
            // Puts back a solid tray-gray background while there is no preview, and cancels the
            // pending runnable first so it cannot null that background afterwards.
            getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(BaseMagicCameraActivity.this, R.color.amsc_tray_gray)));
        }

        @Override
        public void onBadStateOccurred(CameraException cameraError) {
            // The failure dialog is posted to the main handler, like the other fragment changes
            // coming from camera callbacks.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mVisibilityHelper.showDialog(new CameraOpenFailureDialogFragment(), "CameraOpenFailureDialogFragment");
                }
            });

        }
    };

    private final EvernoteAppHelper.Callback mServiceLevelCallback = new EvernoteAppHelper.Callback() {
        @Override
        public void onServiceConnectionChanged(boolean ready) {
            // The first connection change marks the helper as loaded and fires `onAppHelperLoaded`
            // a single time, which may then show the magic-mode hint.
            if (!mAppHelperLoaded) {
                mAppHelperLoaded = true;
                BaseMagicCameraActivity.this.onAppHelperLoaded();
            }

            // Replays an album result that `onActivityResult` could not resolve earlier. The field
            // is cleared before handling, so the result is processed only once; an empty path list
            // does nothing.
            if (ready && mAlbumResultIntent != null) {
                List<String> resultFiles = mEvernoteAppHelper.getAlbumResultPaths(mAlbumResultIntent);
                mAlbumResultIntent = null;

                if (resultFiles != null && resultFiles.size() > 0) {
                    handleAlbumResult(resultFiles);
                }
            }
        }

        @Override
        public void onServiceLevelChanged(@NonNull ServiceLevel oldLevel, @Nullable ServiceLevel newLevel) {
            Logger2.logDebug("onServiceLevelChanged");

            // Levels are compared by reference, so setting the same level again is ignored.
            if (oldLevel != newLevel) {
                // Resets the account manager only when the app-start component reports forked
                // mode.
                boolean enabledForked = CrashReporter.getAppStartComponent().getForked();
                AccountManager2 accountManager2 = com.evernote.util.AccountUtils.accountManager();

                if (enabledForked) {
                    accountManager2.reset();
                }

                // When a level change makes business cards available while the business-card hint
                // is up, the hint is closed without animation and the card scan starts for the
                // image it held, if that image was detected as a business card.
                if (mEvernoteAppHelper.isBusinessCardAllowed(mStatelessAdapter) && mFleBusinessCardFragment != null) {
                    MagicImage image = hideBusinessCardFle(false);

                    if (image != null && image.getDetectedMode() == ImageMode.BUSINESS_CARD) {
                        launchCardScan(image, false);
                    }
                }
            }
        }
    };

    private final MagicImageContainer.ImageChangeListener mImageChangeListener = new MagicImageContainer.ImageChangeAdapter() {
        @Override
        public void onImageUpdated(MagicImage image, int imagePosition, int totalImages, @NonNull Set<MagicImage.Field<?>> changedFields) {
            // Only mode changes matter here: when an image leaves `PROCESSING` and no processing
            // images remain, fragments hear that processing is finished.
            if (changedFields.contains(MagicImage.IMAGE_MODE)) {
                if (getProcessingImageCount() == 0) {
                    onProcessingFinished();
                }
            }
        }
    };

    /**
     * The lazy getters find fragments by tag and cache the result. They return null while no
     * fragment with that tag has been added, and once cached the fragment is not looked up again.
     */
    public CameraCaptureFragment getCameraCaptureFragment() {
        if (mCameraCaptureFragment == null) {
            mCameraCaptureFragment = (CameraCaptureFragment) getSupportFragmentManager().findFragmentByTag("CameraCaptureFragment");
        }
        return mCameraCaptureFragment;
    }
    public CameraActionsFragment getCameraActionsFragment() {
        if (mCameraActionsFragment == null) {
            mCameraActionsFragment = (CameraActionsFragment) getSupportFragmentManager().findFragmentByTag("CameraActionsFragment");
        }
        return mCameraActionsFragment;
    }

    public ImagePreviewFragment getImagePreviewFragment() {
        if (mImagePreviewFragment == null) {
            mImagePreviewFragment = (ImagePreviewFragment) getSupportFragmentManager().findFragmentByTag("ImagePreviewFragment");
        }
        return mImagePreviewFragment;
    }

    public State getState() {
        return mState;
    }

    public MagicIntent getMagicIntent() {
        return mMagicIntent;
    }

    /**
     * Removes the business-card hint and returns the image it showed, or null if no hint was up.
     * The call to `onPreviewHidden(false)` releases one level of the preview-hidden counter.
     */
    public MagicImage hideBusinessCardFle(boolean animated) {
        MagicImage image = null;

        if (mFleBusinessCardFragment != null) {
            image = mFleBusinessCardFragment.getImage();

            mVisibilityHelper.removeFragment(mFleBusinessCardFragment,
                    animated ? FragmentTransaction.TRANSIT_FRAGMENT_FADE : FragmentTransaction.TRANSIT_NONE);

            mFleBusinessCardFragment = null;
            onPreviewHidden(false);
        }

        return image;
    }

    /**
     * Shows the scan paywall through the entry point, passing whether the app helper wants an
     * incentive shown, and always returns true.
     */
    public boolean showBusinessCardFle(MagicImage image) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        boolean showIncentive = getEvernoteAppHelper().showIncentive();
        ((ScanCardLauncher) mStatelessAdapter)
                .showScanPaywall(this, supportFragmentManager, "", "ctxt_businesscard_overlay_unlock", showIncentive);
        return true;
    }

    public EvernoteAppHelper getEvernoteAppHelper() {
        return mEvernoteAppHelper;
    }

    @TaskResult(id = "loadNativeLibrary")
    public void onNativeLibraryLoaded(Boolean ready) {
        Logger2.logDebug("Native library loaded");
    }

    public StorageHelper getStorageHelper() {
        return mStorageHelper;
    }

    /**
     * Can be called from image-container callbacks on any thread; off the main looper it re-posts
     * itself through `runOnUiThread`, so the fragments are notified on the UI thread.
     */
    private void onProcessingFinished() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onProcessingFinished();
                }
            });
        } else {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseMagicFragment) {
                    ((BaseMagicFragment) fragment).onProcessingFinished();
                }
            }
        }
    }

    /**
     * Called after all the images are removed from {@link MagicImageContainer} container.
     */
    public void onImagesCleared() {

    }

    @UiThread
    public void onPreviewHidden(boolean hidden) {
        if (hidden) {
            mPreviewHiddenCount++;
        } else {
            mPreviewHiddenCount = Math.max(0, mPreviewHiddenCount - 1); // never below zero
        }

        Logger2.logDebug("onPreviewHidden %b, count %d", hidden, mPreviewHiddenCount);

        // Fragments hear only the edges of the counter. For example, two hides give counts 1 and 2
        // and notify only at 1; two shows give 1 and 0 and notify only at 0.
        if (hidden && mPreviewHiddenCount == 1 || !hidden && mPreviewHiddenCount == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseMagicFragment) {
                    ((BaseMagicFragment) fragment).onPreviewHidden(hidden);
                }
            }
        }
    }

    /**
     * True while at least one overlay still hides the preview.
     */
    public boolean isPreviewHidden() {
        return mPreviewHiddenCount > 0;
    }

    public boolean isPreviewStarted() {
        return mCameraHolder.isPreviewStarted(mTextureView, mPreviewSessionId);
    }

    /**
     * Counts the images still in `PROCESSING` mode; the container is asked with `false` for its
     * second argument, as in the other calls here.
     */
    public int getProcessingImageCount() {
        return mImageContainer.getSize(ImageMode.PROCESSING, false);
    }

    /**
     * Builds a tracking label from the magic mode and the flash setting. For example, magic mode
     * on with `AUTO` flash gives `auto_lightauto`, and manual mode with any flash mode not listed
     * gives `manual_lightoff`.
     */
    public String getTrackFlashAndMagicLabel() {
        StringBuilder builder = new StringBuilder();

        if (getCameraActionsFragment().isMagicModeEnabled()) {
            builder.append("auto");
        } else {
            builder.append("manual");
        }

        builder.append("_");

        switch (mCameraHolder.getCameraSettings().getFlashMode()) {
            case ALWAYS_FLASH:
            case TORCH:
                builder.append("lighton");
                break;
            case AUTO:
            case RED_EYE:
                builder.append("lightauto");
                break;
            default:
                builder.append("lightoff");
                break;
        }

        return builder.toString();
    }

    @Nullable
    public abstract AutoCaptureFragment getAutoCaptureFragment();

    @Nullable
    public abstract CaptureHintFragment getCaptureHintFragment();

    public abstract int getTrayWidthLand();

    public abstract int getTrayHeightPort();

    public abstract boolean isAutoCaptureEnabled();

    public abstract boolean showFle(boolean shouldEnable, boolean justAdded);

    public abstract boolean canStartAutoCapture();

    /**
     * True while the business-card hint exists, or while the magic-mode hint exists and reports
     * itself as showing.
     */
    public boolean isFullscreenFleShowing() {
        return mFleBusinessCardFragment != null ||
                (mFleMagicModeFragment != null && mFleMagicModeFragment.isShowing());
    }

    /**
     * Creates a new {@link FleMagicModeFragment} or returns null, if a fle should not be shown.
     */
    @Nullable
    protected abstract FleMagicModeFragment createFleMagicModeFragment();


    /**
     * Both capture entry points forward to the capture fragment, which must already be added,
     * since the getter can return null.
     */
    @UiThread
    public void onCapturePressed(boolean autoFocus, boolean takeFullSize) {
        getCameraCaptureFragment().onCapturePressed(autoFocus, takeFullSize);
    }

    @UiThread
    public void onCaptureLongPressed(@RawRes int imageResource) {
        getCameraCaptureFragment().onCaptureLongPressed(imageResource);
    }

    /**
     * Turns on autofocus and preview on the adapter created by the base class.
     */
    @Override
    protected CameraAdapter createCameraAdapter() {
        CameraAdapter adapter = super.createCameraAdapter();
        adapter.setAutoFocusEnabled(true);
        adapter.setPreviewEnabled(true);
        return adapter;
    }

    /**
     * The order matters here. The camera holder is initialized and the camera opened (only on a
     * fresh start) before anything else. The container, intent wrapper and helpers are built
     * before `super.onCreate`, so fragments restored there can already reach them. Listeners, the
     * handler and the restored fields come after, because they use views and the fragment manager
     * that exist only after `super.onCreate`.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mStatelessAdapter = ScanEntryPoint.getInstance(this);

        // validates the theme
        new ThemeValidator(this);

        // Initializes the shared holder only if nothing has done so yet.
        if (!CameraHolder.isInitialized()) {
            CameraHolder.initialize(this);
        }

        if (mCameraHolder == null) {
            mCameraHolder = CameraHolder.getInstance();
        }

        // On recreation the camera is not opened here; the lifecycle listener still receives the
        // holder's events.
        if (savedInstanceState == null) {
            // start loading instantly
            mCameraHolder.openCamera(new CameraStartOptions.Default(), true);
        }

        mImageContainer = MagicImageContainer.create(this);
        mImageContainer.addImageChangeListener(mImageChangeListener);

        // Restores the state from the bundle, otherwise starts in `PREVIEW_STOPPED` until the
        // preview-started callback picks a preview state.
        mState = (savedInstanceState != null) ? savedInstanceState.<State>getParcelable(EXTRA_STATE) : State.PREVIEW_STOPPED;
        mMagicIntent = MagicIntent.wrap(getIntent());
        mPendingResultIntent = savedInstanceState != null ? (MagicResultIntent) savedInstanceState.getParcelable(EXTRA_PENDING_RESULT_INTENT) : null;

        AutoCaptureCapable.init();

        // The last used camera is restored only on a fresh start and only when the intent does not
        // force magic mode.
        if (savedInstanceState == null) {
            if (!mMagicIntent.isForceMagicMode()) {
                mCameraHolder.setCameraType(CameraSettingsFragment.getLastCameraType(this), null);
            }
        }

        if (mMagicIntent.isSimulateSlowCache()) {
            MagicBitmapCache.instance().setSimulateSlowCache(true);
        }

        // AppHelper initialization
        mEvernoteAppHelper = new EvernoteAppHelper(this, mServiceLevelCallback, ServiceLevel.BASIC, savedInstanceState, mMagicIntent.isFromWidget());
        // If the helper is already initialized, the service callback will not call
        // `onAppHelperLoaded`, so the hint check at the end of `onCreate` takes its place.
        mAppHelperLoaded = mEvernoteAppHelper.isInitialized();

        // The storage and PDF helpers share the container, app helper and intent built above, so
        // those must exist first.
        mStorageHelper = new StorageHelper(mImageContainer, mEvernoteAppHelper, mMagicIntent);

        mSavePdfHelper = new SavePdfHelper<>(this, mMagicIntent, mStorageHelper, savedInstanceState);

        super.onCreate(savedInstanceState);
        setRotationAnimation();

        mVisibilityHelper = ActivityVisibilityHelper.get(this);

        // The listener is added only after `mHandler` and the visibility helper exist, both of
        // which its callbacks use.
        mCameraHolder.addLifecycleListener(mLifecycleListener);
        mHandler = new Handler(Looper.getMainLooper());

        mTextureView.setListenForOrientationChange(true);
        mTextureView.setKeepScreenOn(true);

        // On recreation, counters and flags come from the bundle and the hint fragments are found
        // again by tag. On a fresh start the native library load begins, and its result arrives in
        // `onNativeLibraryLoaded`.
        if (savedInstanceState != null) {
            mPreviewHiddenCount = savedInstanceState.getInt(EXTRA_PREVIEW_HIDDEN, 0);
            mAskedForLocationPermission = savedInstanceState.getBoolean(EXTRA_ASKED_FOR_LOCATION_PERMISSION, false);

            mFleBusinessCardFragment = (FleBusinessCardFragment) getSupportFragmentManager().findFragmentByTag("FleBusinessCardFragment");
            mFleMagicModeFragment = (FleMagicModeFragment) getSupportFragmentManager().findFragmentByTag("FleMagicModeFragment");
        } else {
            new InitNativeLibraryTask().start(this, "loadNativeLibrary");
        }

        // Covers a helper that was ready before `onCreate`; otherwise `onAppHelperLoaded` shows
        // the hint later.
        if (mEvernoteAppHelper.isInitialized()) {
            showMagicModeFleIfNecessary();
        }
    }

    /**
     * Undoes the registrations from `onCreate` and disposes album-import work still running.
     */
    @Override
    protected void onDestroy() {
        mCameraHolder.removeLifecycleListener(mLifecycleListener);
        mImageContainer.removeImageChangeListener(mImageChangeListener);
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on the hardware camera key triggers autofocus, and releasing the key
        // captures; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            getCameraActionsFragment().autoFocus();
            return true;
        } else {
            return super.onKeyLongPress(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            getCameraActionsFragment().onCapturePressed();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;

        // The first added `BackPressFragment` that returns true consumes the press; the loop stops
        // there.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BackPressFragment && fragment.isAdded() && ((BackPressFragment) fragment).onBackPressed()) {
                handled = true;
                break;
            }
        }

        if (!handled) {
            // The screen closes at once only when no images exist and the user is in a preview
            // state, or came from scan. In every other case a confirmation dialog is shown first.
            if (mImageContainer.isEmpty(false) && (mState.isPreviewState() || mLastPreviewState == State.SCAN)) {
                exit(false);
            } else {
                mVisibilityHelper.showDialog(new ConfirmExitDialogFragment(), "ConfirmExitDialogFragment");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mEvernoteAppHelper.onSaveInstanceState(outState);

        outState.putInt(EXTRA_PREVIEW_HIDDEN, mPreviewHiddenCount);
        outState.putBoolean(EXTRA_ASKED_FOR_LOCATION_PERMISSION, mAskedForLocationPermission);
        outState.putParcelable(EXTRA_STATE, mState);

        // The pending result is written only if present; `onCreate` then reads null from the
        // bundle when it is absent.
        if (mPendingResultIntent != null) {
            outState.putParcelable(EXTRA_PENDING_RESULT_INTENT, mPendingResultIntent);
        }

        mSavePdfHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onPermissionExplained(ExplainPermissionFragment.Explanation explanation, boolean ok) {
        // Camera explanations either exit without a result or open the app's system settings,
        // whose return `onActivityResult` checks again. The location explanation asks for the
        // permission, and the denied-location one opens settings. Any other explanation throws.
        switch (explanation) {
            case CAMERA:
            case CAMERA_DENIED: {
                if (!ok) {
                    exit(false);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_CODE_CAMERA_PERMISSION);
                }
            }
            break;
            case LOCATION: {
                if (ok) {
                    askForLocationPermission();
                }
            }
            break;
            case LOCATION_DENIED: {
                if (ok) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_CODE_LOCATION_PERMISSION);
                }
            }
            break;
            default:
                throw new IllegalStateException("not implemented");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionHelper.PermissionResult cameraPermission = PermissionHelper.getInstance().getResult(Permission.CAMERA, permissions, grantResults);
        PermissionHelper.PermissionResult locationPermission = PermissionHelper.getInstance().getResult(Permission.LOCATION, permissions, grantResults);

        ExplainPermissionFragment fragment = null;

        if (cameraPermission == PermissionHelper.PermissionResult.EXPLAIN) {
            fragment = ExplainPermissionFragment.create(ExplainPermissionFragment.Explanation.CAMERA);
        } else if (cameraPermission == PermissionHelper.PermissionResult.DENIED) {
            fragment = ExplainPermissionFragment.create(ExplainPermissionFragment.Explanation.CAMERA_DENIED);
        }

        // Any answer about location, granted or not, ends the request started in
        // `askForLocationPermission`. The preview is turned back on and the hidden level taken
        // there is released, and geotagging starts only when the permission was granted.
        if (locationPermission != PermissionHelper.PermissionResult.NOT_REQUESTED) {
            mCameraAdapter.setPreviewEnabled(true);
            onPreviewHidden(false);

            if (locationPermission == PermissionHelper.PermissionResult.GRANTED) {
                CameraHolder.getInstance().setLocationEnabled(this, true);
            }
        }

        if (fragment != null) {
            mVisibilityHelper.replaceFragment(R.id.amsc_dialog_container, fragment, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }

        // One storage result can serve two waiters: a PDF export waiting for the permission, and
        // an exit that was paused in the private `exit`.
        PermissionHelper.PermissionResult storagePermission = PermissionHelper.getInstance().getResult(Permission.STORAGE, permissions, grantResults);

        if (mSavePdfHelper.isWaitingForStoragePermission()) {
            mSavePdfHelper.exportPdfOnStoragePermissionGranted(storagePermission);
        }

        // Replays the paused exit with `forceQuit` set, so a denial ends the screen without saving
        // to the gallery instead of asking again.
        if (mPendingResultIntent != null && (storagePermission == PermissionHelper.PermissionResult.DENIED || storagePermission == PermissionHelper.PermissionResult.GRANTED)) {
            exit(mPendingResultIntent, true);
        }
    }

    /**
     * The service callback may arrive off the UI thread, so the hint check is posted with
     * `runOnUiThread`.
     */
    protected void onAppHelperLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMagicModeFleIfNecessary();
            }
        });
    }

    /**
     * Subclasses can return false to suppress the magic-mode hint entirely.
     */
    protected boolean isNeedShowMagicModeFle() {
        return true;
    }

    /**
     * Called on the UI thread after the camera preview was started.
     */
    protected void onPreviewStartedUI() {

    }

    /**
     * Called on the UI thread after the camera was opened.
     */
    protected void onCameraOpenedUi() {
        // The camera must be ready before the hint can show, so opening the camera runs the check
        // once more.
        showMagicModeFleIfNecessary();
    }

    @UiThread
    private void showMagicModeFleIfNecessary() {
        if (!isNeedShowMagicModeFle()) {
            return;
        }

        // The null check stops a second hint from being added. It is called from `onCreate`,
        // `onAppHelperLoaded` and `onCameraOpenedUi`, and returns early until the camera is ready.
        if (mFleMagicModeFragment == null && FleMagicModeFragment.shouldShow(this) && mCameraHolder.isCameraReady()) {
            // Skips the hint on devices with fewer than two cameras when the current camera does
            // not face back.
            if (mCameraHolder.getCameraCount() < 2 && mCameraHolder.getFacing() != CameraHolder.Facing.BACK) {
                Logger2.logInfo("Not show magic mode FLE, device has only a front facing camera");
                return;
            }
            mFleMagicModeFragment = createFleMagicModeFragment();

            if (mFleMagicModeFragment != null) {
                mVisibilityHelper.addFragment(R.id.amsc_fullscreen_container_top,
                        mFleMagicModeFragment, 0, "FleMagicModeFragment");
            }
        }
    }

    /**
     * Marks location as asked before requesting, so the preview-start callback will not show the
     * explanation again.
     */
    private void askForLocationPermission() {
        mAskedForLocationPermission = true;

        // disable preview while the permission is requested
        mCameraAdapter.setPreviewEnabled(false);
        // Takes one level of the preview-hidden counter; `onRequestPermissionsResult` releases it
        // when the location answer arrives.
        onPreviewHidden(true);

        PermissionHelper.getInstance().requestPermission(Permission.LOCATION, this);
    }

    /**
     * Imports album files on the io scheduler. Each file becomes a new container image in
     * `PROCESSING` mode with auto capture and magic mode off, and the UI work for each image is
     * posted back to the main thread.
     */
    private void handleAlbumResult(List<String> resultFiles) {
        // The emitted empty string is only a trigger to run the body on RxSchedulers.io().
        // The value itself is ignored. The disposable goes into mCompositeDisposable, so the work
        // is disposed in onDestroy, and errors go to IoSchedulers.errorConsumer.
        Disposable disposable = RxJavaPlugins.onAssembly(new SingleJust<>(""))
                .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.io())
                .subscribe(ignored -> {
                    for (String path : resultFiles) {
                        byte[] data = FileUtils.readFile(new File(path));
                        // The whole file is read into memory and then handed to the container.
                        MagicImage image = mImageContainer.createNewImage(data)
                                .edit().setImageMode(ImageMode.PROCESSING).setAutoCapture(false)
                                .setMagicMode(false).apply();

                        // For each image, the UI step switches to a preview state, schedules
                        // processing and builds the tray thumbnail. It consumes the auto-capture
                        // document preview if that fragment exists.
                        runOnUiThread(() -> {
                            CameraCaptureFragment cameraCaptureFragment = getCameraCaptureFragment();

                            changeStateToPreview();
                            cameraCaptureFragment.schedulePageCamTask(image, false);

                            AutoCaptureFragment autoCaptureFragment = getAutoCaptureFragment();
                            Bitmap previewBitmap = autoCaptureFragment != null ? autoCaptureFragment.consumeDocumentPreview() : null;

                            CreateTrayBitmapTask trayBitmapTask = new CreateTrayBitmapTask(image, previewBitmap);
                            trayBitmapTask.start(cameraCaptureFragment, "createBitmapTrayCapture");
                        });
                    }
                    // Posted after all the per-image UI tasks, so tracking runs once the imports
                    // are queued; the label depends on whether OCR is active.
                    runOnUiThread(() -> {
                        TrackingHelper trackingHelper = mEvernoteAppHelper.getTrackingHelper();
                        if (getCameraActionsFragment().isOcr()) {
                            trackingHelper.trackEvent("ocr", "ocr_gallery_success", "", 0);
                        } else {
                            trackingHelper.trackEvent("ocr", "photo_gallery_success", "", 0);
                        }
                    });
                }, Functions.ERROR_CONSUMER);
        mCompositeDisposable.add(disposable);
    }

    /**
     * Opens the gallery at the given image position, with shared-element options when they are
     * given; the result comes back under `REQUEST_CODE_GALLERY`.
     */
    public void launchGallery(int imagePosition, @Nullable ActivityOptionsCompat options, @Nullable ImageMode imageMode) {
        Intent intent = MagicGalleryActivity
                .create(this, imagePosition, getMagicIntent(), imageMode);
        // Hands this activity's launch intent and the new intent to `switchAccountFromIntent`, as
        // is also done before starting the card scan.
        AccountUtils.switchAccountFromIntent(getIntent(), intent);

        if (options != null) {
            startActivityForResult(intent, REQUEST_CODE_GALLERY, options.toBundle());
        } else {
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        }
    }

    /**
     * Passes the image as a business-card result in the extras. The transition options are built
     * by the preview fragment only when `transition` is true, and the result comes back under
     * `REQUEST_CARD_SCAN`.
     */
    public void launchCardScan(MagicImage image, boolean transition) {
        Bundle extras = MagicBusinessCardIntent.fromMagicIntent(mMagicIntent)
                .setImageResult(image.toMagicImageResult())
                .getBundle();

        ActivityOptionsCompat options = null;
        if (transition) {
            options = getImagePreviewFragment().createBusinessCardAnimationOptions(image);
        }

        Intent intent = ((ScanCardLauncher) mStatelessAdapter).createScanIntent(this).putExtras(extras);
        AccountUtils.switchAccountFromIntent(getIntent(), intent);

        if (options != null) {
            startActivityForResult(intent, REQUEST_CARD_SCAN, options.toBundle());
        } else {
            startActivityForResult(intent, REQUEST_CARD_SCAN);
        }
    }

    /**
     * Nothing happens when the app helper offers no album intent; `maxCount` goes in as
     * `EXTRA_MAX_COUNT`.
     */
    public void launchAlbum(int maxCount) {
        Intent intent = mEvernoteAppHelper.createAlbumIntent();
        if (intent != null) {
            intent.putExtra("EXTRA_MAX_COUNT", maxCount);
            startActivityForResult(intent, REQUEST_CODE_ALBUM);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_GALLERY: {
                GalleryResultIntent resultIntent = GalleryResultIntent.wrap(data);
                boolean keepCameraOpen = resultIntent.getBusinessCardResultIntent().isKeepCameraOpen();

                // A gallery result exits as a business card only when it is OK, the image was
                // changed to a business card, it is the only image, and the camera need not stay
                // open. An OK result otherwise exits successfully with the gallery's selection.
                // Any other result goes back to the preview and capture fragments, which may be
                // null.
                if (resultCode == RESULT_OK && resultIntent.changedToBusinessCard() && mImageContainer.getSize(false) == 1 && !keepCameraOpen) {
                    exitBusinessCard();
                } else if (resultCode == RESULT_OK && !keepCameraOpen) {
                    exit(true, resultIntent.getResultSelection());
                } else {
                    ImagePreviewFragment fragment = getImagePreviewFragment();
                    if (fragment != null) {
                        fragment.onGalleryActivityResult();
                    }

                    CameraCaptureFragment cameraCaptureFragment = getCameraCaptureFragment();

                    if (cameraCaptureFragment != null) {
                        cameraCaptureFragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
            break;
            case REQUEST_CARD_SCAN: {
                MagicBusinessCardResultIntent resultIntent = MagicBusinessCardResultIntent.wrap(data);

                if (resultCode == RESULT_OK) {
                    // A successful scan of the only image exits as a business card. With more
                    // images, or when the camera should stay open, the scanned card image is
                    // deleted and capture goes on.
                    if (mImageContainer.getSize(false) == 1 && !resultIntent.isKeepCameraOpen()) {
                        exitBusinessCard();
                    } else {
                        MagicImage image = mImageContainer.getFirstImageWithMode(ImageMode.BUSINESS_CARD, false);
                        deleteImage(image);
                    }
                } else {
                    // anything but ok -> revert mode
                    MagicImage image = mImageContainer.getFirstImageWithMode(ImageMode.BUSINESS_CARD, false);

                    if (image != null) {
                        onModeChanged(image, ImageMode.DOCUMENT);
                    }

                    // After reverting the image to a document, the gallery reopens at that image
                    // when the scan reported a different target mode.
                    ImageMode newMode = resultIntent.getChangedMode();
                    if (newMode != ImageMode.BUSINESS_CARD && image != null) {
                        int imagePosition = mImageContainer.getPosition(image, false);
                        launchGallery(imagePosition, null, newMode);
                    }
                }
            }
            break;
            // Return from app settings after the camera explanation: the camera opens if access is
            // now granted; otherwise the screen exits without a result.
            case REQUEST_CODE_CAMERA_PERMISSION: {
                if (PermissionHelper.getInstance().isGranted(Permission.CAMERA)) {
                    mCameraAdapter.openCamera();
                    mEvernoteAppHelper.getTrackingHelper().trackPermissionGranted(Permission.CAMERA);
                } else {
                    exit(false);
                }
            }
            break;
            case REQUEST_CODE_LOCATION_PERMISSION: {
                if (PermissionHelper.getInstance().isGranted(Permission.LOCATION)) {
                    CameraHolder.getInstance().setLocationEnabled(this, true);
                    mEvernoteAppHelper.getTrackingHelper().trackPermissionGranted(Permission.LOCATION);
                }
            }
            break;
            case 849: { // business card feature unlocked
                if (resultCode == RESULT_OK) {
                    MagicImage image = hideBusinessCardFle(false);

                    mEvernoteAppHelper.getTrackingHelper().trackUpSell(TrackingHelper.UpSellEvent.UNLOCKED_FEATURE);
                    mEvernoteAppHelper.setLinkedInTrialActive(true);

                    if (image != null && image.getDetectedMode() == ImageMode.BUSINESS_CARD) {
                        launchCardScan(image, false);
                    }
                }
            }
            break;
            case REQUEST_CODE_ALBUM: {
                // A null path list means the helper cannot resolve the result yet, so the intent
                // is kept for the service callback to replay. An empty list is ignored.
                mAlbumResultIntent = null;
                if (data != null) {
                    List<String> resultFiles = mEvernoteAppHelper.getAlbumResultPaths(data);
                    if (resultFiles == null) {
                        mAlbumResultIntent = data;
                    } else if (resultFiles.size() > 0) {
                        handleAlbumResult(resultFiles);
                    }
                }
            }
            break;
            case 9887: { // storage permission for the PDF export
                if (PermissionHelper.getInstance().isGranted(Permission.STORAGE)) {
                    mSavePdfHelper.exportPdfOnStoragePermissionGranted(PermissionHelper.PermissionResult.GRANTED);
                } else {
                    mSavePdfHelper.exportPdfOnStoragePermissionGranted(PermissionHelper.PermissionResult.DENIED);
                }
            }
            break;
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
            break;
        }
    }

    /**
     * Only `TAG_CREATE_PDF` is rebound, to the PDF helper; other tags are ignored, and a null tag
     * throws in `requireNonNull`.
     */
    @Override
    public void onRebindObservable(@NonNull String tag) {
        switch (Objects.requireNonNull(tag)) {
            case "TAG_CREATE_PDF": {
                mSavePdfHelper.onRebindObservable();
            }
            break;
        }
    }

    /**
     * Detaches every fragment and runs the pending transactions before the base class handles the
     * change, then attaches them again and passes on the new configuration. While detaching, it
     * logs the fragment classes.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Detach all fragments before the configuration change and attach them again afterwards.

        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        // Log all fragments first.
        {
            StringBuilder log = new StringBuilder();
            log.append("{");
            for (Fragment f : fragments) {
                if (f != null) {
                    log.append(f.getClass()).append(", ");
                    mVisibilityHelper.detachFragment(f, FragmentTransaction.TRANSIT_NONE);
                } else {
                    log.append("null, ");
                }
            }

            getSupportFragmentManager().executePendingTransactions();
            // Remove ", ".
            if (log.length() >= 3) {
                // Trims the trailing separator. For example, `{A, ` becomes `{A`, and the closing
                // brace gives `{A}`. With no fragments the log is just `{`, of length 1, so
                // nothing is trimmed and it ends as `{}`.
                log.delete(log.length() - 2, log.length());
            }

            log.append("}");

            Logger2.logDebug("onConfigurationChanged, fragments %s", log);
        }

        super.onConfigurationChanged(newConfig);

        // Null entries in the list are skipped when attaching, and only `BaseMagicFragment`
        // instances get the configuration callback.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                mVisibilityHelper.attachFragment(fragment, FragmentTransaction.TRANSIT_NONE);
            }

            if (fragment instanceof BaseMagicFragment) {
                ((BaseMagicFragment) fragment).onConfigurationChangedExtension(newConfig);
            }
        }
    }

    public ScanEntryPoint getStatelessAdapter() {
        return mStatelessAdapter;
    }

    /**
     * Asks the window to crossfade instead of rotating when the orientation changes.
     */
    private void setRotationAnimation() {
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE;

        window.setAttributes(attrs);
    }

    /**
     * Called on every preview start. If the screen is already in a preview state it stays there;
     * otherwise it returns to the last preview state, and only when there is none, or it equals
     * the current state, does it consult the launch intent.
     */
    public void changeDesireStateToPreview() {
        Logger2.logDebug("changeDesireStateToPreview mState %s", mState);
        if (mState != null && mState.isPreviewState()) {
            return;
        }

        if (mLastPreviewState != null && mState != mLastPreviewState) {
            Logger2.logDebug("changeDesireStateToPreview return to last state: %s", mLastPreviewState);
            changeState(mLastPreviewState);
        } else {
            Intent intent = getIntent();
            // `EXTRA_CAMERA_STATE` holds an index into `State.values()`. Only `SCAN` is applied
            // directly, and every other index picks the normal preview state.
            if (intent.hasExtra("EXTRA_CAMERA_STATE")) {
                int stateIndex = intent.getIntExtra("EXTRA_CAMERA_STATE", 0);
                try {
                    State desireState =  State.values()[stateIndex];

                    if (desireState == State.SCAN) {
                        changeState(desireState);
                    } else {
                        changeStateToPreview();
                    }
                } catch (Exception e) {
                    // An index outside the enum throws, and the exception is logged here; the
                    // state is then left unchanged.
                    Logger2.logError("QRCODE_LOG: changeDesireStateToPreview exception: " + ScanStateHandler.getExceptionInfo(e));
                }
            } else {
                changeStateToPreview();
            }
        }
    }

    /**
     * <p>
     * Unified method change state
     * it can be change state exactly
     * </p>
     *
     * @param state the state to change
     */
    public void changeState(@NonNull final State state) {
        // Setting the current state again does nothing. A preview state is also remembered in
        // `mLastPreviewState` before the switch.
        if (mState == state) {
            return;
        } else if (state.isPreviewState()) {
            mLastPreviewState = state;
        }

        // `mState` changes at once on the calling thread, while the listeners are told later on
        // the UI thread with both the new and the old value.
        final State oldState = mState;
        mState = state;
        Logger2.logDebug("State changed, new %s old %s", state, oldState);

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            // The fragment list is copied, so the posted loop does not depend on later changes to
            // the fragment manager's list.
            final List<Fragment> finalFragments = new ArrayList<>(fragments);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Fragment fragment : finalFragments) {
                        if (fragment instanceof StateChangeListener) {
                            ((StateChangeListener) fragment).onStateChange(state, oldState);
                        }
                    }
                }
            });
        }
    }

    /**
     * Picks the preview state: `SELFIE` for the front camera, otherwise `MAGIC` when the actions
     * fragment allows magic mode and `MANUAL` when it does not. The actions fragment must exist
     * for the back camera.
     */
    public void changeStateToPreview() {
        Logger2.logDebug("changeStateToPreview");
        State state;
        if(mCameraHolder.getFacing() == CameraHolder.Facing.FRONT) {
            state = State.SELFIE;
        } else {
            state = getCameraActionsFragment().canStartMagicMode()
                    ? State.MAGIC
                    : State.MANUAL;
        }
        changeState(state);
    }

    /**
     * Whether the user can tap down shutter to start a capture process.
     * <p>
     * This value does not take processing into account. If an image is currently processed
     * but the user can already capture a new image, this method returns true.
     *
     * @return Whether a new capture process could start if the user hits the shutter button.
     */
    public boolean canCapture() {
        // Capture is blocked while any overlay hides the preview and while in `SCAN`.
        return !isPreviewHidden() && mState != State.SCAN;
    }

    /**
     * Ignores null. Position and processing count are read before the delete, because the preview
     * fragment needs the old position, and processing counts as finished only on a change from
     * above zero to zero.
     */
    public void deleteImage(MagicImage image) {
        if (image == null) {
            return;
        }

        int imagePosition = mImageContainer.getPosition(image, false);
        int processingCountBeforeDelete = getProcessingImageCount();
        image = mImageContainer.deleteImage(image);

        getImagePreviewFragment().notifyImageRemoved(image, imagePosition);

        // For example, deleting the only processing image takes the count from 1 to 0 and fires
        // `onProcessingFinished`; if no image was processing, nothing fires.
        if (processingCountBeforeDelete > 0 && getProcessingImageCount() == 0) {
            onProcessingFinished();
        }

        // Removing the last image runs the `onImagesCleared` hook.
        if (mImageContainer.isEmpty(false)) {
            onImagesCleared();
        }
    }

    /**
     * Applies the new mode and passes the edited image from `apply()` to the preview fragment.
     */
    public void onModeChanged(MagicImage image, ImageMode mode) {
        MagicImage changedImage = image.edit().setImageMode(mode).apply();
        getImagePreviewFragment().notifyImageChanged(changedImage);
    }

    /**
     * When the intent asks for successful cards to be deleted, the result carries no images and
     * the card image is deleted. Otherwise the full image list is returned. The business-card flag
     * also keeps the new-note launch from happening.
     */
    protected void exitBusinessCard() {
        MagicResultIntent resultIntent;

        if (mMagicIntent.isDeleteSuccessfulBusinessCard()) {
            resultIntent = MagicResultIntent.create(true, null);
            MagicImage image = mImageContainer.getFirstImageWithMode(ImageMode.BUSINESS_CARD, false);
            deleteImage(image);
        } else {
            resultIntent = MagicResultIntent.create(true, mImageContainer.createResultList());
        }

        exit(resultIntent.setBusinessCard(true));
    }

    /**
     * A successful exit whose preferred result type includes a PDF first creates the PDF when none
     * exists yet, and returns. The PDF helper later calls `onPdfCreated`, which exits with the
     * actual type.
     */
    public void exit(boolean success) {
        if (success) {
            ResultType resultType = mEvernoteAppHelper.getPreferredResultType();
            if (resultType == ResultType.IMAGES_AND_PDF || resultType == ResultType.PDF) {
                if (MagicImageContainer.instance().getResultPdfFilePath() == null) {
                    mSavePdfHelper.savePdf();
                    return;
                }
            }
        }
        // Every other case passes `ResultType.DEFAULT` to the type-based overload.
        exit(success, ResultType.DEFAULT);
    }

    @Override
    public SavePdfHelper<BaseMagicCameraActivity> getSavePdfHelper() {
        return mSavePdfHelper;
    }

    @Override
    public ResultType getResultType() {
        return mEvernoteAppHelper.getPreferredResultType();
    }

    /**
     * Callback from the PDF helper once the file exists; it finishes the exit paused in
     * `exit(boolean)`.
     */
    @Override
    public void onPdfCreated(@NonNull ResultType resultType) {
        exit(true, resultType);
    }

    /**
     * Stores the OCR flag for the `IMAGES` branch, then takes the normal exit path, which may
     * still wait for a PDF.
     */
    public void exit(boolean success, boolean needOpenOCR) {
        mNeedOpenOCR = needOpenOCR;
        exit(success);
    }

    /**
     * Maps the result type to a result intent. `IMAGES` adds the OCR flag, `IMAGES_AND_PDF`
     * carries both images and the PDF path, `PDF` carries only the path, `OPEN_ALBUM` only sets
     * the album flag, and any other type throws.
     */
    public void exit(boolean success, @NonNull ResultType resultType) {
        MagicResultIntent resultIntent;

        switch (resultType) {
            case IMAGES: {
                resultIntent = MagicResultIntent.create(success, mImageContainer.createResultList())
                        .setOpenOCR(mNeedOpenOCR);
            }
            break;

            case IMAGES_AND_PDF: {
                resultIntent = MagicResultIntent.create(
                        success, mImageContainer.createResultList())
                        .setPdfFilePath(MagicImageContainer.instance().getResultPdfFilePath());
            }
            break;

            case PDF: {
                resultIntent = MagicResultIntent.create(success, null)
                        .setPdfFilePath(MagicImageContainer.instance().getResultPdfFilePath());
            }
            break;

            case OPEN_ALBUM: {
                resultIntent = MagicResultIntent.create(success, null).setOpenAlbum(true);
            }
            break;

            default: {
                throw new IllegalStateException("not implemented");
            }
        }

        exit(resultIntent);
    }

    /**
     * The public single-argument exit never forces quitting, so it may pause to ask for the
     * storage permission.
     */
    public void exit(@NonNull MagicResultIntent resultIntent) {
        exit(resultIntent, false);
    }

    /**
     * Ends the screen with the given result. A successful result with gallery saving on and no
     * storage permission is stored and the permission requested, unless `forceQuit` is set, and
     * the method returns. With the permission granted, the result images and any deleted
     * business-card images are added to the gallery.
     */
    private void exit(@NonNull MagicResultIntent resultIntent, boolean forceQuit) {
        Logger2.logDebug("exit %b, forceQuit %b", resultIntent.isSuccess(), forceQuit);

        Intent data = null;

        if (resultIntent.isSuccess()) {
            if (mEvernoteAppHelper.isSaveToGalleryEnabled()) {
                boolean storageGranted = PermissionHelper.getInstance().isGranted(Permission.STORAGE);
                Logger2.logDebug("Saving to gallery, storage permission %b", storageGranted);

                if (storageGranted || forceQuit) {
                    if (storageGranted) {
                        new AddToGalleryTask(resultIntent.getImageResults()).start(this);
                        ArrayList<MagicImageResult> simulatedDeletionBCimages = mImageContainer.createResultListDeletedBusinessCard();
                        if (!simulatedDeletionBCimages.isEmpty()) {
                            new AddToGalleryTask(simulatedDeletionBCimages).start(this);
                        }
                    }
                } else {
                    // The request goes out, and `onRequestPermissionsResult` calls back here with
                    // `forceQuit` set.
                    mPendingResultIntent = resultIntent;
                    PermissionHelper.getInstance().requestPermission(Permission.STORAGE, this);
                    return;
                }
            }

            // Only success sets `RESULT_OK` with the built intent as data; failure sets
            // `RESULT_CANCELED` with no data.
            data = resultIntent.createIntent();
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }

        // Every `BaseMagicFragment` hears `onExit` with the final result before logging and
        // `finish`.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseMagicFragment) {
                ((BaseMagicFragment) fragment).onExit(resultIntent);
            }
        }

        //
        // Logging
        //

        ArrayList<MagicImageResult> images = resultIntent.getImageResults();

        // Logs the image count and each image's mode; a null list is logged as 0 images.
        StringBuilder logMessage = new StringBuilder()
                .append("captured ").append(images == null ? 0 : images.size()).append(" images");

        if (images != null && !images.isEmpty()) {
            logMessage.append(' ');
            ImageMode[] modes = new ImageMode[images.size()];

            for (int i = 0; i < modes.length; ++i) {
                modes[i] = images.get(i).getImageMode();
            }

            logMessage.append(Arrays.toString(modes));
        }

        Logger2.logDebug(logMessage.toString());

        //
        // Launch the new note activity
        //

        if (shouldLaunchNewNoteActivity(resultIntent)) {
            ((ScanCardLauncher) mStatelessAdapter).startNewNote(this, data != null ? data.getExtras() : null);
        }

        // Cleanup starts after `finish`, told whether the exit succeeded and whether a PDF path
        // was set.
        finish();

        CleanupService.start(this, resultIntent.isSuccess(), !TextUtils.isEmpty(resultIntent.getPdfFilePath()));
    }

    /**
     * A new note is started only for a result that is not a business card and has at least one
     * image, and only when the screen was started from scratch or the intent forces it.
     */
    private boolean shouldLaunchNewNoteActivity(MagicResultIntent result) {
        if (result.isBusinessCard()) {
            // business card action
            return false;
        }

        ArrayList<MagicImageResult> imageResults = result.getImageResults();

        if (imageResults == null || imageResults.isEmpty()) {
            // no images, no new note action
            return false;
        }

        Intent intent = getIntent();
        // No intent, no extras, or `ACTION_MAIN` all count as being started from scratch.
        boolean startedFromScratch = intent == null || intent.getExtras() == null || Intent.ACTION_MAIN.equals(intent.getAction());
        boolean forceNewNote = mMagicIntent.isForceStartNewNoteIntent();

        if (startedFromScratch || forceNewNote) {
            return true;
        }

        return false;
    }

    /**
     * Fragments that implement this are told on the UI thread about each change made by
     * `changeState`.
     */
    public interface StateChangeListener {
        void onStateChange(State newState, State oldState);
    }
}

/*
 * Lays the camera controls over the preview (capture, camera flip, flash cycling, auto/manual mode
 * toggle, album, close and save) and routes each tap to the hosting activity or to the camera
 * holder and its settings. Touches on the preview become pinch zoom only with more than one
 * pointer in MANUAL or SELFIE; all other touches go to a tap detector that asks the camera adapter
 * to focus. An orientation listener, enabled between onStart and onStop, snaps the device tilt to
 * 0, 90, 180 or 270 degrees and rotates the registered icons. The magic-mode flag is resolved in
 * onCreate from saved state, the intent or a preference, and setMagicModeEnabled turns it into a
 * MAGIC or MANUAL state on the activity. The save button's label follows the OCR/photo tab, and
 * its color follows the image container's count.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import app.build.BuildChannel;

import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.ui.CameraAdapter;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.ZoomController;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.magic.ui.AutoFocusView;
import com.evernote.android.multishotcamera.magic.ui.CaptureButton;
import com.evernote.android.multishotcamera.magic.ui.SplashScreenView;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.android.multishotcamera.util.TrackingHelper;
import com.evernote.android.multishotcamera.util.ViewUtil;

import device.DeviceUtil;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logging2.Logger2;
import orientation.DeviceOrientation;

/**
 * Camera controls shown on top of the camera preview. 用于拍摄预览界面
 */
public class CameraActionsFragment extends BaseMagicFragment {

    public static final String TAG = "CameraActionsFragment";

    /**
     * Bundle key under which the magic-mode flag survives recreation.
     */
    private static final String MAGIC_MODE_ENABLED = "MAGIC_MODE_ENABLED";
    /**
     * Main-thread handler; it runs the posted flash-icon updates and the delayed capture-button
     * hide on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Last snapped orientation (0, 90, 180 or 270) that the icons were rotated to; the next
     * rotation animation starts from it.
     */
    private int mCurrentDegrees = 0;

    /**
     * Resolved in onCreate, written only by setMagicModeEnabled, and combined with the camera
     * facing in canStartMagicMode.
     */
    private boolean mMagicModeEnabled; // 是否启用神奇快门
    private AutoFocusView mAutoFocusView;
    private SplashScreenView mSplashScreenView;
    // views
    private ImageView mImageViewFlash;
    private ImageView mTextViewFlip;
    private ImageView mImageViewMagicMode;
    private CaptureButton mCaptureButton;
    private ImageView mImageViewClose;
    private View mViewAlbum;
    private TextView mTvSave;

    private ZoomController mZoomController;

    /**
     * Icons that rotate with the device; filled in onViewCreated and cleared in onDestroyView so
     * the orientation listener stops touching destroyed views.
     */
    private List<View> mRotateViews = new ArrayList<>();

    /**
     * Holds the timer subscription started by flipCamera; disposing it in onDestroy stops a
     * pending refreshMagicMode from running after the fragment is gone.
     */
    private io.reactivex.disposables.CompositeDisposable mDisposable = new io.reactivex.disposables.CompositeDisposable();

    private OrientationEventListener mOrientationListener;

    /**
     * Static, so each new toast cancels the one before it, even one shown by another instance.
     */
    private static Toast toast;

    /**
     * True on the OCR tab and false on the photo tab; it picks the tracking event names, the save
     * label and margin, the album limit and the exit arguments.
     */
    private boolean mIsOcr = true;

    /**
     * Recolors the save button whenever the image count changes; registered in onCreate and
     * removed in onDestroy.
     */
    private final MagicImageContainer.ImageChangeListener mImageChangeListener = new MagicImageContainer.ImageChangeAdapter() {
        @Override
        public void onImageAdded(MagicImage image, int position, int size, boolean isEvernoteAccount) {
            updateSaveTextColor();
        }

        @Override
        public void onImageDeleted(MagicImage image, int position, int size) {
            updateSaveTextColor();
        }
    };

    /**
     * A confirmed single tap first tries to focus; if autoFocus refuses (magic mode with auto
     * capture possible) and the state is MAGIC, the capture button is shown with auto-hide
     * instead.
     */
    private final GestureDetector.OnGestureListener mTapOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!autoFocus(e.getX(), e.getY())) {
                if (mState == State.MAGIC) {
                    showCaptureButton(true);
                }
            }
            return true;
        }
    };

    /**
     * Guards the one-time registration of mFocusTouchCallback with the camera adapter.
     */
    private boolean mSetPreference;

    /**
     * Both the zoom controller and the gesture detector are created lazily on first touch;
     * returning true in every path consumes the whole touch stream, so in MAGIC a pinch reaches
     * only the tap detector.
     */
    private final View.OnTouchListener mPreviewOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getPointerCount() > 1 && (mState == State.MANUAL || mState == State.SELFIE)) {
                if (mZoomController == null) {
                    mZoomController = new ZoomController(mActivity);
                }
                mZoomController.processTouchEvent(event);
                return true;
            }

            if (mTapGestureDetector == null) {
                mTapGestureDetector = new GestureDetector(mActivity, mTapOnGestureListener);
            }
            mTapGestureDetector.onTouchEvent(event);
            return true;
        }
    };

    private GestureDetector mTapGestureDetector;

    /**
     * Passes focus progress and touch points from the camera adapter to the AutoFocusView; a
     * cancelled focus is reported as not focused.
     */
    private final CameraAdapter.FocusCallback mFocusTouchCallback = new CameraAdapter.FocusCallback() {
        public void onCancelFocus() {
            this.onFocus(false, true);
        }

        @Override
        public void onFocus(boolean isFocused, boolean isAutoFocusStarted) {
            mAutoFocusView.onFocus(isFocused);
        }

        @Override
        public void onTouch(float xTouch, float yTouch, int rangeWidth, int rangeHeight) {
            mAutoFocusView.onTouch(xTouch, yTouch);
        }
    };
    /**
     * Posted with a delay by showCaptureButton(true) and removed before each reschedule, so only
     * the most recent timer fires.
     */
    private final Runnable mHideCaptureButton = new Runnable() {
        @Override
        public void run() {
            hideCaptureButton();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over everything and defaults to enabled; otherwise a forced magic mode
        // in the intent takes precedence over a forced default mode, and only without either is
        // the stored preference read (default true).
        if (savedInstanceState != null) {
            mMagicModeEnabled = savedInstanceState.getBoolean(MAGIC_MODE_ENABLED, true);
        } else {
            MagicIntent magicIntent = mActivity.getMagicIntent();
            if (magicIntent.isForceMagicMode()) {
                mMagicModeEnabled = true;
            } else if (magicIntent.isForceDefaultCameraMode()) {
                mMagicModeEnabled = false;
            } else {
                mMagicModeEnabled = MagicPref.getBoolean(mActivity, "WAS_MAGIC_MODE", true);
            }
        }
        // The listener is only created here; it starts receiving readings in onStart.
        initOrientationEventListener();

        // Registered before any view exists, which is why updateSaveTextColor returns early while
        // mTvSave is null.
        mImageContainer.addImageChangeListener(mImageChangeListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(MAGIC_MODE_ENABLED, mMagicModeEnabled);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_camera_actions, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.amsc_camera_actions_container).setOnTouchListener(mPreviewOnTouchListener);

        // Looked up in the activity's layout rather than in this fragment's view.
        mSplashScreenView = (SplashScreenView) mActivity.findViewById(R.id.amsc_splash);

        mCaptureButton = (CaptureButton) view.findViewById(R.id.amsc_capture_button);
        mTextViewFlip = (ImageView) view.findViewById(R.id.amsc_settings_flip);
        mImageViewFlash = (ImageView) view.findViewById(R.id.amsc_settings_flash);
        mImageViewMagicMode = (ImageView) view.findViewById(R.id.amsc_settings_magic_mode);
        mAutoFocusView = (AutoFocusView) view.findViewById(R.id.amsc_autoFocusView);
        mViewAlbum = view.findViewById(R.id.amsc_btn_album);
        mImageViewClose = (ImageView) view.findViewById(R.id.amsc_btn_close);
        mTvSave = (TextView) view.findViewById(R.id.amsc_btn_save);

        mCaptureButton.show();
        mViewAlbum.setVisibility(View.VISIBLE);

        // Only these four icons rotate; the flip, capture and save controls keep their
        // orientation.
        mRotateViews.add(mImageViewClose);
        mRotateViews.add(mImageViewMagicMode);
        mRotateViews.add(mImageViewFlash);
        mRotateViews.add(mViewAlbum);

        // Initial sync with the camera; passing null to updateFlashText makes it read the current
        // flash mode from the settings.
        updateFlipText();
        updateFlashText(null);
        updateModeText();
        updateSaveText(mIsOcr);
        updateSaveTextColor();

        // One listener serves every control and dispatches on the clicked view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.amsc_capture_button) {
                    // take picture
                    onCapturePressed();
                } else if (id == R.id.amsc_settings_flip) {
                    // change front and back camera
                    flipCamera();
                } else if (id == R.id.amsc_settings_flash) {
                    // change flash mode
                    changeFlashMode();
                } else if (id == R.id.amsc_settings_magic_mode) {
                    // toggle magic mode
                    setMagicModeEnabled(!mMagicModeEnabled);
                    // Runs after the toggle, so the toast reports the mode now in effect.
                    String toastString = getString(mMagicModeEnabled ?
                            R.string.amsc_automatic_mode_on : R.string.amsc_automatic_mode_off);
                    showToast(mActivity, toastString, Toast.LENGTH_SHORT);
                } else if (id == R.id.amsc_btn_album) {
                    // launch album
                    launchGallery();
                } else if (id == R.id.amsc_btn_close) {
                    // close
                    mActivity.onBackPressed();
                } else if (id == R.id.amsc_btn_save) {
                    // handle finish
                    handleSaveClick();
                }

            }
        };
        mCaptureButton.setOnClickListener(onClickListener);
        mTextViewFlip.setOnClickListener(onClickListener);
        mImageViewFlash.setOnClickListener(onClickListener);
        mImageViewMagicMode.setOnClickListener(onClickListener);
        mViewAlbum.setOnClickListener(onClickListener);
        mImageViewClose.setOnClickListener(onClickListener);
        mTvSave.setOnClickListener(onClickListener);

        // Internal builds with test image ids get a long-press on the capture button that injects
        // those images instead of shooting.
        final int[] testImageIds = mActivity.getMagicIntent().getTestImageIds();

        if (testImageIds.length > 0 && BuildChannel.CURRENT.isInternalBuild()) {
            mCaptureButton.setOnLongClickListener(new View.OnLongClickListener() {
                private int mIndex;

                @Override
                public boolean onLongClick(View v) {
                    // The index wraps modulo the array length: with three ids, successive long
                    // presses use 0, 1, 2, 0 and so on.
                    int mock = testImageIds[mIndex];
                    mIndex = (mIndex + 1) % testImageIds.length;

                    onCaptureLongPressed(mock);
                    return true;
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mOrientationListener.enable();
    }

    @Override
    public void onStop() {
        super.onStop();
        mOrientationListener.disable();
    }

    @Override
    public void onDestroyView() {
        // Nulling the button makes onPreviewHidden and onProcessingFinished skip their work once
        // the view is gone.
        mCaptureButton = null;
        mRotateViews.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mImageContainer.removeImageChangeListener(mImageChangeListener);
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Readings below 30 or above 330 snap to 0; readings strictly within 30 degrees of 90, 180 or
     * 270 snap to that angle. Readings in between (for example 45 or exactly 30) give -1 and are
     * ignored, so the last orientation holds. Examples: 100 gives 90, 200 gives 180, 350 gives 0.
     */
    private void initOrientationEventListener() {
        mOrientationListener = new OrientationEventListener(requireContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                int degrees = 0;
                if (orientation <= 330 && orientation >= 30) {
                    if (orientation > 60 && orientation < 120) {
                        degrees = 90;
                    } else if (orientation > 150 && orientation < 210) {
                        degrees = 180;
                    } else if (orientation > 240 && orientation < 300) {
                        degrees = 270;
                    } else {
                        degrees = -1;
                    }
                }
                if (degrees == -1) return;
                // The shared orientation is written for every accepted reading; the icons animate
                // only when the snapped angle changes.
                DeviceOrientation.getInstance().setOrientation(degrees);
                if (mCurrentDegrees != degrees) {
                    for (View view : mRotateViews) {
                        showRotateAnimation(view, mCurrentDegrees, degrees);
                    }
                    // Updated after the loop so that every icon animates from the same start
                    // angle.
                    mCurrentDegrees = degrees;
                }
            }
        };
    }

    @Override
    public void onPreviewHidden(boolean isHidden) {
        // When the preview comes back, the capture button is shown in SELFIE or MANUAL, or
        // whenever auto capture is turned off.
        if (!isHidden && mCaptureButton != null) {
            if (mState == State.SELFIE || mState == State.MANUAL || !mActivity.isAutoCaptureEnabled()) {
                showCaptureButton();
            }
        }
    }

    @Override
    protected void onCameraSettingsChange(@NonNull CameraSettings.Change settingsChange) {
        // Only flash changes are handled; the new value is passed straight through so the icon
        // matches it.
        if (settingsChange.isChanged(CameraSettings.FLASH_MODE)) {
            updateFlashText(settingsChange.getNewValues().getFlashMode());
        }
    }

    @Override
    protected void onPreviewStartedUi() {
        // After a preview (re)start the camera count and flash support may differ, so both
        // controls are re-evaluated.
        updateFlipText();
        updateFlashText(null);
    }

    /**
     * Hide the capture button when processing finished in magic mode with auto capture.
     */
    @Override
    public void onProcessingFinished() {
        if (mCaptureButton != null && mState == State.MAGIC && mActivity.canStartAutoCapture()) {
            hideCaptureButton();
        }
    }

    @Override
    public void onStateChangeExtension(State next, State current) {
        super.onStateChangeExtension(next, current);
        // In MAGIC the button is hidden when auto capture can start and shown without auto-hide
        // otherwise, and zoom animates back to 1.0 over 300 ms because pinch zoom is only allowed
        // in MANUAL and SELFIE. Going from MAGIC into CAPTURING_USER shows the button with
        // auto-hide.
        switch (next) {
            case MAGIC:
                if (mActivity.canStartAutoCapture()) {
                    hideCaptureButton();
                } else {
                    showCaptureButton(false);
                }
                setCaptureButtonEnabled(true);
                if (mZoomController != null) {
                    mZoomController.animateZoom(1.0f, 300L);
                }
                updateModeText();
                break;
            case MANUAL:
            case SELFIE:
                showCaptureButton(false);
                setCaptureButtonEnabled(true);
                updateModeText();
                break;
            case CAPTURING_MAGIC:
                setCaptureButtonEnabled(false);
                break;
            case CAPTURING_USER:
                setCaptureButtonEnabled(false);
                if (current == State.MAGIC) { // we went from Magic -> capture by user
                    showCaptureButton(true);
                }
                break;
            default:
                break;
        }
        // Whatever branch ran, the button is hidden while isFullscreenFleShowing is true.
        if (mActivity != null && mActivity.isFullscreenFleShowing()) {
            hideCaptureButton();
        }
    }

    /**
     * update magic mode button
     */
    private void updateModeText() {
        if (mImageViewMagicMode == null) {
            Logger2.logWarn("updateModeText - mTextViewMagicMode is null");
        } else if (mCameraHolder != null && mCameraHolder.getFacing() == CameraHolder.Facing.FRONT) {
            mImageViewMagicMode.clearAnimation();
            mImageViewMagicMode.setVisibility(View.INVISIBLE);
        } else {
            mImageViewMagicMode.setVisibility(View.VISIBLE);
            if (mMagicModeEnabled) {
                mImageViewMagicMode.setImageResource(R.drawable.amsc_ic_mode_auto);
            } else {
                mImageViewMagicMode.setImageResource(R.drawable.amsc_ic_mode_manual);
            }
        }
    }

    /**
     * update camera position
     */
    private void updateFlipText() {
        // Switching is pointless with fewer than two cameras, so the control is hidden but keeps
        // its layout space.
        if (mCameraHolder.getCameraCount() < 2) {
            mTextViewFlip.setVisibility(View.INVISIBLE);
        } else {
            mTextViewFlip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * update flash mode
     */
    private void updateFlashText(CameraSettings.FlashMode flashMode) {
        // Without settings there is nothing to show, so the icon is left as it is.
        CameraSettings currentCameraSettings = mCameraHolder.getSettings();
        if (currentCameraSettings == null) {
            return; // nothing to do
        }

        List<CameraSettings.FlashMode> supportedFlashModes = currentCameraSettings.getSupportedFlashModes();
        /* We need final variable to make it usable in Runnable. */
        CameraSettings.FlashMode finalFlashMode = flashMode != null ? flashMode : currentCameraSettings.getFlashMode();

        // The work is posted to the main handler, so callers on other threads can use this method.
        // The icon is removed entirely when the mode is unknown or fewer than two modes are
        // supported, because there is nothing to cycle through. AUTO and RED_EYE share the auto
        // icon, TORCH and ALWAYS_FLASH share the on icon, and every other mode shows off.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finalFlashMode == null || supportedFlashModes == null || supportedFlashModes.size() < 2) {
                    mImageViewFlash.clearAnimation();
                    mImageViewFlash.setVisibility(View.GONE);
                } else {
                    mImageViewFlash.setVisibility(View.VISIBLE);
                    switch (finalFlashMode) {
                        case AUTO:
                        case RED_EYE:
                            mImageViewFlash.setImageResource(R.drawable.amsc_ic_flash_auto);
                            break;
                        case TORCH:
                        case ALWAYS_FLASH:
                            mImageViewFlash.setImageResource(R.drawable.amsc_ic_flash_on);
                            break;
                        default:
                            mImageViewFlash.setImageResource(R.drawable.amsc_ic_flash_off);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Press capture button
     */
    public void onCapturePressed() {
        // The tracking event name depends on the current tab; the capture itself is delegated to
        // the activity.
        TrackingHelper trackingHelper = mActivity.getEvernoteAppHelper().getTrackingHelper();
        String flashAndMagicLabel = mActivity.getTrackFlashAndMagicLabel();

        if (mIsOcr) {
            trackingHelper.trackEvent("ocr", "ocr_camera_click", flashAndMagicLabel, 0L);
        } else {
            trackingHelper.trackEvent("ocr", "photo_camera_click", flashAndMagicLabel, 0L);
        }
        mActivity.onCapturePressed(true, true);
    }

    /**
     * Long-press capture button
     */
    public void onCaptureLongPressed(@RawRes int imageId) {
        mActivity.onCaptureLongPressed(imageId);
    }

    /**
     * change flash mode
     */
    private void changeFlashMode() {
        // Ignored until the preview is running and settings exist.
        CameraSettings currentCameraSettings = mCameraHolder.getSettings();
        if (!isPreviewStarted() || currentCameraSettings == null) {
            return;
        }

        CameraSettings.FlashMode currentFlashMode = currentCameraSettings.getFlashMode();

        CameraSettings.FlashMode newValue = null;
        // Cycles OFF to AUTO to TORCH to OFF, skipping to the next supported mode when one is
        // missing: from AUTO without TORCH support it goes to OFF. Any other current mode
        // (RED_EYE, ALWAYS_FLASH) leaves newValue null, so nothing changes and no toast is shown.
        switch (currentFlashMode) {
            case TORCH:
                // Try to switch to OFF
                if (currentCameraSettings.isFlashModeSupported(CameraSettings.FlashMode.OFF)) {
                    newValue = CameraSettings.FlashMode.OFF;
                } else if (currentCameraSettings.isFlashModeSupported(CameraSettings.FlashMode.AUTO)) {
                    // Otherwise try to switch to AUTO
                    newValue = CameraSettings.FlashMode.AUTO;
                }
                break;
            case AUTO:
                // Try to switch to TORCH
                if (currentCameraSettings.isFlashModeSupported(CameraSettings.FlashMode.TORCH)) {
                    newValue = CameraSettings.FlashMode.TORCH;
                } else if (currentCameraSettings.isFlashModeSupported(CameraSettings.FlashMode.OFF)) {
                    // Otherwise try to switch to OFF
                    newValue = CameraSettings.FlashMode.OFF;
                }
                break;
            case OFF:
                // Try to switch to AUTO
                if (currentCameraSettings.isFlashModeSupported(CameraSettings.FlashMode.AUTO)) {
                    newValue = CameraSettings.FlashMode.AUTO;
                } else if (currentCameraSettings.isFlashModeSupported(CameraSettings.FlashMode.TORCH)) {
                    // Otherwise try to switch to TORCH
                    newValue = CameraSettings.FlashMode.TORCH;
                }
                break;
            default:
                break;
        }

        if (newValue != null) {
            // The change is committed through the settings editor, and the toast names the
            // resulting mode.
            CameraSettings.Editor editor = currentCameraSettings.edit();
            editor.setFlashMode(newValue);
            editor.apply();

            switch (newValue) {
                case AUTO:
                    showToast(mActivity, getString(R.string.amsc_flash_auto), Toast.LENGTH_SHORT);
                    break;
                case TORCH:
                    showToast(mActivity, getString(R.string.amsc_flash_on), Toast.LENGTH_SHORT);
                    break;
                case OFF:
                    showToast(mActivity, getString(R.string.amsc_flash_off), Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * flip camera
     */
    private void flipCamera() {
        // The camera is switched in the splash's end action, which also runs when the splash
        // animation is cancelled.
        mSplashScreenView.show(true, new AnimatorCompat.EndAction() {
            @Override
            public void run(boolean isCancelled) {

                mCameraHolder.switchCamera();
                // refresh the magic mode one second after switching
                mDisposable.add(
                        Observable.timer(1L, TimeUnit.SECONDS)
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(aLong -> {
                                            refreshMagicMode();
                                        },
                                        io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                                        io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                                        io.reactivex.internal.functions.Functions.emptyConsumer())
                );
            }
        });
    }

    /**
     * trigger auto focus
     */
    public boolean autoFocus() {
        // Focuses at the center of the preview texture.
        return autoFocus(mTextureView.getWidth() / 2, mTextureView.getHeight() / 2);
    }

    private boolean autoFocus(float x, float y) {
        // The focus callback is registered on the first focus request rather than at view
        // creation.
        if (!mSetPreference) {
            mCameraAdapter.addFocusCallback(mFocusTouchCallback);
            mSetPreference = true;
        }

        // Focus is requested only in SELFIE or MANUAL, or when auto capture cannot start;
        // returning false lets the tap handler show the capture button instead.
        if (mState == State.SELFIE || mState == State.MANUAL || !mActivity.canStartAutoCapture()) {
            mCameraAdapter.focusAt(x, y, mTextureView.getWidth(), mTextureView.getHeight());
            return true;
        }

        return false;
    }

    /**
     * Same behavior with a different layout; that layout must contain every view id that
     * onViewCreated looks up and dereferences.
     */
    public static class CameraActionsSimpleFragment extends CameraActionsFragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.amsc_fragment_camera_actions_simple, container, false);
        }
    }

    /**
     * Cancels any previous toast, then places the new one 32 dp below the top center in portrait
     * or 64 dp from the start edge, vertically centered, in landscape.
     */
    private static void showToast(Context context, String text, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, duration);
        if (DeviceUtil.isPortrait(context)) {
            int margin = ViewUtil.dpToPixels(context, 32.0f);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, margin);
        } else {
            int margin = ViewUtil.dpToPixels(context, 64.0f);
            toast.setGravity(Gravity.START | Gravity.CENTER_VERTICAL, margin, 0);
        }
        toast.show();
    }

    public boolean isMagicModeEnabled() {
        return mMagicModeEnabled;
    }

    public boolean canStartMagicMode() {
        // Magic mode needs both the flag and the back camera; on the front camera, enabling the
        // flag still yields MANUAL in setMagicModeEnabled.
        return mMagicModeEnabled && mCameraHolder.getFacing() == CameraHolder.Facing.BACK;
    }

    /**
     * handle tab selected for ocr page or photo page
     */
    public void handleTabSelected(boolean isOcr) {
        // Switching tabs changes the save label and margin; the OCR limits apply at the next save
        // or album launch.
        mIsOcr = isOcr;
        updateSaveText(mIsOcr);
    }

    private void updateSaveTextColor() {
        if (mTvSave == null) {
            return;
        }
        // The save button is colored as active only while the container holds at least one image;
        // handleSaveClick uses the same count.
        int size = mImageContainer.getSize(false);
        if (size > 0) {
            mTvSave.setTextColor(requireContext().getResources().getColor(R.color.amsc_button_background));
        } else {
            mTvSave.setTextColor(requireContext().getResources().getColor(R.color.amsc_4DFFFFFF));
        }
    }

    /**
     * update save button text and margin for ocr page or photo page
     */
    private void updateSaveText(boolean isOcr) {
        if (mTvSave == null) {
            return;
        }

        // The OCR label gets a 40 dp end margin and the photo label a 64 dp one; the params must
        // be set back for the new margin to take effect.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mTvSave.getLayoutParams();
        if (isOcr) {
            mTvSave.setText(R.string.amsc_recognize_and_save);
            lp.setMarginEnd(requireContext().getResources().getDimensionPixelSize(R.dimen.amsc_dp40));
        } else {
            mTvSave.setText(R.string.amsc_save);
            lp.setMarginEnd(requireContext().getResources().getDimensionPixelSize(R.dimen.amsc_dp64));
        }
        mTvSave.setLayoutParams(lp);
    }

    /**
     * restart magic mode
     */
    public void refreshMagicMode() {
        // Reapplies the current flag so the state follows the camera that is now active.
        setMagicModeEnabled(mMagicModeEnabled);
    }

    /**
     * set Magic Mode Enabled
     */
    public void setMagicModeEnabled(boolean magicModeEnabled) {

        mMagicModeEnabled = magicModeEnabled;
        // The state sent to the activity comes from canStartMagicMode, not from the flag alone.
        mActivity.changeState(this.canStartMagicMode() ? State.MAGIC : State.MANUAL);
        //更新 tips 和 按钮
        updateModeText();
    }

    public View getAlbumView() {
        return mViewAlbum;
    }

    public boolean isOcr() {
        return mIsOcr;
    }

    /**
     * handle click finish btn
     */
    private void handleSaveClick() {
        // Saving is ignored while the container is empty or while any image is still in
        // PROCESSING.
        int size = mImageContainer.getSize(false);
        if (size == 0) {
            return;
        }

        // do nothing while any image is still processing
        for (int i = 0; i < size; i++) {
            MagicImage image = mImageContainer.getImage(i, false);
            if (image.getImageMode() == ImageMode.PROCESSING) {
                return;
            }
        }

        TrackingHelper trackingHelper = mActivity.getEvernoteAppHelper().getTrackingHelper();
        if (mIsOcr) {
            trackingHelper.trackEvent("ocr", "click_ocr_save", "", 0L);
        } else {
            trackingHelper.trackEvent("ocr", "photo_save_click", "", 0L);
        }
        if (mIsOcr) {
            // OCR accepts at most nine images: with ten, the limit dialog appears instead of
            // exiting. Photo mode exits for any count with its second argument false.
            if (size > 9) {
                DoneFragment.showMax9Dialog(mActivity);
            } else {
                mActivity.exit(true, true);
            }
        } else {
            mActivity.exit(true, false);
        }
    }

    private void launchGallery() {
        if (mActivity != null) {
            // Album picking is capped at nine images on the OCR tab and left effectively unlimited
            // (Integer.MAX_VALUE) on the photo tab.
            int limit = Integer.MAX_VALUE;
            TrackingHelper trackingHelper = mActivity.getEvernoteAppHelper().getTrackingHelper();
            if (mIsOcr) {
                limit = 9;
                trackingHelper.trackEvent("ocr", "ocr_gallery_click", "", 0L);
            } else {
                trackingHelper.trackEvent("ocr", "photo_gallery_click", "", 0L);
            }

            mActivity.launchAlbum(limit);
        }
    }

    /**
     * show button and auto hide
     */
    private void showCaptureButton(boolean autoHide) {
        showCaptureButton();
        // Any pending hide is removed first, so repeated calls restart the 3-second window; the
        // hide is scheduled only when auto-hide is requested and auto capture can start.
        mHandler.removeCallbacks(mHideCaptureButton);
        if (autoHide && mActivity != null && mActivity.canStartAutoCapture()) {
            mHandler.postDelayed(mHideCaptureButton, 3000L);
        }
    }

    private void showCaptureButton() {

    }

    private void hideCaptureButton() {

    }

    private void setCaptureButtonEnabled(boolean enabled) {
    }

    /**
     * 方向改变图标动画加载
     */
    private void showRotateAnimation(View view, int startPosition, int targetPosition) {
        // Icons turn opposite to the device. From 0 to 90 the animation goes 0 to -90; from 0 to
        // 270 it goes 0 to 90 rather than -270; from 90 to 180 it goes -90 to -180; from 270 to 90
        // it goes 90 to 270. Fill-after keeps the final angle. Views that are not visible are
        // skipped, so they keep their old rotation until the next orientation change.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            int toDegree, fromDegree;
            if (startPosition == 0) {
                switch (targetPosition) {
                    case 90:
                        toDegree = -targetPosition;
                        fromDegree = 0;
                        break;
                    default:
                        toDegree = (360 - targetPosition) % 360;
                        fromDegree = 0;
                        break;
                }
            } else if (targetPosition == 0) {
                switch (startPosition) {
                    case 90:
                        fromDegree = -startPosition;
                        toDegree = 0;
                        break;
                    default:
                        fromDegree = (360 - startPosition) % 360;
                        toDegree = 0;
                        break;
                }
            } else {
                if (startPosition > targetPosition) {
                    fromDegree = (360 - startPosition) % 360;
                    toDegree = (360 - targetPosition) % 360;
                } else {
                    fromDegree = -startPosition;
                    toDegree = -targetPosition;
                }
            }
            RotateAnimation animation = new RotateAnimation(fromDegree, toDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
    }
}

/*
 * Takes pictures, turns them into images in the shared image container and starts the background
 * work that processes them. A capture comes either from the camera through a picture callback or,
 * on a long press, from a raw resource. Both paths first check the remaining image allowance and
 * end in handleCaptureEvent, which creates the image in PROCESSING mode, writes its raw file,
 * queues a PageCamTask and builds a tray bitmap. Task results come back through the @TaskResult
 * methods, which animate or refresh the preview, delete failed images and route business cards. On
 * a fresh create, images still in PROCESSING are rescheduled unless PageCam tasks already exist.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.annotation.UiThread;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CaptureOptions;
import com.evernote.android.camera.util.TimeTracker;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.fragment.dialog.NoteSizeReachedDialog;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.magic.task.CreateRawFileTask;
import com.evernote.android.multishotcamera.magic.task.CreateTrayBitmapTask;
import com.evernote.android.multishotcamera.magic.task.PageCamTask;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.android.multishotcamera.util.EvernoteAppHelper;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.android.multishotcamera.util.PerformanceTracker;
import com.evernote.android.multishotcamera.util.TrackingHelper;
import com.evernote.util.ScanCardLauncher;

import orientation.DeviceOrientation;

import logging2.Logger2;

import java.io.InputStream;
import java.util.List;
import java.util.Objects;

import net.vrallev.android.task.TaskResult;

public class CameraCaptureFragment extends BaseMagicFragment {

    public static final String TAG = "CameraCaptureFragment";

    /**
     * Request code matched in onActivityResult to re-attach running PageCam tasks.
     */
    private static final int PAGECAM = 7351;

    /**
     * Runs on its own thread because it blocks for a second before releasing the player. The
     * player is created and released even when the shutter sound is off.
     */
    private static void playCaptureSound() {
        new Thread() {
            @Override
            public void run() {
                MediaActionSound sound = new MediaActionSound();
                if (CaptureOptions.isShutterSoundEnabled()) {
                    sound.play(MediaActionSound.SHUTTER_CLICK);
                }
                SystemClock.sleep(1000); // wait so we can release sound content
                sound.release();
            }
        }.start();
    }

    @UiThread
    public void onCaptureLongPressed(@RawRes final int resourceId) {
        final long maxAdditionalImages = mActivity.getStorageHelper().getMaxAdditionalImages();
        Logger2.logDebug("onCaptureLongPressed, state %s, maxAdditionalImages %d", mState, maxAdditionalImages);

        // With no room for more images, only the paywall event and dialog happen and nothing is
        // captured.
        if (maxAdditionalImages <= 0) {
            trackNoteSizeReachedEvent();
            ActivityVisibilityHelper.get(mActivity).showDialog(new NoteSizeReachedDialog(), "NoteSizeReachedDialog");
            return;
        }

        mActivity.changeState(State.CAPTURING_USER);
        playCaptureSound();

        final boolean isMagicMode = mState == State.MAGIC;

        // The resource is read off the UI thread. Any read or processing error is logged and drops
        // this capture.
        new Thread() {
            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    inputStream = getResources().openRawResource(resourceId);
                    byte[] data = IoUtil.readStream(inputStream);
                    handleCaptureEvent(data, isMagicMode, false);
                } catch (Exception e) {
                    Logger2.logError(e);
                } finally {
                    IoUtil.close(inputStream);
                }
            }
        }.start();
    }

    @UiThread
    public void onCapturePressed(boolean isUserCapture, final boolean focus) {

        final long maxAdditionalImages = mActivity.getStorageHelper().getMaxAdditionalImages();
        Logger2.logDebug("onCapturePressed, user %b, focus %b, state %s, maxAdditionalImages %d", isUserCapture, focus, mState, maxAdditionalImages);

        if (maxAdditionalImages <= 0) {
            trackNoteSizeReachedEvent();
            ActivityVisibilityHelper.get(mActivity).showDialog(new NoteSizeReachedDialog(), "NoteSizeReachedDialog");
            return;
        }

        // Checked after the allowance test, so the dialog can appear even when no preview is
        // running.
        if (!mState.isPreviewState() || !mCameraHolder.isPreviewRunning()) {
            return;
        }

        // The timer is started here and stopped in the picture callback, measuring from the
        // request to the delivered bytes.
        final TimeTracker timeTracker = PerformanceTracker.get(1);
        timeTracker.start();

        boolean isAutoCapture = false;

        boolean isMagicMode = mState == State.MAGIC;

        int size = MagicImageContainer.instance().getSize(false);

        // OCR captures are capped: with 8 or more images, magic mode is switched off and the state
        // is left unchanged, so isAutoCapture stays false. A toast appears only from 9 images on.
        // For example, 8 images give no toast and 9 give one.
        if (mActivity.getMagicIntent().isFromOCR() && size >= 8) {
            mActivity.getCameraActionsFragment().setMagicModeEnabled(false);
            if (size > 8) {
                Toast.makeText(mActivity, R.string.amsc_toast_max_9, Toast.LENGTH_LONG).show();
            }
            isMagicMode = false;
        } else {
            mActivity.changeState(isUserCapture ? State.CAPTURING_USER : State.CAPTURING_MAGIC);
            isAutoCapture = !isUserCapture;
        }

        // Final copies for the anonymous callback below.
        final boolean captureMagicMode = isMagicMode;
        final boolean captureAutoCapture = isAutoCapture;
        CameraHolder.PictureCallback callback = new CameraHolder.PictureCallback() {
            @Override
            public void onCapture(byte[] imageBytes, int imageWidth, int imageHeight) {
                timeTracker.stop();
                handleCaptureEvent(imageBytes, captureMagicMode, captureAutoCapture);
            }
        };

        // Applied just before takePicture, so the shot uses the current capture mode and device
        // orientation.
        CameraSettings.Editor cameraSettings = mCameraHolder.getCameraSettings().edit();
        cameraSettings.setCaptureMode(CaptureOptions.getCaptureMode());
        cameraSettings.setOrientation(DeviceOrientation.getInstance().getOrientation());
        cameraSettings.apply();

        // Take picture.
        mCameraHolder.takePicture(null, callback, focus);
    }

    public void handleBusinessCard(MagicImage image) {
        final boolean isBusinessAllow = mActivity.getEvernoteAppHelper().isBusinessCardAllowed(mActivity.getStatelessAdapter());
        // Throws if the adapter is null, or if it is not a ScanCardLauncher, before any routing
        // happens.
        Objects.requireNonNull((ScanCardLauncher) mActivity.getStatelessAdapter());
        final boolean isAutoBusinessCardAvailable = AppPreferences.getAppPreferences(Evernote.getAppContext()).getBoolean("AUTO_BUSINESS_CARD", true);

        Logger2.logDebug("isAutoBusinessCardAvailable = " + isAutoBusinessCardAvailable);
        Logger2.logDebug("businessCardAllowed = " + isBusinessAllow + " isAutoBusinessCardAvailable = " + isAutoBusinessCardAvailable);
        // An allowed card with the auto preference on (default true) goes to card scan. Otherwise
        // the image falls back to DOCUMENT when the preference is off or showBusinessCardFle
        // returns false. For example, allowed with the preference off gives DOCUMENT.
        if (isBusinessAllow && isAutoBusinessCardAvailable) {
            mActivity.launchCardScan(image, true);
        } else if (!isAutoBusinessCardAvailable || !mActivity.showBusinessCardFle(image)) {
            mActivity.onModeChanged(image, ImageMode.DOCUMENT);
        }
    }

    /**
     * Called from the long-press worker thread or from the picture callback, so UI work at the end
     * is posted to the UI thread.
     */
    private void handleCaptureEvent(byte[] imageBytes, boolean isMagicMode, boolean isAutoCapture) {
        MagicImage magicImage = mImageContainer.createNewImage(imageBytes)
                .edit()
                .setImageMode(ImageMode.PROCESSING)
                .setAutoCapture(isAutoCapture)
                .setMagicMode(isMagicMode)
                .apply();

        // The image is created and queued for processing even when the fragment is detached, but
        // the raw file and tray bitmap tasks are only started while an activity is attached.
        if (getActivity() != null) {
            new CreateRawFileTask(magicImage, imageBytes).start(this);
        }

        // Returns to preview before processing completes, so the next capture can start right
        // away.
        mActivity.changeStateToPreview();
        schedulePageCamTask(magicImage, isMagicMode);

        // take the document preview from auto capture, if any, for the tray bitmap
        Bitmap previewBitmap = null;
        AutoCaptureFragment fragment = mActivity.getAutoCaptureFragment();
        if (fragment != null) {
            // The auto-capture preview is consumed so it feeds only this image's tray bitmap. It
            // stays null when there is no auto-capture fragment.
            previewBitmap = fragment.consumeDocumentPreview();
        }

        if (getActivity() != null) {
            // This id routes the result to onBitmapCreatedTrayCapture.
            new CreateTrayBitmapTask(magicImage, previewBitmap).start(this, "createBitmapTrayCapture");
        }

        TrackingHelper trackingHelper = mActivity.getEvernoteAppHelper().getTrackingHelper();
        String trackName = mActivity.getTrackFlashAndMagicLabel();
        if (mActivity.getCameraActionsFragment().isOcr()) {
            trackingHelper.trackEvent("ocr", "ocr_camera_success", trackName, 0);
        } else {
            trackingHelper.trackEvent("ocr", "photo_camera_success", trackName, 0);
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CaptureHintFragment captureHintFragment = mActivity.getCaptureHintFragment();
                if (captureHintFragment != null) {
                    captureHintFragment.setUiVisible(false, false);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PAGECAM: {
                // tell every page cam task that we're here
                List<PageCamTask> tasks = PageCamTask.getAll();
                for (PageCamTask task : tasks) {
                    // Points each running task's callback at this fragment instance so its result
                    // reaches it.
                    task.replaceCallback(this);
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @TaskResult(id = "createBitmapTrayCapture")
    public void onBitmapCreatedTrayCapture(CreateTrayBitmapTask.Result result) {
        Logger2.logDebug("onBitmapCreatedTrayCapture, result %b", result != null);
        // Skips the animation if there is no result or the image was deleted while its bitmap was
        // built.
        if (result != null && !result.getMagicImage().isDeleted()) {
            mActivity.getImagePreviewFragment().runNewImageAnimation();
        }
    }

    @TaskResult(id = "createBitmapTrayReschedule")
    public void onBitmapCreatedTrayReschedule(CreateTrayBitmapTask.Result result) {
        Logger2.logDebug("onBitmapCreatedTrayReschedule, result %b", result != null);
        if (result != null && !result.getMagicImage().isDeleted()) {
            mActivity.getImagePreviewFragment().notifyImageChanged(result.getMagicImage());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a fresh create. After a state restore, rescheduling is skipped.
        if (savedInstanceState == null) {
            rescheduleTasksIfNecessary();
        }
    }

    /**
     * This is being called only from {@link #onCreate(Bundle)}.
     */
    private void rescheduleTasksIfNecessary() {
        List<PageCamTask> currentTasks = PageCamTask.getAll();
        // Existing tasks are taken to cover the pending images, so nothing is queued twice.
        if (currentTasks != null && !currentTasks.isEmpty()) {
            // tasks are running already
            return;
        }

        // Walks the images from last to first, requeuing each one still in PROCESSING with its own
        // magic flag. There is no auto-capture preview here, so the tray bitmap gets null, and
        // results go to the reschedule handler.
        for (int i = mImageContainer.getSize(true) - 1; i >= 0; i--) {
            MagicImage magicImage = mImageContainer.getImage(i, true);
            if (magicImage.getImageMode() == ImageMode.PROCESSING) {
                schedulePageCamTask(magicImage, magicImage.isMagicMode());
                if (getActivity() != null) {
                    new CreateTrayBitmapTask(magicImage, null).start(this, "createBitmapTrayReschedule");
                }
            }
        }
    }

    @TaskResult
    public void onImageProcessed(PageCamTask.Result result) {
        // Task results always take the delayed path. Black-image tracking then needs both an
        // activity and an app helper.
        onImageProcessed(result.getResultImage(), result.isSuccess(), true);
        if (mActivity != null) {
            EvernoteAppHelper app = mActivity.getEvernoteAppHelper();
            if (app != null) {
                result.trackBlackImageIssue(mActivity, app.getTrackingHelper());
            }
        }
    }

    private void trackNoteSizeReachedEvent() {
        TrackingHelper trackingHelper = mActivity.getEvernoteAppHelper().getTrackingHelper();
        trackingHelper.trackEvent("paywall-enforced", "paywall_type", "note_size", 0);
    }

    public void schedulePageCamTask(MagicImage magicImage, boolean isMagicMode) {
        // Magic captures are processed as RAW and the rest as PHOTO.
        PageCamTask task = new PageCamTask(magicImage, isMagicMode ? ImageMode.RAW : ImageMode.PHOTO, true, mActivity.getMagicIntent());

        // Submission is serialized on the shared executor object.
        synchronized (PageCamTask.PAGE_CAM_EXECUTOR) {
            PageCamTask.PAGE_CAM_EXECUTOR.execute(task, this, null);
        }
    }

    private void onImageProcessed(MagicImage magicImage, boolean success, boolean delayed) {
        Logger2.logDebug("onImageProcessed success %b, pageCamTask %b", success, delayed);
        // A failed image is reported with a toast and removed from the container.
        if (!success) {
            Toast.makeText(mActivity, R.string.amsc_error_image_failed, Toast.LENGTH_LONG).show();
            Logger2.logError("Could not create processed image");
            mActivity.deleteImage(magicImage);
            return;
        }

        // A deleted image never counts as a business card.
        final boolean isBusinessCard = magicImage.getImageMode() == ImageMode.BUSINESS_CARD && !magicImage.isDeleted();

        // The preview is updated for every successful image except a live business card when cards
        // are allowed. That card goes only through handleBusinessCard.
        if (!isBusinessCard || !mActivity.getEvernoteAppHelper().isBusinessCardAllowed(mActivity.getStatelessAdapter())) {
            mActivity.getImagePreviewFragment().onImageProcessed(magicImage);
        }

        if (isBusinessCard) {
            handleBusinessCard(magicImage);
        }
    }
}

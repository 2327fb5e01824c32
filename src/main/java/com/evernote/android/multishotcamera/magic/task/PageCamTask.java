package com.evernote.android.multishotcamera.magic.task;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.functional.UnaryFunction;

import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.util.TrackingHelper;
import com.evernote.android.pagecam.FlipMode;
import com.evernote.android.pagecam.PageCam;
import com.evernote.android.pagecam.PageCamMode;
import com.evernote.android.pagecam.PageCamSession;
import com.evernote.android.pagecam.PageCamSource;

import net.vrallev.android.task.Task;
import net.vrallev.android.task.TaskExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import logging2.Logger2;

/**
 * Processes a captured image with the PageCam engine: its raw file is loaded into a TRANSFORM session, re-encoded
 * as the processed JPEG next to the raw file, and the image leaves PROCESSING for the requested mode (or keeps the
 * mode the user picked meanwhile). Running tasks are listed by {@link #getAll()} until they finish, so a recreated
 * fragment can take their results ({@link #replaceCallback}). The result goes to the starter's unnamed
 * {@code @TaskResult} method.
 */
public class PageCamTask extends Task<PageCamTask.Result> {

    /** the executor every page cam task is started on; callers submit to it while holding it */
    public static final TaskExecutor PAGE_CAM_EXECUTOR = TaskExecutor.getInstance();

    /** the brightest pixel of an image that counts as black (0-255) */
    private static final int BLACK_IMAGE_MAX_LUMA = 16;

    private static final List<PageCamTask> RUNNING = new ArrayList<>();

    private final MagicImage mImage;
    private final ImageMode mTargetMode;
    private final boolean mDetectMode;
    @Nullable
    private final MagicIntent mMagicIntent;

    /**
     * @param image      the image taken
     * @param targetMode the mode the image gets once processed (unless the user picked one meanwhile)
     * @param detectMode whether the page kind the engine finds is stored as the image's detected mode
     * @param magicIntent the camera's intent (its debug options), may be null
     */
    public PageCamTask(@NonNull MagicImage image, @NonNull ImageMode targetMode, boolean detectMode, @Nullable MagicIntent magicIntent) {
        mImage = image;
        mTargetMode = targetMode;
        mDetectMode = detectMode;
        mMagicIntent = magicIntent;
        synchronized (RUNNING) {
            RUNNING.add(this);
        }
    }

    /**
     * @return the tasks created and not finished yet
     */
    @NonNull
    public static List<PageCamTask> getAll() {
        synchronized (RUNNING) {
            return new ArrayList<>(RUNNING);
        }
    }

    @NonNull
    public MagicImage getImage() {
        return mImage;
    }

    @Override
    protected Result execute() {
        long start = SystemClock.elapsedRealtime();
        try {
            final byte[] raw = readFile(mImage.getRawFile());
            final boolean debug = mMagicIntent != null && mMagicIntent.isLogRawQuad();
            Processed processed = PageCam.instance.runWithSession(PageCamMode.TRANSFORM, false,
                    new UnaryFunction<PageCamSession, Processed>() {
                        @Override
                        public Processed invoke(PageCamSession session) {
                            session.setLoggingEnabled(debug);
                            session.loadJpeg(raw, FlipMode.NOP);
                            ImageMode detected = mDetectMode ? toImageMode(session.analyze().getPageType().name()) : null;
                            boolean black = isBlack(session.readBytes(PageCamSource.RAW));
                            return new Processed(session.readBytes(PageCamSource.JPEG), detected, black);
                        }
                    }).blockingGet();

            File processedFile = new File(mImage.getRawFile().getParentFile(), "image_" + mImage.getId() + "_processed.jpg");
            writeFile(processedFile, processed.mJpeg);

            // the user may have changed the image (mode, deletion) while it was processed
            MagicImage current = currentImage();
            MagicImage.Editor editor = current.edit().setProcessedFile(processedFile);
            if (processed.mDetectedMode != null) {
                editor.setDetectedMode(processed.mDetectedMode);
            }
            if (current.getImageMode() == ImageMode.PROCESSING) {
                editor.setImageMode(mTargetMode);
            }
            MagicImage result = editor.apply();

            storeDuration(SystemClock.elapsedRealtime() - start);
            return new Result(result, true, processed.mBlack);
        } catch (Exception e) {
            Logger2.logError(e, "Could not process %s", mImage);
            return new Result(currentImage(), false, false);
        } finally {
            synchronized (RUNNING) {
                RUNNING.remove(this);
            }
        }
    }

    private MagicImage currentImage() {
        MagicImage current = MagicImageContainer.instance().getImageById(mImage.getId());
        return current != null ? current : mImage;
    }

    private void storeDuration(long millis) {
        Activity activity = getActivity();
        if (activity != null) {
            MagicPref.setString(activity, MagicPref.PROCESSING_DURATION, String.valueOf(millis));
        }
    }

    /** The image mode of a page kind the engine names, null for one the camera has no mode for. */
    @Nullable
    private static ImageMode toImageMode(String pageType) {
        switch (pageType) {
            case "DOCUMENT":
                return ImageMode.DOCUMENT;
            case "BUSINESS_CARD":
                return ImageMode.BUSINESS_CARD;
            case "PHOTO":
                return ImageMode.PHOTO;
            default:
                return null;
        }
    }

    /** Whether no pixel of the RGBA pixels is brighter than {@link #BLACK_IMAGE_MAX_LUMA}. */
    private static boolean isBlack(byte[] rgba) {
        if (rgba == null || rgba.length < 4) {
            return false;
        }
        for (int i = 0; i + 2 < rgba.length; i += 4) {
            int luma = (299 * (rgba[i] & 0xFF) + 587 * (rgba[i + 1] & 0xFF) + 114 * (rgba[i + 2] & 0xFF)) / 1000;
            if (luma > BLACK_IMAGE_MAX_LUMA) {
                return false;
            }
        }
        return true;
    }

    private static byte[] readFile(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    throw new IOException("Unexpected end of " + file);
                }
                read += n;
            }
        }
        return data;
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private static final class Processed {
        private final byte[] mJpeg;
        @Nullable
        private final ImageMode mDetectedMode;
        private final boolean mBlack;

        private Processed(byte[] jpeg, @Nullable ImageMode detectedMode, boolean black) {
            mJpeg = jpeg;
            mDetectedMode = detectedMode;
            mBlack = black;
        }
    }

    /**
     * What a page cam task hands back: the image as it stands after processing, and whether it worked.
     */
    public static final class Result {
        private final MagicImage mResultImage;
        private final boolean mSuccess;
        private final boolean mBlackImage;

        Result(@NonNull MagicImage resultImage, boolean success, boolean blackImage) {
            mResultImage = resultImage;
            mSuccess = success;
            mBlackImage = blackImage;
        }

        @NonNull
        public MagicImage getResultImage() {
            return mResultImage;
        }

        public boolean isSuccess() {
            return mSuccess;
        }

        public boolean isBlackImage() {
            return mBlackImage;
        }

        /**
         * Tracks, once for this device, that the camera delivered an all-black image.
         */
        public void trackBlackImageIssue(@NonNull Activity activity, @NonNull TrackingHelper trackingHelper) {
            if (!mBlackImage || MagicPref.getBoolean(activity, MagicPref.BLACK_IMAGE_ISSUE_TRACKED_2, false)) {
                return;
            }
            MagicPref.setBoolean(activity, MagicPref.BLACK_IMAGE_ISSUE_TRACKED_2, true);
            trackingHelper.trackEvent("internal_android_camera", "black_image", Build.MANUFACTURER + " " + Build.MODEL, 0);
        }
    }
}

package com.evernote.android.multishotcamera.magic.image;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import logging2.Logger2;

/**
 * Cleans up after the camera closed, off the main thread: the session's images are dropped from
 * {@link MagicImageContainer} and the files nobody reads any more are deleted. After a successful
 * exit the files handed back to the app (the result images, the business cards copied to the
 * gallery, the result PDF) stay; after a cancelled one every file of the session goes. The cached
 * bitmaps go either way.
 */
public class CleanupService extends IntentService {

    private static final String EXTRA_SUCCESS = "EXTRA_SUCCESS";
    private static final String EXTRA_PDF_CREATED = "EXTRA_PDF_CREATED";

    public static void start(@NonNull Context context, boolean success, boolean pdfCreated) {
        Intent intent = new Intent(context, CleanupService.class)
                .putExtra(EXTRA_SUCCESS, success)
                .putExtra(EXTRA_PDF_CREATED, pdfCreated);
        context.startService(intent);
    }

    /**
     * Runs the cleanup on the calling thread.
     *
     * @param success    whether the camera handed its images back to the app
     * @param pdfCreated whether a PDF of the images was handed back
     */
    public static void clean(@NonNull MagicImageContainer container, boolean success, boolean pdfCreated) {
        Set<String> keep = new HashSet<>();
        if (success) {
            for (MagicImageResult result : container.createResultList()) {
                keep.add(new File(result.getImagePath()).getAbsolutePath());
            }
            for (MagicImageResult result : container.createResultListDeletedBusinessCard()) {
                keep.add(new File(result.getImagePath()).getAbsolutePath());
            }
            String pdfPath = container.getResultPdfFilePath();
            if (pdfCreated && pdfPath != null) {
                keep.add(new File(pdfPath).getAbsolutePath());
            }
        }

        container.clear(false);
        MagicBitmapCache.instance().clear();

        int deleted = 0;
        File[] files = container.getDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !keep.contains(file.getAbsolutePath()) && file.delete()) {
                    deleted++;
                }
            }
        }
        Logger2.logDebug("Cleanup success %b, pdf %b, kept %d files, deleted %d files", success, pdfCreated, keep.size(), deleted);
    }

    public CleanupService() {
        super("CleanupService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        boolean success = intent != null && intent.getBooleanExtra(EXTRA_SUCCESS, false);
        boolean pdfCreated = intent != null && intent.getBooleanExtra(EXTRA_PDF_CREATED, false);
        clean(MagicImageContainer.create(this), success, pdfCreated);
    }
}

package com.evernote.android.multishotcamera.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.ResultType;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import logging2.Logger2;

/**
 * Makes the PDF the camera hands back for the result types {@link ResultType#PDF} and
 * {@link ResultType#IMAGES_AND_PDF}: one page per image, in order, written next to the images
 * ({@link MagicImageContainer#setResultPdfFilePath}); the activity hears {@link SavePdfAdapter#onPdfCreated}.
 * When the user saves to the gallery, the PDF is also copied to the public Documents folder, for
 * which the storage permission is asked first.
 *
 * <p>The PDF is made in the background; if the activity is recreated meanwhile, the new helper
 * picks up the same job ({@link #onRebindObservable()}).</p>
 */
public class SavePdfHelper<T extends Activity & SavePdfHelper.SavePdfAdapter> {

    /**
     * The activity that asks for the PDF.
     */
    public interface SavePdfAdapter {
        SavePdfHelper<?> getSavePdfHelper();

        ResultType getResultType();

        void onPdfCreated(@NonNull ResultType resultType);

        /**
         * A job started by an earlier instance of the activity is still running; {@code tag} names
         * it ({@link #TAG_CREATE_PDF}).
         */
        void onRebindObservable(@NonNull String tag);
    }

    public static final String TAG_CREATE_PDF = "TAG_CREATE_PDF";

    private static final String KEY_WAITING_FOR_PERMISSION = "SavePdfHelper.WAITING_FOR_PERMISSION";
    private static final String KEY_CREATING = "SavePdfHelper.CREATING";

    /** page width in points (A4) */
    private static final int PAGE_WIDTH = 595;
    /** images are scaled down to this many pixels on their long side */
    private static final int MAX_IMAGE_SIZE = 2048;

    /** the running job, shared with the helper of a recreated activity */
    private static Single<String> sPendingPdf;

    private final T mActivity;
    @Nullable
    private final MagicIntent mMagicIntent;
    private final StorageHelper mStorageHelper;

    private boolean mWaitingForStoragePermission;
    private boolean mCreating;
    private Disposable mDisposable;

    public SavePdfHelper(@NonNull T activity, @Nullable MagicIntent magicIntent, @NonNull StorageHelper storageHelper, @Nullable Bundle savedInstanceState) {
        mActivity = activity;
        mMagicIntent = magicIntent;
        mStorageHelper = storageHelper;

        if (savedInstanceState != null) {
            mWaitingForStoragePermission = savedInstanceState.getBoolean(KEY_WAITING_FOR_PERMISSION, false);
            if (savedInstanceState.getBoolean(KEY_CREATING, false) && getPendingPdf() != null) {
                activity.onRebindObservable(TAG_CREATE_PDF);
            }
        }
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(KEY_WAITING_FOR_PERMISSION, mWaitingForStoragePermission);
        outState.putBoolean(KEY_CREATING, mCreating);
    }

    public boolean isWaitingForStoragePermission() {
        return mWaitingForStoragePermission;
    }

    public boolean isCreating() {
        return mCreating;
    }

    /**
     * Makes the PDF, after asking for the storage permission if the PDF is to be copied to the
     * public folder.
     */
    public void savePdf() {
        if (mCreating || mWaitingForStoragePermission) {
            return;
        }
        boolean export = mStorageHelper.isSaveToGalleryEnabled();
        if (export && needsStoragePermission()) {
            mWaitingForStoragePermission = true;
            PermissionHelper.getInstance().requestPermission(Permission.STORAGE, mActivity);
            return;
        }
        create(export);
    }

    /**
     * The answer to the storage permission request: the PDF is made either way, and copied to the
     * public folder only if the permission was granted. Other answers keep waiting.
     */
    public void exportPdfOnStoragePermissionGranted(@Nullable PermissionHelper.PermissionResult result) {
        if (!mWaitingForStoragePermission) {
            return;
        }
        if (result != PermissionHelper.PermissionResult.GRANTED && result != PermissionHelper.PermissionResult.DENIED) {
            return;
        }
        mWaitingForStoragePermission = false;
        create(result == PermissionHelper.PermissionResult.GRANTED);
    }

    /**
     * Listens to the job an earlier instance of the activity started.
     */
    public void onRebindObservable() {
        Single<String> pending = getPendingPdf();
        if (pending != null) {
            subscribe(pending);
        }
    }

    private boolean needsStoragePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !PermissionHelper.getInstance().isGranted(Permission.STORAGE);
    }

    private void create(final boolean export) {
        final MagicImageContainer container = MagicImageContainer.instance();
        final List<MagicImageResult> images = container.createResultList();
        final File pdfFile = new File(container.getDirectory(), "scan_" + System.currentTimeMillis() + ".pdf");

        Single<String> job = Single.fromCallable(() -> {
            writePdf(images, pdfFile);
            container.setResultPdfFilePath(pdfFile.getAbsolutePath());
            if (export) {
                try {
                    exportToDocuments(mActivity.getApplicationContext().getContentResolver(), pdfFile);
                } catch (IOException e) {
                    Logger2.logError(e, "Could not copy the PDF to Documents");
                }
            }
            return pdfFile.getAbsolutePath();
        }).subscribeOn(Schedulers.io()).cache();

        setPendingPdf(job);
        subscribe(job);
    }

    private void subscribe(Single<String> job) {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mCreating = true;
        mDisposable = job.observeOn(AndroidSchedulers.mainThread()).subscribe(path -> {
            mCreating = false;
            setPendingPdf(null);
            Logger2.logDebug("PDF created, %s", path);
            if (!mActivity.isFinishing()) {
                mActivity.onPdfCreated(mActivity.getResultType());
            }
        }, error -> {
            mCreating = false;
            setPendingPdf(null);
            Logger2.logError(error, "Could not create the PDF");
            if (!mActivity.isFinishing()) {
                // the images are handed back without a PDF
                mActivity.onPdfCreated(ResultType.IMAGES);
            }
        });
    }

    private static synchronized Single<String> getPendingPdf() {
        return sPendingPdf;
    }

    private static synchronized void setPendingPdf(Single<String> pendingPdf) {
        sPendingPdf = pendingPdf;
    }

    /**
     * One page per image, the image filling the page's width.
     */
    static void writePdf(@NonNull List<MagicImageResult> images, @NonNull File pdfFile) throws IOException {
        if (images.isEmpty()) {
            throw new IOException("No images for the PDF");
        }
        PdfDocument document = new PdfDocument();
        try {
            int pageNumber = 1;
            for (MagicImageResult image : images) {
                Bitmap bitmap = decode(new File(image.getImagePath()));
                if (bitmap == null) {
                    Logger2.logError("Skipping unreadable image %s", image.getImagePath());
                    continue;
                }
                int pageHeight = Math.max(1, Math.round(PAGE_WIDTH * bitmap.getHeight() / (float) bitmap.getWidth()));
                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, pageHeight, pageNumber++).create());
                Canvas canvas = page.getCanvas();
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, PAGE_WIDTH, pageHeight), null);
                document.finishPage(page);
                bitmap.recycle();
            }
            if (pageNumber == 1) {
                throw new IOException("None of the images could be read");
            }
            try (OutputStream out = new FileOutputStream(pdfFile)) {
                document.writeTo(out);
            }
        } finally {
            document.close();
        }
    }

    @Nullable
    private static Bitmap decode(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_IMAGE_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    private static void exportToDocuments(ContentResolver resolver, File pdfFile) throws IOException {
        String name = pdfFile.getName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS);
            Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
            if (uri == null) {
                throw new IOException("Could not create " + name + " in Documents");
            }
            try (InputStream in = new FileInputStream(pdfFile); OutputStream out = resolver.openOutputStream(uri)) {
                copy(in, out);
            }
        } else {
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Could not create " + folder);
            }
            try (InputStream in = new FileInputStream(pdfFile); OutputStream out = new FileOutputStream(new File(folder, name))) {
                copy(in, out);
            }
        }
    }

    private static void copy(InputStream in, @Nullable OutputStream out) throws IOException {
        if (out == null) {
            throw new IOException("No output stream");
        }
        byte[] buffer = new byte[16 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}

/*
 * Turns an image URI into a square avatar bitmap for NewProfileActivity. call reads only the image
 * bounds, decodes a subsampled copy, crops its centered square and scales that to the XLARGE
 * avatar size. onPostExecute then shows the bitmap, marks the profile as changed and, when a save
 * is pending, uploads and saves. A thrown exception or a null bitmap produces a log entry and an
 * error toast.
 */
package com.evernote.ui;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.asynctask.CallableTask;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.util.SvgImageCache;
import com.evernote.util.ImageUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

class ProfilePhotoTask implements CallableTask {
    final NewProfileActivity activity;
    final Uri imageUri;

    ProfilePhotoTask(NewProfileActivity activity, Uri imageUri) {
        this.activity = activity;
        this.imageUri = imageUri;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onPostExecute(Exception exception, Object result) {
        // result is whatever call returned, so it is either the finished avatar or null.
        Bitmap bitmap = (Bitmap) result;
        // The exception may be null here when only the bitmap is missing, for example when
        // imageUri was null.
        if ((exception != null) || (bitmap == null)) {
            NewProfileActivity.LOG.error("Error processing photo bitmap", exception);
            ToastUtils.show(R.string.pic_upload_error, 1, 0);
        }

        // This is checked separately from the error branch, so a bitmap that arrives together with
        // an exception is still applied.
        if (bitmap != null) {
            activity.avatarBitmap = bitmap;

            // refreshActionBar runs only on the first change, because the flag stays set
            // afterwards.
            if (!activity.profileChanged) {
                activity.profileChanged = true;
                activity.refreshActionBar();
            }

            // The avatar view is reset before it receives the new bitmap.
            activity.avatarView.reset();
            activity.avatarView.setImageBitmap(activity.avatarBitmap);
            activity.showAvatarView();
            // When saveAfterUpload is set, uploading and saving start now that avatarBitmap holds
            // the new photo.
            if (activity.saveAfterUpload) {
                activity.uploadAvatarAndSave();
            }
        }
    }

    @Override
    public Object call() throws Exception {
        // Stays null when imageUri is null, which onPostExecute reports as an error.
        Bitmap bitmap = null;
        if (imageUri != null) {

            // The content URI is first resolved to a local URI, which both decoding passes open.
            Uri localUri = ImageUtils.getLocalUri(Evernote.getAppContext(), imageUri);
            AssetFileDescriptor afd = null;

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass: with inJustDecodeBounds set, only the width and height are read into
            // options and no pixels are allocated. Those sizes feed the sample size below.
            options.inJustDecodeBounds = true;
            try {
                afd = activity.getContentResolver().openAssetFileDescriptor(localUri, "r");
                BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, options);
            } finally {
                if (afd != null) {
                    afd.close();
                }
            }

            AvatarSize avatarSize = AvatarSize.XLARGE;
            int rawWidth = avatarSize.getWidthPx();
            int rawHeight = avatarSize.getHeightPx();

            // The sample size comes from the source bounds and the XLARGE avatar size. The second
            // pass then decodes at reduced resolution instead of full size.
            options.inSampleSize = SvgImageCache.calculateInSampleSize(options, rawWidth, rawHeight);
            options.inJustDecodeBounds = false;

            try {
                // A fresh descriptor is needed because the first one was closed after the bounds
                // pass.
                afd = activity.getContentResolver().openAssetFileDescriptor(localUri, "r");
                bitmap = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, options);
            } finally {
                if (afd != null) {
                    afd.close();
                }
            }
            if (bitmap != null) {
                // The square's side is the shorter edge. For a 1200 by 800 image it is 800.
                int diameter = Math.min(bitmap.getWidth(), bitmap.getHeight());
                Bitmap croppedBitmapSquare;
                // When the width is the shorter edge (portrait or square), the crop is centered
                // vertically: 800 by 1200 gives top 600 - 400 = 200. Otherwise it is centered
                // horizontally: 1200 by 800 gives left 200.
                if (diameter == bitmap.getWidth()) {
                    croppedBitmapSquare = Bitmap.createBitmap(bitmap,
                            0,
                            bitmap.getHeight() / 2 - diameter / 2,
                            diameter,
                            diameter);
                } else {
                    croppedBitmapSquare = Bitmap.createBitmap(bitmap,
                            bitmap.getWidth() / 2 - diameter / 2,
                            0,
                            diameter,
                            diameter);
                }

                // createBitmap can hand back the source object itself, so the source is recycled
                // only when a distinct bitmap came back.
                if (croppedBitmapSquare != bitmap) {
                    bitmap.recycle();
                }

                // Bilinear filtering is used when scaling the square to the XLARGE pixel size. The
                // same identity check below decides whether the crop can be recycled.
                Bitmap revisedBitmap = Bitmap.createScaledBitmap(croppedBitmapSquare, rawWidth, rawHeight, true);
                if (revisedBitmap != croppedBitmapSquare) {
                    croppedBitmapSquare.recycle();
                }
                bitmap = revisedBitmap;
            }
        }
        return bitmap;
    }
}

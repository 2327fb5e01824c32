/*
 * Turns a picked image into a square avatar bitmap in a background CallableTask and hands it to
 * ProfileActivity. call decodes the image in two passes, bounds first and then a sampled decode,
 * before cropping and scaling it. onPostExecute stores the result on the activity and refreshes
 * the photo views. If a save was pending, it then starts CommitProfileNameTask.
 */
package com.evernote.ui;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.asynctask.CallableTask;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.util.SvgImageCache;
import com.evernote.util.ImageUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

class ProfilePhotoCallback implements CallableTask {

    final ProfileActivity activity;

    final Uri uri;

    ProfilePhotoCallback(ProfileActivity a, Uri u) {
        activity = a;
        uri = u;
    }

    @Override
    public void onPreExecute() {}

    @Override
    public Object call() throws Exception {
        Object obj = null;
        // A null uri makes call return null, which onPostExecute reports as a photo error.
        if(uri != null) {
            Uri uri1 = ImageUtils.getLocalUri(Evernote.getAppContext(), uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This pass reads only the image size, without allocating pixels, so the sample size
            // can be chosen before the real decode.
            opts.inJustDecodeBounds = true;
            AssetFileDescriptor fd = null;
            fd = activity.getContentResolver().openAssetFileDescriptor(uri1, "r");
            try {
                BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opts);
            } catch (Throwable t) {
                // release the descriptor before passing the failure on
                if (fd != null)
                    fd.close();
                throw t;
            }
            fd.close();
            fd = null;
            AvatarSize avatarsize = AvatarSize.XLARGE;
            opts.inSampleSize = SvgImageCache.calculateInSampleSize(opts, avatarsize.getWidthPx(), avatarsize.getHeightPx());
            opts.inJustDecodeBounds = false;
            // A fresh descriptor is opened because the first one was closed after the bounds pass.
            fd = activity.getContentResolver().openAssetFileDescriptor(uri1, "r");
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opts);
            } catch (Throwable t) {
                if (fd != null)
                    fd.close();
                throw t;
            }
            fd.close();
            fd = null;
            // The decoder returns null for data it cannot read, and that null result leads to the
            // error toast.
            if(bitmap == null)
                return null;
            // crop the centered square, then scale it to the avatar size
            int i = Math.min(bitmap.getWidth(), bitmap.getHeight());
            int j;
            int k;
            // For a 400x300 image, i is 300 and the width is the longer side, so j = 200 - 150 =
            // 50 and k = 0, cropping columns 50 to 349.
            if(i == bitmap.getWidth()) {
                j = 0;
                k = bitmap.getHeight() / 2 - i / 2;
            } else {
                j = bitmap.getWidth() / 2 - i / 2;
                k = 0;
            }
            Bitmap bitmap1 = Bitmap.createBitmap(bitmap, j, k, i, i);
            // createBitmap can return the source itself when the crop covers the whole image, so
            // the source is recycled only when a new bitmap was made.
            if(bitmap1 != bitmap)
                bitmap.recycle();
            obj = Bitmap.createScaledBitmap(bitmap1, avatarsize.getWidthPx(), avatarsize.getHeightPx(), true);
            if(obj != bitmap1)
                bitmap1.recycle();
        }
        return obj;
    }

    @Override
    public void onPostExecute(Exception exception, Object obj) {
        Bitmap bitmap = (Bitmap)obj;
        // A thrown exception and a null bitmap are both logged and shown as the photo upload
        // error.
        if(exception != null || bitmap == null) {
            ProfileActivity.LOGGER.error("Error processing photo bitmap", exception);
            ToastUtils.show(R.string.pic_upload_error, 1, 0);
        }
        if(bitmap != null) {
            activity.profileBitmap = bitmap;
            // The action bar is refreshed only the first time a photo is set.
            if(!activity.photoSet) {
                activity.photoSet = true;
                activity.refreshActionBar();
            }
            activity.photoView.reset();
            activity.photoView.setImageBitmap(activity.profileBitmap);
            activity.updateAvatar();
            // When pendingSave is set, the profile is committed right away, after profileBitmap is
            // assigned, so the commit uploads this photo.
            if(activity.pendingSave)
                (new GenericAsyncTask(new CommitProfileNameTask(activity))).execute(null);
        }
    }
}

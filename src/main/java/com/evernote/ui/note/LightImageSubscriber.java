/*
 * Observable source that trims a captured note bitmap to a height limit, saves it to the app cache
 * and emits one Pair of the file's absolute path and an empty string, then completes. Both the
 * given bitmap and any cropped copy are recycled here, so callers must not use the bitmap
 * afterwards.
 */
package com.evernote.ui.note;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.FileUtils2;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import kotlin.Pair;

public final class LightImageSubscriber implements ObservableOnSubscribe {

    public final CeNoteFragment fragment;

    /**
     * Height limit in pixels for the saved image.
     */
    public final int cutTo;

    public final Bitmap bitmap;

    public LightImageSubscriber(CeNoteFragment fragment, int cutTo, Bitmap bitmap) {
        this.fragment = fragment;
        this.cutTo = cutTo;
        this.bitmap = bitmap;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        Bitmap image;
        Fragment fragment = this.fragment;
        Bitmap bitmap = this.bitmap;
        // Example: with cutTo 5000 and a 3000 px tall bitmap the cut height is 3000; with cutTo
        // 1200 it is 1200.
        int bitmapCutHeight = Math.min(this.cutTo, bitmap.getHeight());
        image = bitmap;
        // Cropping happens only when the cut height is below the screen height; it keeps the top
        // rows at full width, and the original is recycled because the copy replaces it.
        if (bitmapCutHeight < DisplayUtils.getScreenHeight()) {
            image = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmapCutHeight);
            bitmap.recycle();
        }
        String filePath = FileUtils2.saveBitmapToCache(fragment.getContext(), "extra_light_image_path", image).getAbsolutePath();
        // The image is released once written; only its file path leaves this method.
        image.recycle();
        emitter.onNext(new Pair<>(filePath, ""));
        emitter.onComplete();
    }
}

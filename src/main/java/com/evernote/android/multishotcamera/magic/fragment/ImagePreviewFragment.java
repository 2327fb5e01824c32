package com.evernote.android.multishotcamera.magic.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;

import com.evernote.android.multishotcamera.magic.image.MagicImage;

/**
 * Where the camera screen shows the images taken so far (the tray, {@link TrayFragment}). The
 * camera tells it of each change of an image; a new image is added through the image container.
 */
public abstract class ImagePreviewFragment extends BaseMagicFragment {

    /**
     * @return whether no image is shown
     */
    public abstract boolean isTrayEmpty();

    /**
     * The image's picture changed (a new bitmap or a new mode).
     */
    public abstract void notifyImageChanged(@NonNull MagicImage image);

    /**
     * The image was deleted; it stood at {@code position}.
     */
    public abstract void notifyImageRemoved(@NonNull MagicImage image, int position);

    /**
     * PageCam finished the image: its processed file replaces the captured one.
     */
    public abstract void onImageProcessed(@NonNull MagicImage image);

    /**
     * Shows the image just taken arriving in the tray.
     */
    public abstract void runNewImageAnimation();

    /**
     * Builds the transition from the image's place in the tray to the business card screen.
     *
     * @return null if the image isn't shown
     */
    @Nullable
    public abstract ActivityOptionsCompat createBusinessCardAnimationOptions(@NonNull MagicImage image);

    /**
     * Shows the images again as the container holds them.
     */
    public abstract void refresh();

    /**
     * The gallery closed: images may have been deleted or changed there.
     */
    public void onGalleryActivityResult() {
        refresh();
    }
}

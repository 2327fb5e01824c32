package com.evernote.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Downloads web images (favicons, thumbnails of related content) for a view and hands the bitmap to a listener,
 * which decides how to show it (args is the caller's own value, passed back unchanged). A new request for the same
 * view replaces the previous one, so a recycled view never gets an older image.
 */
public final class ImageLoader {

    public interface ImageLoadListener {
        void onImageLoaded(String url, ImageView view, Bitmap bitmap, int args);

        void onImageLoadFailed(String url, ImageView view, int args);
    }

    private ImageLoader() {
    }

    /** Loads the url off the main thread; the listener is called on the main thread. An empty url fails at once. */
    public static void downloadImageToImageView(final String url, final ImageView view, final int args,
            final ImageLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            listener.onImageLoadFailed(url, view, args);
            return;
        }
        Glide.with(view).asBitmap().load(url).into(new CustomViewTarget<ImageView, Bitmap>(view) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                listener.onImageLoaded(url, getView(), resource, args);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                listener.onImageLoadFailed(url, getView(), args);
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                // The bitmap is about to be recycled: the view must not keep drawing it.
                getView().setImageDrawable(placeholder);
            }
        });
    }
}

/*
 * Header holder with one image view; it fetches a picture as a bitmap with Glide and shows it
 * scaled to the screen width.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.R;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

public class NoteAggregatioHeaderHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;

    public NoteAggregatioHeaderHolder(@NonNull View itemView) {
        super(itemView);
        this.imageView = (ImageView) itemView.findViewById(R.id.imageview);
        itemView.getContext();
    }

    /**
     * Each call starts a new request, and its result replaces the image whenever it arrives.
     */
    public void loadImage(String url) {
        Glide.with(this.imageView).asBitmap().load(url).into(new SimpleTarget() {
            @Override
            public void onResourceReady(@NonNull Object obj, @Nullable Transition transition) {
                // The image is requested as a Bitmap, so animated images show a single frame
                // here.
                Bitmap bitmap = (Bitmap) obj;
                // scale so that the image fills the screen width
                double w = (((float) bitmap.getWidth()) * 1.0f) / ((float) DisplayUtils.getScreenWidth());
                // Both sides are divided by the same ratio, so the aspect ratio is kept: a 540×300
                // bitmap on a 1080-pixel-wide screen gives a ratio of 0.5 and a 1080×600 result.
                NoteAggregatioHeaderHolder.this.imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, (int) (((double) bitmap.getWidth()) / w), (int) (((double) bitmap.getHeight()) / w), true));
            }

            // On failure the image view is left as it was, with no placeholder or error image.
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }
        });
    }
}

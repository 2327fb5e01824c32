/*
 * Glide request listener that casts a loaded resource to Drawable and otherwise does nothing. Both
 * callbacks return false, so Glide carries on with its default handling of the target.
 */
package com.evernote.ui.helper;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ClipperUrlResolver implements RequestListener {

    /**
     * The adapter argument is not stored.
     */
    ClipperUrlResolver(PromotionAdapter adapter) {
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        final Drawable drawable = (Drawable) resource;
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
        return false;
    }
}

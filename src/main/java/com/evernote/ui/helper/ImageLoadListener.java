package com.evernote.ui.helper;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import logging2.Logger2;

/**
 * Watches a promotion card's banner load: a failed load is logged with its URL and cause, and
 * Glide goes on as usual (error drawable, or the card's background color alone).
 */
class ImageLoadListener implements RequestListener<Drawable> {
    private static final Logger2 LOG = Logger2.forClass(PromotionAdapter.class);

    final PromotionAdapter adapter;

    ImageLoadListener(PromotionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        LOG.warn("promotion banner failed to load: " + model, e);
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
            boolean isFirstResource) {
        LOG.debug("promotion banner loaded from " + dataSource + ": " + model, null);
        return false;
    }
}

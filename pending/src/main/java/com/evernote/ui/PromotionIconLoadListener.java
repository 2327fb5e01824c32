/*
 * Glide listener for a drawer promotion icon that only logs whether loading failed or succeeded;
 * the constructor keeps neither argument.
 */
package com.evernote.ui;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

class PromotionIconLoadListener implements RequestListener {
    PromotionIconLoadListener(HomeDrawerFragment.DrawerAdapter.PromotionViewHolder viewHolder, HomeDrawerFragment.DrawerAdapter drawerAdapter) {
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException glideException, Object obj, Target target, boolean z) {
        HomeDrawerFragment.LOG.error("PROMOTION iconURL failed", null);
        // Returning false lets Glide carry on with its default failure handling on the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Object obj, Object obj2, Target target, DataSource source, boolean z) {
        HomeDrawerFragment.LOG.error("PROMOTION iconURL success", null);
        // Returning false again leaves Glide to set the loaded resource on the target itself.
        return false;
    }
}

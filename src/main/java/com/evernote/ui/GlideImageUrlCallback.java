/*
 * Avatar callback for a drawer row: each reported avatar URL is loaded with Glide into the
 * holder's image view, using the request options given at construction.
 */
package com.evernote.ui;

import com.bumptech.glide.Glide;
import com.obnevio.discoveryinxiang.util.UserInfoManager;

class GlideImageUrlCallback implements UserInfoManager.AvatarCallback {
    final HomeDrawerFragment.DrawerAdapter.ViewHolder holder;
    final com.bumptech.glide.request.RequestOptions options;

    GlideImageUrlCallback(HomeDrawerFragment.DrawerAdapter adapter, HomeDrawerFragment.DrawerAdapter.ViewHolder holder, final com.bumptech.glide.request.RequestOptions options) {
        this.holder = holder;
        this.options = options;
    }

    @Override
    public void onAvatarChanged(String avatarUrl) {
        // Glide is bound to the image view itself, so a newer URL loaded into the same view
        // replaces the earlier request.
        Glide.with(holder.imageView)
                .load(avatarUrl)
                .apply(options)
                .into(holder.imageView);
    }
}

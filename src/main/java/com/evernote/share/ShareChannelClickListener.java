package com.evernote.share;

import android.view.View;

import com.evernote.share.channel.ShareChannel;

import share.ShareManager;

/**
 * A tap on a channel of the share screen: shares the screen's ShareInfo to that channel through share.ShareManager
 * (the app.share.ShareChannel of the same name). The screen closes when the share target's screen returns
 * (ShareDialogActivity.onActivityResult); a copied link returns nothing, so the screen closes at once.
 */
final class ShareChannelClickListener implements View.OnClickListener {

    private final ShareDialogActivity.ShareChannelAdapter adapter;
    private final ShareChannel channel;

    ShareChannelClickListener(ShareDialogActivity.ShareChannelAdapter adapter, ShareChannel channel) {
        this.adapter = adapter;
        this.channel = channel;
    }

    @Override
    public void onClick(View v) {
        // The channel icons are inflated with the screen's own context.
        ShareDialogActivity activity = (ShareDialogActivity) v.getContext();
        ShareManager.getInstance().share(activity, app.share.ShareChannel.valueOf(channel.name()), activity.shareInfo);
        if (channel == ShareChannel.CopyLink) {
            activity.finish();
        }
    }
}

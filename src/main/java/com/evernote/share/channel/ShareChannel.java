package com.evernote.share.channel;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.obnevio.R;

/**
 * The channels the share dialog (ShareDialogActivity) lists, in the order shown, each with its icon and label.
 * A constant has the name of the app.share.ShareChannel that share.ShareManager sends it through.
 */
public enum ShareChannel {
    WECHAT(R.mipmap.ic_share_dialog_wechat, R.string.share_dialog_wechat),
    MOMENTS(R.mipmap.ic_share_dialog_monents, R.string.share_dialog_moments),
    QQ(R.mipmap.ic_share_dialog_qq, R.string.share_dialog_qq),
    WEIBO(R.mipmap.ic_share_dialog_weibo, R.string.share_dialog_weibo),
    CopyLink(R.mipmap.ic_share_dialog_link, R.string.share_dialog_copylink);

    @DrawableRes
    public final int iconResId;

    @StringRes
    public final int nameResId;

    ShareChannel(@DrawableRes int iconResId, @StringRes int nameResId) {
        this.iconResId = iconResId;
        this.nameResId = nameResId;
    }
}

package app.share

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A place a note, card or link can be shared to. A share dialog sets the label (desc) and icon
 * (drawableId) of the channels it shows on the shared constant before listing it.
 */
enum class ShareChannel {
    WECHAT,
    WECHAT_FAVORITE,
    MOMENTS,
    QQ,
    QZONE,
    WEIBO,
    CopyLink,
    Email,
    SMS;

    @StringRes
    var desc: Int = 0

    @DrawableRes
    var drawableId: Int = 0
}

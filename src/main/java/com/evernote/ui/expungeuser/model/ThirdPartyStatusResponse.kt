package com.evernote.ui.expungeuser.model

import androidx.annotation.Keep

/**
 * The service's answer to WechatLoginHelper.checkBindStatusWithPlatform: whether a third-party account (WeChat,
 * Apple) is bound to the user, and with it the nick name of that account. Code 200 is success.
 */
@Keep
class ThirdPartyStatusResponse {
    var code = 0

    var message: String? = null

    var content: Content? = null

    /** The bound third-party account. */
    @Keep
    class Content {
        var nickName: String? = null
    }
}

package com.obnevio.clipper

import broadcast.BaseAction
import broadcast.ContentClass

object PostWechatMitaNoAutoAbstractDisabledAction : BaseAction() {
    override fun getAction(): ContentClass {
        // Same action version 5 as the plain WeChat clip action.
        return ContentClass.POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED
    }

    override fun getVersion(): Int {
        return 5
    }
}

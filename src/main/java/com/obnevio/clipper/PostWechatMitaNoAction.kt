/*
 * Singleton broadcast action reporting content class WECHAT_CLIP_POST at version 5.
 */
package com.obnevio.clipper

import broadcast.BaseAction
import broadcast.ContentClass

object PostWechatMitaNoAction : BaseAction() {

    override fun getAction(): ContentClass {
        return ContentClass.WECHAT_CLIP_POST
    }

    override fun getVersion(): Int {
        return 5
    }
}

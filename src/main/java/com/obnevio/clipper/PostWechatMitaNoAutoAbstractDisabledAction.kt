/*
 * Singleton broadcast action reporting content class WECHAT_CLIP_POST_DISABLE at version 5, like
 * its sibling actions.
 */
package com.obnevio.clipper

import broadcast.BaseAction
import broadcast.ContentClass

object PostWechatMitaNoAutoAbstractDisabledAction : BaseAction() {
    override fun getAction(): ContentClass {
        return ContentClass.WECHAT_CLIP_POST_DISABLE
    }

    override fun getVersion(): Int {
        return 5
    }
}

package com.evernote.publicinterface.util

/**
 * The content-class strings of notes written by the WeChat web clipper and by the automatic
 * abstract, as stored in notes.content_class; the same values as broadcast.ContentClass.
 */
object ContentClassUtil {
    const val WECHAT_WEB_CLIP = "obnevio.wechatClip"
    const val WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED = "obnevio.wechatClip.disable"
    const val POST_WECHAT_WEB_CLIP = "obnevio.wechatClip.android.post"
    const val POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED = "obnevio.wechatClip.android.post.disable"
    const val AUTO_GENERATE_ABSTRACT = "obnevio.auto.abstract"
}

/*
 * Mutable holder that gathers template details, preview data, a title and URIs for one note; every
 * field but title starts null, and title starts as an empty string.
 */
package com.obnevio.everhub.bean

import android.net.Uri
import androidx.annotation.Keep

@Keep
class EverHubNoteSummary {

    /**
     * 笔记模板的标题
     */
    var templateTitle: String? = null

    /**
     * 笔记模板的状态
     */
    var templateState: String? = null

    /**
     * 笔记模板的id
     */
    var templateId: Int? = null

    /**
     * 笔记预览相关的内容
     */
    var previewBlogNoteReply: PreviewBlogNoteReply? = null

    /**
     * 笔记标题
     */
    var title = ""

    /**
     * uri 列表
     */
    var uris: List<Uri>? = null
}

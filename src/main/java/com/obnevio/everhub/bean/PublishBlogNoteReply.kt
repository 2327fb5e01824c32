/*
 * Holds a publish reply whose only field is a reassignable string code.
 */
package com.obnevio.everhub.bean

import androidx.annotation.Keep

@Keep
data class PublishBlogNoteReply(
        var code: String
)

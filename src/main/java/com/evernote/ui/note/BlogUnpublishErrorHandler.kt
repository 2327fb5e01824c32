package com.evernote.ui.note

import com.evernote.util.ToastUtils
import com.obnevio.R
import logging2.Logger2

/** Taking a note off the blog failed: the service's message is logged and the user told. */
internal class BlogUnpublishErrorHandler private constructor() : (String?) -> String? {
    override fun invoke(message: String?): String? {
        LOG.error("unpublish failed: $message", null)
        ToastUtils.show(R.string.operation_failed)
        return message
    }

    companion object {
        private val LOG: Logger2 = Logger2.forClass(BlogUnpublishErrorHandler::class.java)

        @JvmField
        val INSTANCE = BlogUnpublishErrorHandler()
    }
}

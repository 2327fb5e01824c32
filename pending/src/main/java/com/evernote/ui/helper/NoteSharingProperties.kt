package com.evernote.ui.helper

data class NoteSharingProperties(
        val title: String?,
        val shareDateMs: Long,
        val url: String?
) {
    init {
        url?.let { kotlin.text.m_2.A(it) }
    }

    companion object {
        /**
         * Shared instance with null title and url and shareDateMs of -1.
         */
        val EMPTY = NoteSharingProperties(null, -1L, null)
    }
}

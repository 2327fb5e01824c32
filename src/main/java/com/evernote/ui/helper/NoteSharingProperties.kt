/*
 * Note sharing details; EMPTY marks no sharing with null title and URL and share time -1.
 */
package com.evernote.ui.helper

data class NoteSharingProperties(
        val title: String?,
        val shareDateMs: Long,
        val url: String?
) {
    init {
        url?.let { it.isBlank() }
    }

    companion object {
        @JvmStatic
        @get:JvmName("getEmpty")
        val EMPTY = NoteSharingProperties(null, -1L, null)
    }
}

/*
 * Lets the host app supply resource details for a guid and a key for a given file.
 */
package com.evernote.android.permission.sharing

import java.io.File

interface SharingAppAdapter {

    fun getResourceInfo(userId: Int, resourceGuid: String): SharingResource?
    fun getFileKey(file: File):String?
    data class SharingResource(
        val noteGuid: String,
        val linked: Boolean,
        val hash: String
    )
}

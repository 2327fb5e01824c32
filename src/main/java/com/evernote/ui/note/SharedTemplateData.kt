/*
 * Holds a shared template's key and shard id parsed from a Uri; when fromUri finds no match, it
 * returns one shared empty instance whose isSharedTemplate is false.
 */
package com.evernote.ui.note

import android.net.Uri

/**
 * 判断(Shard)共享模板类
 *
 */
data class SharedTemplateData(private val sharedKey: String, val shardId: String, val isSharedTemplate: Boolean) {

    companion object {
        private val EMPTY = SharedTemplateData("", "", false)

        fun empty(): SharedTemplateData = EMPTY

        /**
         * From uri sharded template data.
         * 判断(Shard)共享模板的传递的Uri
         *
         * @param uri the uri
         * @return the sharded template data
         */
        fun fromUri(uri: Uri?): SharedTemplateData {
            if (uri != null && !uri.getQueryParameter("displayMode").isNullOrEmpty()) {
                // The Uri needs a displayMode query value, a first segment of shard and a
                // non-empty fifth segment; for /shard/s1/a/b/k the shard id is s1 and the key is
                // k.
                if (uri.pathSegments.getOrNull(0) == "shard" && !uri.pathSegments.getOrNull(4).isNullOrEmpty()) {
                    return SharedTemplateData(uri.pathSegments[4], uri.pathSegments[1], true)
                }
            }
            return empty()
        }
    }

}

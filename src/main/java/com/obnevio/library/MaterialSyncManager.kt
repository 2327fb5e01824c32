/*
 * Single shared helper that refreshes a material's content hash and size from its local file
 * before passing it to MaterialSyncer for upload.
 */
package com.obnevio.library

import com.evernote.util.FileUtils2
import com.evernote.edam.util.EDAMUtil
import com.evernote.util.FileUtil
import com.obnevio.library.bean.Material
import com.obnevio.library.http.MaterialSyncer
import java.io.File

class MaterialSyncManager private constructor() {

    fun syncMaterial(material: Material, isJpgMime: Boolean, isSvgFile: Boolean, callback: ResponseCallback?) {
        // MD5 of the file at localFilePath as a hex string, computed with an 8192-byte buffer. The
        // stored hash and size are replaced only when either one differs, and the upload happens
        // in both cases.
        val binaryHash = EDAMUtil.bytesToHex(FileUtils2.computeMd5(File(material.localFilePath), ByteArray(8192), null, false))
        val binarySize = FileUtils2.getFileLength(material.localFilePath)
        if (material.resourceHash == binaryHash && material.resourceSize == binarySize) {
            // 这里的服务端资源跟本地资源完全一致
            MaterialSyncer.uploadMaterial(material, isJpgMime, isSvgFile, callback)
        } else {
            material.resourceHash = binaryHash
            material.resourceSize = binarySize
            MaterialSyncer.uploadMaterial(material, isJpgMime, isSvgFile, callback)
        }

    }

    companion object {
        /**
         * Volatile plus the second null check inside synchronized make concurrent first calls
         * create a single instance.
         */
        @Volatile
        private var instance: MaterialSyncManager? = null

        fun getInstance(): MaterialSyncManager {
            if (null == instance) {
                synchronized(this) {
                    if (null == instance) {
                        instance = MaterialSyncManager()
                    }
                }
            }
            return instance!!
        }
    }
}

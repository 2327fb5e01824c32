package com.obnevio.library.http

import com.obnevio.library.ResponseListener
import com.obnevio.library.bean.Material
import com.obnevio.library.types.UploadResult

class SyncResultListener(
        private val service: LibrarySyncService,
        private val materials: MutableList<Material>
) : ResponseListener {

    override fun onResponse(responseType: UploadResult) {
        when (responseType) {
            // Both results drop the head of the materials before pushDelete. NOT_EXISTS only calls
            // pushDelete, and other results do nothing.
            UploadResult.NOT_MODIFIED, UploadResult.VERSION_CONFLICT -> {
                materials.removeFirstOrNull()
                service.pushDelete(materials)
            }
            UploadResult.NOT_EXISTS -> {
                service.pushDelete(materials)
            }
            else -> {}
        }
    }
}

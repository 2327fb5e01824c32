package com.obnevio.library.http

import com.obnevio.library.ResponseListener
import com.obnevio.library.bean.Material
import com.obnevio.library.types.UploadResult

class SyncResultListener(
        private val service: LibrarySyncService,
        private val materials: List<Material>
) : ResponseListener {

    override fun onResponse(responseType: UploadResult) {
        when (responseType) {
            // Both results run B0 on the materials before pushDelete. NOT_EXISTS only calls
            // pushDelete, and other results do nothing.
            UploadResult.NOT_MODIFIED, UploadResult.VERSION_CONFLICT -> {
                h.z.b.b.a.B0(materials)
                LibrarySyncService.pushDelete(service, materials)
            }
            UploadResult.NOT_EXISTS -> {
                LibrarySyncService.pushDelete(service, materials)
            }
            else -> {}
        }
    }
}

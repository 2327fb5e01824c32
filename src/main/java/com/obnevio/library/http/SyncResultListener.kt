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
            // MATERIAL_EXISTS (the server already holds it: not modified, or a version conflict) drops
            // the head of the materials before pushDelete. MATERIAL_NOT_EXISTS only calls pushDelete,
            // and other results do nothing.
            UploadResult.MATERIAL_EXISTS -> {
                materials.removeFirstOrNull()
                service.pushDelete(materials)
            }
            UploadResult.MATERIAL_NOT_EXISTS -> {
                service.pushDelete(materials)
            }
            else -> {}
        }
    }
}

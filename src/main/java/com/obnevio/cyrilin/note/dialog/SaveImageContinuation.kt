/*
 * Saves the share image on the IO dispatcher, then shows the saved toast whatever the returned
 * Result holds.
 */
package com.obnevio.cyrilin.note.dialog

import com.evernote.util.ToastUtils
import com.obnevio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 保存之前生成的图片
 */
private suspend fun PaperMiniShareDialog.saveImage() {
    withContext(Dispatchers.IO) {
        saveBitmapToMediaStore()
    }
    ToastUtils.show(R.string.preview_long_image_picture_saved)
}

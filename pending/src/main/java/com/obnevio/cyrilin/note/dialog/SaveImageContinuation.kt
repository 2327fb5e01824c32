package com.obnevio.cyrilin.note.dialog

import com.evernote.util.ToastUtils
import com.obnevio.R
import kotlinx.coroutines.w0_2
import kotlinx.coroutines.withContext

/**
 * 保存之前生成的图片
 */
private suspend fun CyriLinShareExtract.PaperMiniShareDialog.saveImage() {
    // Only the save runs inside withContext. The toast runs back on the caller's context.
    withContext(w0_2.b()) {
        saveBitmapToMediaStore()
    }
    ToastUtils.showToast(R.string.preview_long_image_picture_saved)
}

/*
 * Each read yields a callback that logs either a success message or the result's error text.
 */
package com.obnevio.everreccard.helper

import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.everreccard.helper.EverRecCardNoteHelper.CreateNoteResult

val ShowCreateNoteResult: (CreateNoteResult) -> Unit
    get() = { result: CreateNoteResult ->
        if (result.success) {
            GalleryUtils.logEverRecCardInfo("创建音频笔记成功")
        } else {
            GalleryUtils.logEverRecCardInfo("${result.error}")
        }
    }

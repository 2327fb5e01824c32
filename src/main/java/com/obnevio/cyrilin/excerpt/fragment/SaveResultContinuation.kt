/*
 * Runs after an excerpt is saved locally. It sends the book info to the marker device when that
 * applies, posts a new-excerpt event on the app bus, closes the screen and records a tracking
 * event.
 */
package com.obnevio.cyrilin.excerpt.fragment

import com.obnevio.rxbus.RxBus as AppEventBus
import com.obnevio.cyrilin.excerpt.event.NewExcerptEvent
import com.obnevio.cyrilin.note.model.CyriLinAppData
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import com.obnevio.cyrilin.utils.CyriLinTrackHelper
import cyrilin.model.CyriLinBook
import app.ble.request.SyncBookInfoReq

private suspend fun EMExcerptEditFragment.saveResult(savedNoteGuid: String, book: CyriLinAppData) {
    // 只有在连接上时候才需要
    if (MarkerStatusControllerComponent.isMarkerConnecting() && isAutoSyncEnabled) {
        // 本地保存完成后，要发笔本信息到设备端
        bleHelper.syncBookInfo(SyncBookInfoReq(CyriLinBook(savedNoteGuid, book)))
    }
    AppEventBus.getDefault().post(NewExcerptEvent())
    // 关闭收录界面
    finishActivity()
    CyriLinTrackHelper.track {
        action = "add_books_results"
        label = "1"
    }
}

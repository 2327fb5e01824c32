/*
 * Converts note attachments into library materials off the main thread and reports through
 * ExportCallback. UpdateStartDateObservable gets the attachments, the account's auth token and the
 * account, and runs on the io scheduler. Results arrive on the main thread: a material list goes
 * to MaterialListHandler, and a failure goes to ConvertAttachmentErrorHandler.
 */
package com.evernote.ui.note

import com.evernote.client.Account2
import com.evernote.note.composer.Attachment
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import app.task.UpdateStartDateObservable

object AttachmentMaterialConverter {

    private var disposable: Disposable? = null

    /**
     * 转换附件信息为素材
     * @param mAttachments 附件列表 uri和MimeType对al
     * @param account 当前账号信息
     * @param exportCallback 导出回调
     */
    fun convertToMaterials(
            mAttachments: ArrayList<Attachment>,
            account: Account2,
            exportCallback: ExportCallback
    ) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "NoteTools_uriAndMimes.size = ${mAttachments.size}")
        }
        val loginToken = account.accountInfo.authToken
        // Being an object, there is one stored handle; a later call overwrites it, so dispose
        // cancels only the latest conversion.
        disposable = Observable.create(UpdateStartDateObservable(mAttachments, loginToken, account, 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MaterialListHandler(exportCallback), ConvertAttachmentErrorHandler(exportCallback))
    }

    /**
     * 取消订阅
     */
    fun dispose() {
        disposable?.dispose()
    }
}

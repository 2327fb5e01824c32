package com.obnevio.everreccard.helper

import com.evernote.ui.gallery.GalleryUtils
import io.reactivex.Observable
import app.net.callback.ResponseHandler as Callback

/**
 * 拉取绑定设备列表回调
 */
class BindListCallback internal constructor(
    private val callback: () -> Unit
) : Callback() {

    override fun onSuccess(code: Int, resultStr: String?) {
        // Parsing and preference writes run on the io.reactivex.schedulers.Schedulers.io() scheduler; the parser reports back
        // only through callback.
        Observable.create(EquipmentListParser(code, callback, resultStr))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe()
    }

    override fun onFailure(code: Int, resultStr: String?) {
        // Failure calls callback just like the parser's error paths, so completion is signalled
        // either way.
        callback()
        GalleryUtils.logEverRecCardError("pull everreccard bind list errorCode:$code errorMsg:$resultStr")
    }
}

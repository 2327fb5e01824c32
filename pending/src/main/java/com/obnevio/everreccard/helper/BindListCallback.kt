package com.obnevio.everreccard.helper

import com.evernote.ui.gallery.GalleryUtils
import io.reactivex.Observable
import network.Callback

/**
 * 拉取绑定设备列表回调
 */
class BindListCallback internal constructor(
    private val callback: () -> Unit
) : Callback() {

    override fun onSuccess(code: Int, resultStr: String?) {
        // Parsing and preference writes run on the qs.a_2.c() scheduler; the parser reports back
        // only through callback.
        Observable.create(EquipmentListParser(code, callback, resultStr))
            .subscribeOn(qs.a_2.c())
            .observeOn(qs.a_2.c())
            .subscribe()
    }

    override fun onFailure(code: Int, resultStr: String?) {
        // Failure calls callback just like the parser's error paths, so completion is signalled
        // either way.
        callback()
        GalleryUtils.logEverRecCardError("pull everreccard bind list errorCode:$code errorMsg:$resultStr")
    }
}

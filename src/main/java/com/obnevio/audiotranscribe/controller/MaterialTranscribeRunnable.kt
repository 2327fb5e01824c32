/*
 * Submits one material for transcription and reports the server's response through a callback on
 * the main thread. run notifies the start callback and posts the material and shard ids. On a
 * success code it refetches the material, marks its transcription state and saves it, all on an io
 * thread, before the result is delivered.
 */
package com.obnevio.audiotranscribe.controller

import transcription.StartCallback
import transcription.ResponseCallback as TranscribeCallback
import com.evernote.asynctask.createObservable
import com.evernote.task.ui.presenter.PresenterSubscriber
import com.evernote.util.AccountUtils
import com.google.gson.JsonObject
import com.obnevio.ralverix.RalveRixSubscriber
import com.obnevio.library.bean.Material
import com.obnevio.library.http.LibraryApiProvider
import device.DeviceInfo
import rx.android.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

class MaterialTranscribeRunnable(
    private val startCallback: StartCallback?,
    private val owner: LibraryTranscribeController,
    private val material: Material,
    private val callback: TranscribeCallback
) : Runnable {

    override fun run() {
        // Called synchronously on whatever thread calls run, before the request is built.
        startCallback?.onStart()
        val jsonObject = JsonObject()
        // A null materialId is sent as an empty string.
        jsonObject.addProperty("materialId", material.materialId ?: "")
        jsonObject.addProperty(
            "shardId", AccountUtils.accountManager().account.info.shardId
        )
        // The success check, refetch and save run in doOnNext on the io thread, so their blocking
        // calls stay off the main thread. A response with another code skips them but still
        // reaches onResponse. Any exception thrown along the way, including from the casts or !!,
        // reaches onFailure wrapped in an Exception.
        LibraryApiProvider.instance.translateMaterialWithBody(
            com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: "", DeviceInfo.getDeviceId(), jsonObject
        ).subscribeOn(
            Schedulers.io()
        )
            .doOnNext { translateResult ->
                if (translateResult!!.commonResponse.code == 200 || translateResult.commonResponse.code == 0) {
                    //重新获取到列表
                    val material: Material = RxJavaPlugins.onAssembly(ObservableCreate(PresenterSubscriber(material.materialId!!, 2)))
                        .subscribeOn(Schedulers.io()).blockingFirst().let { (it as List<*>)[0] as Material }
                    //更新转写状态
                    material.translateState = 1
                    // The local material shadows the field, so only the refetched copy is changed
                    // and saved; the constructor's instance is not modified.
                    material.transferType = 0
                    //更新数据
                    createObservable(
                        RalveRixSubscriber(material, 1)
                    ).subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io()).blockingFirst()
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ translateResult ->
                callback.onResponse(translateResult!!.commonResponse)
            }, { e ->
                callback.onFailure(Exception(e))
            }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

}

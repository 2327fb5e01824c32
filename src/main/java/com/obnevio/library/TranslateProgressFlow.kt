/*
 * Builds a cold flow that polls one material's translation progress and emits each percentage it
 * receives, waiting five seconds between passes. Each pass reloads the material, stops early if it
 * is already translated or has no device id, records the request time, and asks the server for
 * progress. At 100 it writes the finished state into the passed material, saves it and completes.
 * A failed pass emits nothing and retries after the delay.
 */
package com.obnevio.library

import android.text.TextUtils
import com.evernote.asynctask.createObservable
import com.evernote.task.ui.presenter.PresenterSubscriber
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.RalveRixSubscriber
import com.obnevio.library.bean.Material
import com.obnevio.library.http.LibraryApiProvider
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import device.DeviceInfo
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.flow
import logging3.Timber as AppLogger
import outcome.Outcome

/**
 * material 传参会覆盖引用
 */
internal fun TranslateProgressFlow(
    material: Material,
    translateLanguage: String?
) = flow<Int> {
    // The loop ends only through a return inside it or through cancellation; emit and delay are
    // its suspension points.
    while (true) {
        val deviceId = TranslateManager.getDeviceId(material)
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(
                4, null, null,
                "[SCAN_PEN] - translate:$deviceId start progress = ${material.materialId}"
            )
        }
        // Any throw, such as an empty refresh list or a null id or body, becomes Failure and the
        // loop tries again. Cancellation, including a collector that stops early, is rethrown.
        val result: Outcome<Int> = try {
            // 刷新
            // 取第一条新的material
            val newMaterial = Observable.create(PresenterSubscriber(material.materialId!!, 2) as ObservableOnSubscribe<ArrayList<Material>>)
                .subscribeOn(Schedulers.io())
                .blockingFirst()[0]
            // 跳过翻译成功的
            if (newMaterial.translateState == 2) {
                // If the material is already translated, the flow reports 100 and ends without
                // changing the passed material.
                emit(100)
                return@flow
            }
            val id = TranslateManager.getDeviceId(newMaterial)
            // With no device id, the flow completes without emitting anything.
            if (TextUtils.isEmpty(id)) {
                return@flow
            }

            // 记录请求时间
            val timeMills = System.currentTimeMillis()
            val pre =
                TranslateManager.timestamps[newMaterial.materialId!!] ?: 0L
            // Stores this request's time under the material id, replacing any earlier entry.
            TranslateManager.timestamps[newMaterial.materialId ?: ""] = timeMills

            //获取翻译进度
            val progress = LibraryApiProvider
                .instance
                .getTranslateProgress(
                    AccountUtils.accountManager().getAccount().getInfo().getAuthToken() ?: "",
                    DeviceInfo.getDeviceId(),
                    newMaterial.materialId ?: "",
                    id,
                    translateLanguage ?: ""
                )
                .body()!!.progress
            Outcome.Success(progress)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Outcome.Failure(e)
        }

        if (result is Outcome.Success) {
            val progress = result.data
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(
                    4, null, null,
                    "[SCAN_PEN] - translate:$deviceId progress = $progress"
                )
            }
            // For example, with an empty translateLanguage, transferType and localType both become
            // 1, and a language missing from languageTypes also gets 1.
            if (progress == 100) {
                material.translateState = 2
                material.transferType = if (!TextUtils.isEmpty(translateLanguage)) {
                    TranslateManager.languageTypes[translateLanguage] ?: 1
                } else {
                    1
                }
                material.content = null
                material.localType = material.transferType
                material.dirty = true
                // Saves the updated material on the io scheduler and blocks until it yields its
                // first result, so the final 100 is emitted only after that.
                createObservable(RalveRixSubscriber(material, 1))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .blockingFirst()
                emit(progress)
                return@flow
            }
            // Any progress other than 100 is emitted and polling continues.
            emit(progress)
        }
        // This also runs after a failed pass, so an erroring server is asked again every 5000 ms.
        delay(5 * 1000L)
    }
}

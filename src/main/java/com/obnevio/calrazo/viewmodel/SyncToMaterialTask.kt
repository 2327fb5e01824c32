/*
 * Wraps one audio upload as a Callable. call() passes the file, marks, creation time and source
 * type to CalrazoMaterialSync.createMaterialFromUri, together with a SyncToMaterialCallback built
 * from result and liveData.
 */
package com.obnevio.calrazo.viewmodel

import androidx.lifecycle.MutableLiveData
import com.obnevio.calrazo.bean.SyncToMaterialResult
import com.obnevio.calrazo.sync.CalrazoMaterialSync
import marker.pen.RalveRixType
import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref

// mimeType 不会被使用，上传时固定为 "audio/mpeg"
class SyncToMaterialTask(
    val filePath: String,
    mimeType: String,
    val marks: ArrayList<Long>,
    val createTime: Ref.LongRef,
    val sourceType: RalveRixType,
    val result: SyncToMaterialResult,
    val liveData: MutableLiveData<SyncToMaterialResult>

) : Callable<Unit> {
    override fun call() {
        // createTime.element is read when call runs, so a value written to the LongRef after
        // construction but before execution is the one sent.
        CalrazoMaterialSync.createMaterialFromUri(filePath, "audio/mpeg", marks, createTime.element, sourceType, SyncToMaterialCallback(result, liveData))
    }
}

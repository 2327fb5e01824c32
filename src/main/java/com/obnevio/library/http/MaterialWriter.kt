/*
 * Marks a material as synced for the current account and writes it to the local database through
 * syncInsert or syncUpdate. Both public methods run prepareMaterial at call time, on the calling
 * thread, and only then build an Observable. The write runs when that Observable is subscribed,
 * and any error it raises becomes a single false item.
 */
package com.obnevio.library.http

import android.text.TextUtils
import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import com.obnevio.library.database.syncInsert
import com.obnevio.library.database.syncUpdate
import com.obnevio.library.types.SyncState
import flags.StateFlags
import io.reactivex.Observable
import logging3.Timber as Logger
import app.library.ui.MimeUtils

class MaterialWriter {

    private fun prepareMaterial(material: Material) {
        material.dirty = StateFlags.toFlag(0)
        material.active = StateFlags.toFlag(1)
        material.syncState = SyncState.SUCCESS.id
        // Order matters here: syncTime takes the old updateTime before updateTime is overwritten
        // with clientUpdateTime. Swapping these two lines would copy clientUpdateTime into both
        // fields.
        material.syncTime = material.updateTime
        material.updateTime = material.clientUpdateTime
        material.accountId = AccountUtils.accountManager().currentAccount().id().toString()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "updateMaterialState materialId = ${material.materialId}, extension = ${material.extension}, mime = ${material.mime}")
        }
        // The old mime is kept so it can be compared below. MimeUtils.getMimeType is given both
        // the extension and this old value.
        val originMime = material.mime
        material.mime = MimeUtils.getMimeType(material.extension, originMime)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "updateMaterialState mime = ${material.mime}")
        }
        // When the mime resolved from the extension differs from the stored one, dirty is set with
        // 1 instead of 0.
        if (!TextUtils.equals(material.mime, originMime)) {
            material.dirty = StateFlags.toFlag(1)
        }
    }

    /**
     * The passed-in material is already changed by prepareMaterial even if the returned Observable
     * is never subscribed. onErrorReturnItem turns a failed write into false.
     */
    fun insertMaterial(material: Material): Observable<Boolean> {
        prepareMaterial(material)
        return Observable.create<Boolean> { emitter ->
            syncInsert(material, emitter)
        }.onErrorReturnItem(false)
    }

    fun updateMaterial(material: Material): Observable<Boolean> {
        prepareMaterial(material)
        return Observable.create<Boolean> { emitter ->
            syncUpdate(material, emitter)
        }.onErrorReturnItem(false)
    }

}

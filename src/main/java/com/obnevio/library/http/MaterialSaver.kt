/*
 * Marks a Material as synced successfully and links it to the current account, then passes it to
 * MaterialStore's sync insert or update. The Boolean result arrives through the returned
 * Observable.
 */
package com.obnevio.library.http

import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import com.obnevio.library.database.MaterialStore
import com.obnevio.library.types.SyncState
import flags.StateFlags
import io.reactivex.Observable

class MaterialSaver {

    /**
     * Changes the caller's object in place, and it must run before the store call so that the
     * saved row carries these values.
     */
    private fun prepareForSave(material: Material) {
        material.dirty = StateFlags.toFlag(0)
        material.active = StateFlags.toFlag(1)
        material.syncState = SyncState.SUCCESS.id
        // Order matters here: syncTime takes the incoming updateTime before updateTime is
        // overwritten with clientUpdateTime.
        material.syncTime = material.updateTime
        material.updateTime = material.clientUpdateTime

        val accountType = AccountUtils.accountManager().currentAccount()
        material.accountId = accountType.id().toString()
    }

    fun insert(material: Material): Observable<Boolean> {
        prepareForSave(material)
        return MaterialStore.syncInsert(material)
    }

    fun update(material: Material): Observable<Boolean> {
        prepareForSave(material)
        return MaterialStore.syncUpdate(material)
    }
}

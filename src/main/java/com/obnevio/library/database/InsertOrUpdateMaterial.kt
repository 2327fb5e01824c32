/*
 * Stores a material without duplicating one already in library_data and emits an UploadResult. A
 * row counts as the same material only when both its resource_hash and its name equal the
 * material's. Every exception, including a failed write that rolls back its transaction, becomes
 * UNKNOWN, so the Observable never errors.
 */
package com.obnevio.library.database

import android.util.Log
import com.evernote.util.StringUtils2
import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import com.obnevio.library.types.UploadResult
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import extensions.toBoolean

/**
 * 插入素材数据，首先判断素材是否存在：如果素材已经存在且未被删除，则直接返回；
 * 如果已被删除，则更新素材；否则插入一条新的数据。
 */
class InsertOrUpdateMaterial(private val material: Material) : ObservableOnSubscribe<UploadResult> {

    override fun subscribe(emitter: ObservableEmitter<UploadResult>) {
        val tag = MaterialStore.loggerTag

        try {
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "material.name = ${material.name}, " +
                        "material.resourceHash = ${material.resourceHash}")
            }
            val database = AccountUtils.accountManager().account.databaseHelper.readableDatabase
            val sql = "SELECT * FROM library_data WHERE `resource_hash` = ?"
            val cursor = database.rawQuery(sql, arrayOf(material.resourceHash))
            // These hold the values of the last row read. Because the loop returns as soon as a
            // row matches, they describe the matching row whenever found is true.
            var localMaterialId: String? = ""
            var localFileName: String? = ""
            var localResourceHash: String? = ""
            var localActive = true
            // found is false when rawQuery gives null or when no row with this hash has the same
            // name. For example, with two rows for this hash named a and b, a material named b
            // matches on the second row.
            val found = cursor?.use {
                if (Log.isLoggable(tag, Log.INFO)) {
                    Log.i(tag, "cursor count = ${it.count}")
                }
                while (it.moveToNext()) {
                    localMaterialId = it.getString(it.getColumnIndexOrThrow("guid"))
                    localFileName = it.getString(it.getColumnIndexOrThrow("name"))
                    localResourceHash = it.getString(it.getColumnIndexOrThrow("resource_hash"))
                    // Only a stored 1 counts as active; any other value is treated as deleted.
                    localActive = it.getInt(it.getColumnIndexOrThrow("active")) == 1
                    if (Log.isLoggable(tag, Log.INFO)) {
                        Log.i(tag, "localMaterialId = $localMaterialId, " +
                                "localFileName = $localFileName, " +
                                "localResourceHash = $localResourceHash, active = $localActive")
                    }
                    if (StringUtils2.isEqual(material.name, localFileName) &&
                            StringUtils2.isEqual(material.resourceHash, localResourceHash)) {
                        return@use true
                    }
                }
                false
            } ?: false

            // 数据库已经存在该素材
            if (found) {
                // 如果素材未被删除，则直接返回
                if (localActive) {
                    emitter.onNext(UploadResult.MATERIAL_EXISTS)
                    emitter.onComplete()
                } else {
                    // The material is changed in place, so the caller sees the new times, the
                    // reused guid and the active and dirty flags. Reusing localMaterialId makes
                    // the update target the existing row instead of adding a new one.
                    material.createTime = System.currentTimeMillis()
                    material.updateTime = System.currentTimeMillis()
                    material.clientUpdateTime = material.updateTime
                    material.materialId = localMaterialId
                    material.active = 1.toBoolean()
                    material.dirty = 1.toBoolean()

                    val writableDB = AccountUtils.accountManager().account.databaseHelper.writableDatabase
                    writableDB.beginTransaction()
                    try {
                        val rowsAffected = MaterialDao.update(writableDB, material)
                        if (Log.isLoggable(tag, Log.INFO)) {
                            Log.i(tag, "updateMaterial rowsAffected = $rowsAffected")
                        }
                        // Any count of 0 or more, including an update that matched no row, is
                        // reported as SUCCESS. Only a negative count maps to UNKNOWN.
                        val result = if (rowsAffected > -1) UploadResult.SUCCESS else UploadResult.UNKNOWN
                        writableDB.setTransactionSuccessful()
                        emitter.onNext(result)
                        emitter.onComplete()
                    } finally {
                        writableDB.endTransaction()
                    }
                }
            } else {
                val writableDB = AccountUtils.accountManager().account.databaseHelper.writableDatabase
                writableDB.beginTransaction()
                val result = try {
                    val insertedRowId = MaterialDao.insert(writableDB, material)
                    if (Log.isLoggable(tag, Log.INFO)) {
                        Log.i(tag, "insert materialId = ${material.materialId}, " +
                                "insertedRowId = $insertedRowId")
                    }
                    // A row id of -1 maps to UNKNOWN and any other id to SUCCESS. This branch ends
                    // the transaction before emitting, while the update branch emits inside it.
                    val insertResult = if (insertedRowId > -1) UploadResult.SUCCESS else UploadResult.UNKNOWN
                    writableDB.setTransactionSuccessful()
                    insertResult
                } finally {
                    writableDB.endTransaction()
                }
                emitter.onNext(result)
                emitter.onComplete()
            }
        } catch (ex: Exception) {
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "insertMaterial ex = ${ex}")
            }
            emitter.onNext(UploadResult.UNKNOWN)
            emitter.onComplete()
        }
    }
}

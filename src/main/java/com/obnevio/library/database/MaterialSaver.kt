/*
 * Stores a material in library_data unless the same file is already there. Rows sharing its
 * resource hash are scanned, and the first whose name also matches ends the scan. An active match
 * yields MATERIAL_EXISTS without writing, an inactive match is revived through updateMaterial, and
 * no match inserts a new row through insertMaterial. Each write runs in its own transaction, and
 * every failure is reported as UNKNOWN instead of onError.
 */
package com.obnevio.library.database

import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils2
import com.obnevio.library.bean.Material
import com.obnevio.library.types.UploadResult
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logformat.LogFormat
import logging3.Timber as Logger
import flags.StateFlags

class MaterialSaver(private val material: Material) : ObservableOnSubscribe<UploadResult> {

    override fun subscribe(emitter: ObservableEmitter<UploadResult>) {
        try {
            // These hold the values of the last row read. They only matter when the loop breaks on
            // a match, because only then do they describe the matching row.
            var hasSameMaterial = false
            var localMaterialId: String? = ""
            var localIsActive = false

            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "material.name = ${material.name}, material.resourceHash = ${material.resourceHash}")
            }

            // 查询是否有相同素材的 id、active 等信息
            var db = AccountUtils.accountManager().account.databaseHelper.readableDatabase
            val cursor = db.rawQuery(QUERY_CONDITION, arrayOf(material.resourceHash))
            // A null cursor or an empty result leaves hasSameMaterial false, which sends the
            // material down the insert path.
            cursor?.use {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "cursor count = ${it.count}")
                }
                while (it.moveToNext()) {
                    localMaterialId = it.getString(it.getColumnIndexOrThrow("guid"))
                    val localFileName = it.getString(it.getColumnIndexOrThrow("name"))
                    val localResourceHash = it.getString(it.getColumnIndexOrThrow("resource_hash"))
                    localIsActive = it.getInt(it.getColumnIndexOrThrow("active")) == 1

                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "localMaterialId = $localMaterialId, localFileName = $localFileName, localResourceHash = $localResourceHash, active = $localIsActive")
                    }

                    // Both name and hash must match. A row with the same hash but another name
                    // does not count, so the same content under a new name is inserted as a new
                    // row.
                    if (StringUtils2.isEqual(material.name, localFileName) && StringUtils2.isEqual(material.resourceHash, localResourceHash)) {
                        hasSameMaterial = true
                        break
                    }
                }
            }

            if (hasSameMaterial) {
                if (localIsActive) {
                    emitter.onNext(UploadResult.MATERIAL_EXISTS)
                    emitter.onComplete()
                    return
                } else {
                    // Reviving takes over the stored row's guid and sets the active and dirty
                    // flags on the material before it is written.
                    material.createTime = System.currentTimeMillis()
                    material.updateTime = System.currentTimeMillis()
                    material.clientUpdateTime = material.updateTime
                    material.materialId = localMaterialId
                    material.active = StateFlags.toFlag(1)
                    material.dirty = StateFlags.toFlag(1)

                    try {
                        db = AccountUtils.accountManager().account.databaseHelper.writableDatabase
                        db.beginTransaction()
                        val affectedRows = updateMaterial(db, material)
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "updateMaterial rowsAffected = $affectedRows")
                        }

                        // Any count above -1 counts as success, so an update that touches 0 rows
                        // still yields SUCCESS.
                        val uploadResult = if (affectedRows > -1) UploadResult.SUCCESS else UploadResult.UNKNOWN

                        db.setTransactionSuccessful()
                        db.endTransaction()

                        emitter.onNext(uploadResult)
                        emitter.onComplete()
                    } catch (ex: Exception) {
                        Logger.log(6, null, ex, null)
                        // If updateMaterial threw, the transaction is still open and not marked
                        // successful, so ending it here rolls it back.
                        if (db.inTransaction()) db.endTransaction()
                        emitter.onNext(UploadResult.UNKNOWN)
                        emitter.onComplete()
                    }
                }
            } else {
                db = AccountUtils.accountManager().account.databaseHelper.writableDatabase
                db.beginTransaction()
                val insertedRowId = try {
                    insertMaterial(db, material)
                } catch (ex: Exception) {
                    // The transaction is closed before the exception reaches the outer catch,
                    // which then emits UNKNOWN.
                    db.endTransaction()
                    throw ex
                }
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "insert materialId = ${material.materialId}, insertedRowId = $insertedRowId")
                }
                // An insertedRowId of -1 maps to UNKNOWN, and 0 or more maps to SUCCESS.
                val uploadResult = if (insertedRowId > -1) UploadResult.SUCCESS else UploadResult.UNKNOWN

                db.setTransactionSuccessful()
                db.endTransaction()

                emitter.onNext(uploadResult)
                emitter.onComplete()
            }

        } catch (ex: Exception) {
            if (Logger.isLoggable(4, null)) {
                LogFormat.logWithException("insertMaterial ex = ", ex, 4, null, null)
            }
            emitter.onNext(UploadResult.UNKNOWN)
            emitter.onComplete()
        }
    }

    companion object {
        /**
         * SELECT * supplies the guid, name, resource_hash and active columns read with
         * getColumnIndexOrThrow. A missing column throws into the outer catch.
         */
        private const val QUERY_CONDITION = "SELECT * FROM library_data WHERE `resource_hash` = ?"

    }
}

/*
 * Reconciles synced materials with the library_data table and changes single columns of it.
 * syncUpdate and syncInsert each look up the stored row by guid. Inside one write transaction they
 * then either insert the material or overwrite the row when the incoming copy wins. They report
 * one Boolean to the emitter and then complete, and an exception is reported as false.
 * checkLocalFileExist runs only before an insert. The suspend updaters run on the IO dispatcher
 * and return either the affected row count or the caught throwable.
 */
package com.obnevio.library.database

import android.text.TextUtils
import com.evernote.util.AccountUtils
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.Material
import io.reactivex.ObservableEmitter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as LogHelper
import either.Either
import app.library.ui.MaterialFiles
import flags.StateFlags
import logging3.Timber as b_2
import java.io.File

/**
 * Emits true when an insert returned a row id above -1 or an update changed at least one row. It
 * emits false when the stored row is kept or an exception occurs.
 */
internal fun syncUpdate(material: Material, emitter: ObservableEmitter<Boolean>) {
    try {

        // Stays empty unless the query finds a row, and an empty id after the cursor block selects
        // the insert path.
        var localMaterialId: String? = ""
        var localUpdateTime: Long = 0
        var localTransportType = -1
        var localLocalPath: String? = ""
        var localHasLocalFile = 0
        var localIsDirty = false
        var localSyncType = 0
        var localSyncContentUpdateTime: Long = 0

        val userDatabase = AccountUtils.accountManager().account.databaseHelper.readableDatabase
        val cursor =
            userDatabase.rawQuery("SELECT * FROM library_data WHERE `guid` = ?", arrayOf<String?>(
                material.materialId
            ))
        // Only the first matching row is read, and use closes the cursor even if a column lookup
        // throws.
        cursor?.use {
            if (it.moveToFirst()) {
                localMaterialId = it.getString(it.getColumnIndexOrThrow("guid"))
                localUpdateTime = it.getLong(it.getColumnIndexOrThrow("update_time"))
                localLocalPath = it.getString(it.getColumnIndexOrThrow("local_file_path"))
                localHasLocalFile = it.getInt(it.getColumnIndexOrThrow("has_local_file"))
                localTransportType = it.getInt(it.getColumnIndexOrThrow("TRANSFER_TYPE"))
                localIsDirty = StateFlags.toFlag(it.getInt(it.getColumnIndexOrThrow("dirty")))
                localSyncType = it.getInt(it.getColumnIndexOrThrow("LOCAL_TYPE"))
                localSyncContentUpdateTime = it.getLong(it.getColumnIndexOrThrow("local_execute_content_update_time"))
            }
        }
        if (b_2.isLoggable(4, null)) {
            b_2.log(4, null, null, "sync-update localMaterialId = $localMaterialId, hasLocalFile = $localHasLocalFile, localFilePath = $localLocalPath")
        }
        val db = AccountUtils.accountManager().account.databaseHelper.writableDatabase
        db.beginTransaction()
        val result: Boolean
        try {
        // Example: stored update_time 100 and incoming 150 takes the update branch. Incoming 100
        // with the same transfer type emits false and leaves the row unchanged.
        if (TextUtils.isEmpty(localMaterialId)) {
            checkLocalFileExist(material)
            val id = insertMaterial(db, material)
            if (b_2.isLoggable(4, null)) {
                b_2.log(4, null, null, "sync-update materialId = ${material.materialId}, insertedRowId = $id")
            }
            result = id > -1
        } else {
            // Update when the incoming copy is newer, or when a translatable material that is not
            // locally dirty arrives with a different transfer type.
            if (material.updateTime > localUpdateTime || (TranslateManager.isTranslatable(material) &&
                        !localIsDirty && localTransportType != material.transferType)
            ) {
                // Before writing, the incoming copy is marked not dirty and takes on the stored
                // path, local-file flag, local type and content update time. This keeps those
                // local values from being replaced by whatever the sync payload carried.
                material.dirty = StateFlags.toFlag(0)
                material.localFilePath = localLocalPath
                material.hasLocalFile = StateFlags.toFlag(localHasLocalFile)
                material.localType = localSyncType
                material.localExecuteContentUpdateTime = localSyncContentUpdateTime
                val updateCount = updateMaterial(db, material)
                if (b_2.isLoggable(4, null)) {
                    b_2.log(4, null, null, "sync-update materialId = ${material.materialId}, updateCount = $updateCount")
                }
                result = updateCount > 0
            } else {
                result = false
            }
        }
        // This is reached only when nothing above threw. Otherwise endTransaction rolls the insert
        // or update back.
        db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // Emitting after endTransaction means subscribers hear the result only once the
        // transaction has finished.
        emitter.onNext(result)
        emitter.onComplete()
    } catch (ex: Exception) {
        if (b_2.isLoggable(4, null)) {
            LogHelper.log(4, null, ex, "syncUpdate catch ex = ")
        }
        emitter.onNext(false)
        emitter.onComplete()
    }
}

/**
 * Same flow as syncUpdate, except that the stored path, local-file flag and translate state are
 * kept only for translatable materials. Local type and content update time are kept on every
 * update.
 */
internal fun syncInsert(material: Material, emitter: ObservableEmitter<Boolean>) {
    try {
        var localMaterialId: String? = ""
        var localTransportTime: Long = 0
        // These defaults are read only when a row was found, because an empty id takes the insert
        // path.
        var localTransportType = 0
        var localIsDirty = false
        var localSyncType = 0
        var localSyncContentUpdateTime: Long = 0
        var localLocalPath: String? = ""
        var localHasLocalFile = false
        var localTranslateState = 0

        val userDatabase = AccountUtils.accountManager().account.databaseHelper.readableDatabase
        val cursor =
            userDatabase.rawQuery("SELECT * FROM library_data WHERE `guid` = ?", arrayOf(material.materialId))
        cursor?.use {
            if (it.moveToFirst()) {
                localMaterialId = it.getString(it.getColumnIndexOrThrow("guid"))
                localTransportTime = it.getLong(it.getColumnIndexOrThrow("update_time"))
                localTransportType = it.getInt(it.getColumnIndexOrThrow("TRANSFER_TYPE"))
                localIsDirty = StateFlags.toFlag(it.getInt(it.getColumnIndexOrThrow("dirty")))
                localSyncType = it.getInt(it.getColumnIndexOrThrow("LOCAL_TYPE"))
                localSyncContentUpdateTime = it.getLong(it.getColumnIndexOrThrow("local_execute_content_update_time"))
                localLocalPath = it.getString(it.getColumnIndexOrThrow("local_file_path"))
                localHasLocalFile = StateFlags.toFlag(it.getInt(it.getColumnIndexOrThrow("has_local_file")))
                localTranslateState = it.getInt(it.getColumnIndexOrThrow("translate_state"))
            }
        }
        if (b_2.isLoggable(4, null)) {
            b_2.log(4, null, null, "sync-insert localMaterialId = $localMaterialId")
        }
        val db = AccountUtils.accountManager().account.databaseHelper.writableDatabase
        db.beginTransaction()
        val result: Boolean
        try {
        if (TextUtils.isEmpty(localMaterialId)) {
            checkLocalFileExist(material)
            val id = insertMaterial(db, material)
            if (b_2.isLoggable(4, null)) {
                b_2.log(4, null, null, "sync-insert materialId = ${material.materialId}, insertedRowId = $id")
            }
            result = id > -1
        } else {
            // A newer updateTime wins outright. An equal or older one wins only for a
            // translatable, non-dirty row whose transfer type differs, e.g. stored type 1 and
            // incoming 2.
            if (material.updateTime > localTransportTime || (TranslateManager.isTranslatable(material) &&
                        !localIsDirty && (localTransportType != material.transferType))
            ) {
                material.dirty = StateFlags.toFlag(0)
                material.localType = localSyncType
                material.localExecuteContentUpdateTime = localSyncContentUpdateTime
                // For non-translatable materials, the path and local-file fields are written
                // exactly as they arrived in the incoming material.
                if (TranslateManager.isTranslatable(material)) {
                    material.localFilePath = localLocalPath
                    material.hasLocalFile = localHasLocalFile
                    material.translateState = localTranslateState
                }
                val updateCount = updateMaterial(db, material)
                if (b_2.isLoggable(4, null)) {
                    b_2.log(4, null, null, "sync-insert materialId = ${material.materialId}, updateCount = $updateCount")
                }
                result = updateCount > 0
            } else {
                result = false
            }
        }
        db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        emitter.onNext(result)
        emitter.onComplete()
    } catch (ex: Exception) {
        if (b_2.isLoggable(4, null)) {
            LogHelper.log(4, null, ex, "syncInsert catch ex = ")
        }
        emitter.onNext(false)
        emitter.onComplete()
    }
}

/**
 * Accepts an existing file only if it is a regular file whose length equals resourceSize exactly.
 * For example, 2048 bytes on disk against resourceSize 2048 sets the path and hasLocalFile, while
 * 2047 leaves the material untouched. Errors are logged and swallowed so the insert still goes
 * ahead.
 */
private fun checkLocalFileExist(material: Material) {
    try {
        val localFilePath = MaterialFiles.getMaterialFilePath(material)
        if (!TextUtils.isEmpty(localFilePath)) {
            val localFile = File(localFilePath)
            if (b_2.isLoggable(4, null)) {
                b_2.log(4, null, null, "checkLocalFileExist localFile = $localFile, exists = ${localFile.exists()}, length = ${localFile.length()}, resourceSize = ${material.resourceSize}")
            }
            if (localFile.isFile && localFile.exists() && localFile.length() == material.resourceSize) {
                material.setPathInfo(localFilePath)
                material.hasLocalFile = true
            }
        }
    } catch (e: Exception) {
        if (b_2.isLoggable(4, null)) {
            b_2.log(4, null, null, "checkLocalFileExist error")
        }
        b_2.logWithoutTag(6, null, e, null)
    }
}

/**
 * Counts rows matching both hash and name, and returns true for any count above zero. A query
 * error, or a cursor with no first row, gives false, so a null hash ends in false too.
 */
internal fun materialExists(resourceHash: String?, fileName: String): Boolean {
    return try {
        val db = AccountUtils.accountManager().account.databaseHelper.readableDatabase
        val cursor = db.rawQuery("SELECT COUNT(*) FROM library_data WHERE resource_hash = ? AND name= ?",
            arrayOf(resourceHash, fileName))
        cursor.use {
            if (it.moveToFirst()) {
                val count = it.getInt(0)
                if (b_2.isLoggable(4, null)) {
                    b_2.log(4, null, null, "materialExists count = $count")
                }
                count > 0
            } else {
                false
            }
        }
    } catch (e: Exception) {
        b_2.logWithoutTag(6, null, e, null)
        false
    }
}

/**
 * The update itself is done by ContentUpdater on the compiled statement, and its count is
 * converted with toInt. Any throwable from compiling or running the statement comes back as Left
 * instead of propagating to the caller.
 */
internal suspend fun updateContent(content: String, id: String): Either<Throwable, Int> {
    return withContext(Dispatchers.IO) {
        val database = AccountUtils.accountManager().account.databaseHelper.writableDatabase
        try {
            val statement = database.compileStatement("UPDATE library_data SET `text` = ? WHERE `guid` = ?")
            val count = statement.use {
                val updated = ContentUpdater(database, content, id).invoke(statement)
                statement.clearBindings()
                updated
            }
            Either.Right(count.toInt())
        } catch (throwable: Throwable) {
            Either.Left(throwable)
        }
    }
}

/**
 * The binder fills placeholder 1 with localType and placeholder 2 with id, matching the order in
 * the SQL. An id with no matching guid yields Right(0).
 */
internal suspend fun updateLocalType(localType: Int, id: String): Either<Throwable, Int> {
    return withContext(Dispatchers.IO) {
        val database = AccountUtils.accountManager().account.databaseHelper.writableDatabase
        try {
            val statement = database.compileStatement("UPDATE library_data SET `LOCAL_TYPE` = ? WHERE `guid` = ?")
            val count = statement.use {
                val updated = UpdateLocalTypeBinder(localType, id).invoke(statement)
                statement.clearBindings()
                updated
            }
            Either.Right(count)
        } catch (throwable: Throwable) {
            Either.Left(throwable)
        }
    }
}

/*
 * Maps rows of the library_data table to and from Material objects. queryMaterials reads a cursor
 * into a list, while insertMaterial and updateMaterial compile a statement, fill placeholders 1 to
 * 26 through the private bindMaterial extension, run it and close it. The column order inside
 * bindMaterial must match the column lists in both of those SQL strings. Booleans and marks are
 * written in the form queryMaterials reads back: 1 or 0, and a JSON array of longs.
 * updateMaterialText returns failures as an Either value instead of throwing, and updateMimeType
 * rewrites one stored mime value in every row that holds it.
 */
@file:JvmName("LibraryDbUtil")

package com.obnevio.library.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.library.bean.Material
import either.Either
import app.library.ui.MimeUtils

/**
 * Returns an empty list for a null cursor; otherwise reads every row and closes the cursor when
 * done, even if a column lookup or read throws.
 */
fun queryMaterials(cursor: Cursor?): ArrayList<Material> {
    if (cursor == null) {
        return ArrayList()
    }
    // The row count only sets the initial capacity; skipped rows leave the list shorter.
    val result = ArrayList<Material>(cursor.count)

    cursor.use {
        // Column indexes are looked up once before the loop; a column missing from the query's
        // projection throws IllegalArgumentException here, before any row is read.
        val materialIdColumnIndex = cursor.getColumnIndexOrThrow("guid")
        val nameColumnIndex = cursor.getColumnIndexOrThrow("name")
        val resourceHashColumnIndex = cursor.getColumnIndexOrThrow("resource_hash")
        val resourceSizeColumnIndex = cursor.getColumnIndexOrThrow("resource_size")
        val localFilePathColumnIndex = cursor.getColumnIndexOrThrow("local_file_path")
        val hasLocalFileColumnIndex = cursor.getColumnIndexOrThrow("has_local_file")
        val audioLengthColumnIndex = cursor.getColumnIndexOrThrow("audio_length")
        val mimeColumnIndex = cursor.getColumnIndexOrThrow("mime")
        val extensionColumnIndex = cursor.getColumnIndexOrThrow("extension")
        val createTimeColumnIndex = cursor.getColumnIndexOrThrow("create_time")
        val updateTimeColumnIndex = cursor.getColumnIndexOrThrow("update_time")
        val dirtyColumnIndex = cursor.getColumnIndexOrThrow("dirty")
        val hasDirtyFileColumnIndex = cursor.getColumnIndexOrThrow("has_dirty_file")
        val syncTimeColumnIndex = cursor.getColumnIndexOrThrow("sync_time")
        val syncStateColumnIndex = cursor.getColumnIndexOrThrow("sync_state")
        val activeColumnIndex = cursor.getColumnIndexOrThrow("active")
        val accountIdColumnIndex = cursor.getColumnIndexOrThrow("account_id")

        val contentColumnIndex = cursor.getColumnIndexOrThrow("text")
        val markColumnIndex = cursor.getColumnIndexOrThrow("marks")
        val sourceColumnIndex = cursor.getColumnIndexOrThrow("from_")
        val transferTypeColumnIndex = cursor.getColumnIndexOrThrow("TRANSFER_TYPE")
        val translateStateColumnIndex = cursor.getColumnIndexOrThrow("translate_state")
        val localTypeColumnIndex = cursor.getColumnIndexOrThrow("LOCAL_TYPE")
        val localCoverImageColumnIndex = cursor.getColumnIndexOrThrow("local_cover_image")
        val recordTypeColumnIndex = cursor.getColumnIndexOrThrow("record_type")
        val modeTypeColumnIndex = cursor.getColumnIndexOrThrow("mode_type")
        val extendDataColumnIndex = cursor.getColumnIndexOrThrow("extend_data")
        val localExecuteContentUpdateTimeColumnIndex = cursor.getColumnIndexOrThrow("local_execute_content_update_time")

        while (cursor.moveToNext()) {
            val material = Material()
            material.materialId = cursor.getString(materialIdColumnIndex)
            material.name = cursor.getString(nameColumnIndex)
            material.resourceHash = cursor.getString(resourceHashColumnIndex)
            material.resourceSize = cursor.getLong(resourceSizeColumnIndex)
            material.localFilePath = cursor.getString(localFilePathColumnIndex)
            // Flags are stored as integers, so only exactly 1 becomes true and any other value
            // gives false.
            material.hasLocalFile = cursor.getInt(hasLocalFileColumnIndex) == 1
            material.audioLength = cursor.getLong(audioLengthColumnIndex)
            material.mime = cursor.getString(mimeColumnIndex)
            material.extension = cursor.getString(extensionColumnIndex)
            material.createTime = cursor.getLong(createTimeColumnIndex)
            material.updateTime = cursor.getLong(updateTimeColumnIndex)
            material.dirty = cursor.getInt(dirtyColumnIndex) == 1
            material.hasDirtyFile = cursor.getInt(hasDirtyFileColumnIndex) == 1
            // clientUpdateTime is not read from a column; it starts as a copy of the stored
            // update_time.
            material.clientUpdateTime = material.updateTime
            material.syncTime = cursor.getLong(syncTimeColumnIndex)
            material.syncState = cursor.getInt(syncStateColumnIndex)
            material.active = cursor.getInt(activeColumnIndex) == 1
            material.accountId = cursor.getString(accountIdColumnIndex)

            // A failure while reading the text column is swallowed, so this row's content is
            // simply not set.
            kotlin.runCatching {
                material.content = cursor.getString(contentColumnIndex)
            }

            material.source = cursor.getInt(sourceColumnIndex)

            // Missing or unparsable marks fall back to an empty list
            try {
                // A NULL column fails the non-null String declaration with a NullPointerException,
                // which the catch handles like malformed JSON; a value such as [3,7] parses to a
                // list holding 3 and 7.
                val mark: String = cursor.getString(markColumnIndex)
                val gson = Gson()
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // Long elements rather than doubles.
                val type = object : TypeToken<ArrayList<kotlin.Long>>() {}.type
                material.mark = gson.fromJson(mark, type)
            } catch (e: Exception) {
                material.mark = ArrayList<kotlin.Long>()
            }

            material.translateState = cursor.getInt(translateStateColumnIndex)
            material.transferType = cursor.getInt(transferTypeColumnIndex)
            material.localType = cursor.getInt(localTypeColumnIndex)
            // Runs after both extension and mime are read, replacing the stored mime with what
            // MimeUtils.getMimeType returns for that pair.
            material.mime = MimeUtils.getMimeType(material.extension, material.mime)
            material.localCoverImagePath = cursor.getString(localCoverImageColumnIndex)
            material.recordType = cursor.getInt(recordTypeColumnIndex)
            material.modeType = cursor.getInt(modeTypeColumnIndex)
            material.extendData = cursor.getString(extendDataColumnIndex)
            material.localExecuteContentUpdateTime = cursor.getLong(localExecuteContentUpdateTimeColumnIndex)

            // Rows with a null or empty guid are read in full but then dropped, so the result
            // never holds a material without an id.
            if (material.materialId.isNullOrEmpty()) {
                continue
            }
            result.add(material)
        }
    }
    return result
}

fun insertMaterial(db: SQLiteDatabase, material: Material): Long {
    // Placeholders follow bindMaterial's order; OR REPLACE deletes a row that conflicts on a
    // unique constraint and inserts this one instead of failing.
    var statement = db.compileStatement("INSERT OR REPLACE INTO library_data (guid, name, resource_hash, resource_size, local_file_path, has_local_file, audio_length, mime, extension, create_time, update_time, dirty, has_dirty_file, sync_time, sync_state, active, account_id, translate_state, from_, TRANSFER_TYPE, marks, local_cover_image, record_type, mode_type, extend_data, local_execute_content_update_time)  VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
    try {
        statement.bindMaterial(material)
        // Returns the new row id, or -1 if no row was inserted; the finally block closes the
        // statement whether this succeeds or throws.
        val result = statement.executeInsert()
        statement.clearBindings()
        return result
    } finally {
        statement.close()
    }
}

/**
 * Sets only the text column of the row with the given guid. Any throwable, including one from
 * compiling the statement, comes back as Left; Right carries the number of changed rows, 0 when no
 * row has that guid.
 */
fun updateMaterialText(db: SQLiteDatabase, content: String, materialId: String): Either<Throwable, Int> {
    return try {
        val statement = db.compileStatement("UPDATE library_data SET `text` = ? WHERE `guid` = ?")
        try {
            val result = with(statement) {
                bindString(1, content)
                bindString(2, materialId)
                executeUpdateDelete()
            }
            statement.clearBindings()
            Either.Right(result)
        } finally {
            statement.close()
        }
    } catch (e: Throwable) {
        Either.Left(e)
    }
}

fun updateMaterial(db: SQLiteDatabase, material: Material): Int {
    // Placeholders 1 to 26 are filled by bindMaterial in the same order as insertMaterial;
    // placeholder 27 is the WHERE key, so guid is rewritten with its own value. OR ABORT makes a
    // constraint violation throw and undo only this statement.
    var statement = db.compileStatement("UPDATE OR ABORT library_data SET `guid` = ?,`name` = ?,`resource_hash` = ?,`resource_size` = ?,`local_file_path` = ?,`has_local_file` = ?,`audio_length` = ?,`mime` = ?,`extension` = ?,`create_time` = ?,`update_time` = ?,`dirty` = ?,`has_dirty_file` = ?,`sync_time` = ?,`sync_state` = ?,`active` = ?,`account_id` = ? , `translate_state` =?, `from_` =?,`TRANSFER_TYPE` = ?, `marks` = ? , `local_cover_image` = ? , `record_type` = ? , `mode_type` = ? ,`extend_data` = ?,`local_execute_content_update_time` = ? WHERE `guid` = ?")
    try {
        statement.bindMaterial(material)
        // A null id binds NULL, and guid = NULL is never true in SQL, so no row changes and 0 is
        // returned.
        if (material.materialId == null) {
            statement.bindNull(27)
        } else {
            statement.bindString(27, material.materialId)
        }
        val result = statement.executeUpdateDelete()
        statement.clearBindings()
        return result
    } finally {
        statement.close()
    }
}

/**
 * Rewrites mime in every row whose mime equals the argument and marks those rows dirty. Rows
 * holding mp3 get audio/mpeg and rows holding wav get audio/wav; for any other value the mime is
 * set to itself, so only the dirty flag changes. Returns the number of rows touched.
 */
fun updateMimeType(db: SQLiteDatabase, mime: String): Int {
    val statement = db.compileStatement("UPDATE OR ABORT library_data SET `mime` = ?, `dirty` = ? WHERE `mime` = ?")
    when (mime) {
        "mp3" -> {
            statement.bindString(1, "audio/mpeg")
            statement.bindLong(2, 1)
            statement.bindString(3, "mp3")
        }

        "wav" -> {
            statement.bindString(1, "audio/wav")
            statement.bindLong(2, 1)
            statement.bindString(3, "wav")
        }

        else -> {
            statement.bindString(1, mime)
            statement.bindLong(2, 1)
            statement.bindString(3, mime)
        }
    }
    try {
        val result = statement.executeUpdateDelete()
        statement.clearBindings()
        return result
    } finally {
        statement.close()
    }
}

/**
 * Binds NULL for each null string field. If the id is null or empty it returns before binding
 * anything, leaving every placeholder unbound.
 */
private fun SQLiteStatement.bindMaterial(material: Material) {
    if (TextUtils.isEmpty(material.materialId)) {
        return
    }

    /*索引从1开头*/
    bindString(1, material.materialId)
    material.name?.let {
        bindString(2, it)
    } ?: run {
        bindNull(2)
    }
    material.resourceHash?.let {
        bindString(3, it)
    } ?: run {
        bindNull(3)
    }
    bindLong(4, material.resourceSize)
    material.localFilePath?.let {
        bindString(5, it)
    } ?: run {
        bindNull(5)
    }
    // Booleans are written as 1 or 0, the encoding queryMaterials compares against 1.
    bindLong(6, if (material.hasLocalFile) 1 else 0)
    bindLong(7, material.audioLength)
    material.mime?.let {
        bindString(8, it)
    } ?: run {
        bindNull(8)
    }

    material.extension?.let {
        bindString(9, it)
    } ?: run {
        bindNull(9)
    }

    bindLong(10, material.createTime)
    bindLong(11, material.updateTime)
    bindLong(12, if (material.dirty) 1 else 0)
    bindLong(13, if (material.hasDirtyFile) 1 else 0)
    bindLong(14, material.syncTime)
    bindLong(15, material.syncState.toLong())
    bindLong(16, if (material.active) 1 else 0)
    material.accountId?.let {
        bindString(17, it)
    } ?: run {
        bindNull(17)
    }
    bindLong(18, material.translateState.toLong())
    bindLong(19, material.source.toLong())
    bindLong(20, material.transferType.toLong())
    material.mark?.let {
        // Marks are stored as a JSON array string, the form queryMaterials parses back with Gson.
        bindString(21, Gson().toJson(it))
    } ?: run {
        bindNull(21)
    }
    material.localCoverImagePath?.let {
        bindString(22, it)
    } ?: run {
        bindNull(22)
    }
    bindLong(23, material.recordType.toLong())
    bindLong(24, material.modeType.toLong())
    material.extendData?.let {
        bindString(25, it)
    } ?: run {
        bindNull(25)
    }
    bindLong(26, material.localExecuteContentUpdateTime)
}

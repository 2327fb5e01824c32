/*
 * Maps Material objects to and from rows of library_data. insert and update compile a statement,
 * let bindMaterial fill parameters 1 to 21 by position, execute it and close it. fromCursor reads
 * every row of a cursor back into Material objects and closes the cursor. The column lists in both
 * write statements must stay in the same order as bindMaterial's indexes. Reads expect 23 columns,
 * including text and LOCAL_TYPE, which neither write statement sets.
 */
package com.obnevio.library.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.library.bean.Material

internal object MaterialDao {

    /**
     * Fills parameters 1 to 21 in the column order of the insert and update statements. Nullable
     * strings get bindNull, booleans become 1 or 0, and Int fields are widened to Long.
     */
    private fun bindMaterial(statement: SQLiteStatement, material: Material) {
        // A null or empty id returns before any parameter is bound, so the statement executes with
        // its parameters unbound.
        if (TextUtils.isEmpty(material.materialId)) return

        statement.bindString(1, material.materialId)
        if (material.name == null) statement.bindNull(2) else statement.bindString(2, material.name)
        if (material.resourceHash == null) statement.bindNull(3) else statement.bindString(3, material.resourceHash)
        statement.bindLong(4, material.resourceSize)
        if (material.localFilePath == null) statement.bindNull(5) else statement.bindString(5, material.localFilePath)
        statement.bindLong(6, if (material.hasLocalFile) 1 else 0)
        statement.bindLong(7, material.audioLength)
        if (material.mime == null) statement.bindNull(8) else statement.bindString(8, material.mime)
        if (material.extension == null) statement.bindNull(9) else statement.bindString(9, material.extension)
        statement.bindLong(10, material.createTime)
        statement.bindLong(11, material.updateTime)
        statement.bindLong(12, if (material.dirty) 1 else 0)
        statement.bindLong(13, if (material.hasDirtyFile) 1 else 0)
        statement.bindLong(14, material.syncTime)
        statement.bindLong(15, material.syncState.toLong())
        statement.bindLong(16, if (material.active) 1 else 0)
        if (material.accountId == null) statement.bindNull(17) else statement.bindString(17, material.accountId)
        statement.bindLong(18, material.translateState.toLong())
        // source is written into the from_ column, which fromCursor reads back into source.
        statement.bindLong(19, material.source.toLong())
        statement.bindLong(20, material.transferType.toLong())
        // Marks are stored as a Gson JSON array string; for example, a list holding 3 and 7 is
        // stored as "[3,7]".
        if (material.mark == null) statement.bindNull(21) else statement.bindString(21, Gson().toJson(material.mark))
    }

    @JvmStatic
    fun fromCursor(cursor: Cursor): ArrayList<Material> {
        // The list is presized to the row count, but it can end up shorter, because rows with an
        // empty guid are dropped.
        val materials: ArrayList<Material> = ArrayList(cursor.count)
        // use closes the cursor when the block ends, even on an exception, so the caller must not
        // read from it afterwards.
        cursor.use {
            // Indexes are resolved once, outside the loop. getColumnIndexOrThrow throws
            // IllegalArgumentException if any column is missing, for example on a table that lacks
            // the columns added for version 135.
            val guidColumnIndex = it.getColumnIndexOrThrow("guid")
            val nameColumnIndex = it.getColumnIndexOrThrow("name")
            val resourceHashColumnIndex = it.getColumnIndexOrThrow("resource_hash")
            val resourceSizeColumnIndex = it.getColumnIndexOrThrow("resource_size")
            val localFilePathColumnIndex = it.getColumnIndexOrThrow("local_file_path")
            val hasLocalFileColumnIndex = it.getColumnIndexOrThrow("has_local_file")
            val audioLengthColumnIndex = it.getColumnIndexOrThrow("audio_length")
            val mimeColumnIndex = it.getColumnIndexOrThrow("mime")
            val extensionColumnIndex = it.getColumnIndexOrThrow("extension")
            val createTimeColumnIndex = it.getColumnIndexOrThrow("create_time")
            val updateTimeColumnIndex = it.getColumnIndexOrThrow("update_time")
            val dirtyColumnIndex = it.getColumnIndexOrThrow("dirty")
            val hasDirtyFileColumnIndex = it.getColumnIndexOrThrow("has_dirty_file")
            val syncTimeColumnIndex = it.getColumnIndexOrThrow("sync_time")
            val syncStateColumnIndex = it.getColumnIndexOrThrow("sync_state")
            val activeColumnIndex = it.getColumnIndexOrThrow("active")
            val accountIdColumnIndex = it.getColumnIndexOrThrow("account_id")
            val textColumnIndex = it.getColumnIndexOrThrow("text")
            val marksColumnIndex = it.getColumnIndexOrThrow("marks")
            val fromColumnIndex = it.getColumnIndexOrThrow("from_")
            val tranformColumnIndex = it.getColumnIndexOrThrow("TRANSFER_TYPE")
            val translateStateColumnIndex = it.getColumnIndexOrThrow("translate_state")
            val localTypeColumnIndex = it.getColumnIndexOrThrow("LOCAL_TYPE")
            // The cursor starts before the first row, so an empty cursor skips the loop and yields
            // an empty list.
            while (it.moveToNext()) {
                val material = Material()

                material.materialId = it.getString(guidColumnIndex)
                material.name = it.getString(nameColumnIndex)
                material.resourceHash = it.getString(resourceHashColumnIndex)
                material.resourceSize = it.getLong(resourceSizeColumnIndex)
                material.localFilePath = it.getString(localFilePathColumnIndex)
                // A flag is true only when the stored integer is exactly 1; 0 or any other value
                // reads as false.
                material.hasLocalFile = it.getInt(hasLocalFileColumnIndex) == 1
                material.audioLength = it.getLong(audioLengthColumnIndex)
                material.mime = it.getString(mimeColumnIndex)
                material.extension = it.getString(extensionColumnIndex)
                material.createTime = it.getLong(createTimeColumnIndex)
                material.updateTime = it.getLong(updateTimeColumnIndex)
                material.dirty = it.getInt(dirtyColumnIndex) == 1
                material.hasDirtyFile = it.getInt(hasDirtyFileColumnIndex) == 1
                // clientUpdateTime is seeded from the stored update_time. MaterialSaver later
                // copies it back into updateTime before saving.
                material.clientUpdateTime = material.updateTime
                material.syncTime = it.getLong(syncTimeColumnIndex)
                material.syncState = it.getInt(syncStateColumnIndex)
                material.active = it.getInt(activeColumnIndex) == 1
                material.accountId = it.getString(accountIdColumnIndex)

                // Any failure while reading text is swallowed, and content keeps whatever value a
                // new Material starts with.
                try {
                    material.content = it.getString(textColumnIndex)
                } catch (e: Exception) {
                }
                material.source = it.getInt(fromColumnIndex)
                // A missing or unparsable marks value falls back to an empty list.
                try {
                    val marks: String = it.getString(marksColumnIndex)
                    // The TypeToken makes Gson build an ArrayList of Long, so the numbers are not
                    // parsed as Double.
                    material.mark = Gson().fromJson(marks, object : TypeToken<ArrayList<Long>>() {}.type)
                } catch (e: Exception) {
                    material.mark = ArrayList()
                }
                material.translateState = it.getInt(translateStateColumnIndex)
                material.transferType = it.getInt(tranformColumnIndex)
                material.localType = it.getInt(localTypeColumnIndex)
                // Rows whose guid is null or empty are skipped.
                if (!TextUtils.isEmpty(material.materialId)) materials.add(material)
            }
        }
        return materials
    }

    @JvmStatic
    fun insert(db: SQLiteDatabase, material: Material): Long {
        // INSERT OR REPLACE deletes any row with the same guid and inserts a new one. text and
        // LOCAL_TYPE are not listed, so on replacement they go back to their column defaults.
        val statement = db.compileStatement("INSERT OR REPLACE INTO library_data (guid, name, resource_hash, resource_size, local_file_path, has_local_file, audio_length, mime, extension, create_time, update_time, dirty, has_dirty_file, sync_time, sync_state, active, account_id, translate_state, from_, TRANSFER_TYPE, marks)  VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
        // use closes the compiled statement once the block returns, so each call compiles a fresh
        // one.
        return statement.use {
            bindMaterial(statement, material)
            // also returns the row id from executeInsert, not the result of clearBindings.
            statement.executeInsert().also { statement.clearBindings() }
        }
    }

    @JvmStatic
    fun update(db: SQLiteDatabase, material: Material): Int {
        // Sets the same 21 columns in the same order as the insert, so bindMaterial covers
        // parameters 1 to 21 and parameter 22 is the WHERE guid. OR ABORT makes a constraint
        // violation roll back this statement and throw.
        val statement = db.compileStatement("UPDATE OR ABORT library_data SET `guid` = ?,`name` = ?,`resource_hash` = ?,`resource_size` = ?,`local_file_path` = ?,`has_local_file` = ?,`audio_length` = ?,`mime` = ?,`extension` = ?,`create_time` = ?,`update_time` = ?,`dirty` = ?,`has_dirty_file` = ?,`sync_time` = ?,`sync_state` = ?,`active` = ?,`account_id` = ? , `translate_state` =?, `from_` =?,`TRANSFER_TYPE` = ?, `marks` = ? WHERE `guid` = ?")
        return statement.use {
            bindMaterial(statement, material)
            // A null id binds NULL, and guid = NULL never matches in SQL, so no row changes and 0
            // is returned.
            if (material.materialId == null) {
                statement.bindNull(22)
            } else {
                statement.bindString(22, material.materialId)
            }
            // apply hands back its receiver, so the result is the count of changed rows.
            statement.executeUpdateDelete().apply { statement.clearBindings() }
        }
    }
}

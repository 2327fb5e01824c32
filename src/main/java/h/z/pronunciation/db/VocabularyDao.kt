/*
 * Maps VocabularyPro objects to and from rows of vocabulary_data through raw cursors and compiled
 * statements. Both readers walk a cursor, look up each column index by name once, and copy every
 * row into a new VocabularyPro; the variants reader also needs the British and American flag
 * columns. Insert and update share bindValues, which fills parameters 1 to 12 in the column order
 * that both SQL strings list, so changing either column list means changing bindValues too.
 */
package h.z.pronunciation.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.text.TextUtils
import com.obnevio.everscan.bean.VocabularyPro

/**
 * Zero timestamps and null strings are stored as SQL NULL, and booleans as 1 or 0. A null or empty
 * id returns before any binding, which leaves all twelve parameters unbound.
 */
private fun bindValues(statement: SQLiteStatement, vocabularyPro: VocabularyPro) {
    if (TextUtils.isEmpty(vocabularyPro.id)) {
        return
    }
    statement.bindString(1, vocabularyPro.id)
    if (vocabularyPro.key == null) {
        statement.bindNull(2)
    } else {
        statement.bindString(2, vocabularyPro.key)
    }
    if (vocabularyPro.value == null) {
        statement.bindNull(3)
    } else {
        statement.bindString(3, vocabularyPro.value)
    }
    if (vocabularyPro.create_time == 0L) {
        statement.bindNull(4)
    } else {
        statement.bindLong(4, vocabularyPro.create_time)
    }
    if (vocabularyPro.update_time == 0L) {
        statement.bindNull(5)
    } else {
        statement.bindLong(5, vocabularyPro.update_time)
    }
    statement.bindLong(6, vocabularyPro.is_structure.toLong())
    statement.bindLong(7, vocabularyPro.source_device.toLong())
    statement.bindLong(8, vocabularyPro.language.toLong())
    if (vocabularyPro.resource_hash == null) {
        statement.bindNull(9)
    } else {
        statement.bindString(9, vocabularyPro.resource_hash)
    }
    statement.bindLong(10, if (vocabularyPro.dirty) 1 else 0)
    statement.bindLong(11, if (vocabularyPro.active) 1 else 0)
    if (vocabularyPro.sync_time == 0L) {
        statement.bindNull(12)
    } else {
        statement.bindLong(12, vocabularyPro.sync_time)
    }
}

/**
 * Closes the cursor when done and returns an empty list for a cursor with no rows. A missing
 * column name throws before any row is read. dirty and sync_time are not read, so they keep
 * whatever VocabularyPro sets by default.
 */
fun readVocabularyList(cursor: Cursor): ArrayList<VocabularyPro> {
    val vocabularyArrayList = ArrayList<VocabularyPro>()

    cursor.use {
        var vocabularyIdIdx = it.getColumnIndexOrThrow("guid")
        val createTimeIdx = it.getColumnIndexOrThrow("create_time")
        val updateTimeIdx = it.getColumnIndexOrThrow("update_time")
        val keyIdx = it.getColumnIndexOrThrow("key")
        val valueIdx = it.getColumnIndexOrThrow("value")
        val isStructureIdx = it.getColumnIndexOrThrow("is_structure")
        val sourceDeviceIdx = it.getColumnIndexOrThrow("source_device")
        val languageIdx = it.getColumnIndexOrThrow("language")
        val activeIdx = it.getColumnIndexOrThrow("active")
        val resourceHashIdx = it.getColumnIndexOrThrow("resource_hash")
        // The cursor must still be before its first row, because moveToNext starts from the
        // current position.
        while (it.moveToNext()) {
            // Set values to VocabularyPro object
            val vocabulary = VocabularyPro()
            vocabulary.id = it.getString(vocabularyIdIdx)
            vocabulary.create_time = it.getLong(createTimeIdx)
            vocabulary.update_time = it.getLong(updateTimeIdx)
            vocabulary.key = it.getString(keyIdx)
            vocabulary.value = it.getString(valueIdx)
            vocabulary.is_structure = it.getLong(isStructureIdx).toInt()
            vocabulary.source_device = it.getLong(sourceDeviceIdx).toInt()
            vocabulary.language = it.getLong(languageIdx).toInt()
            // Only 1 means active; for example, both 0 and 2 give false.
            vocabulary.active = it.getLong(activeIdx).toInt() == 1
            vocabulary.resource_hash = it.getString(resourceHashIdx)
            // Add the vocabulary information to vocabularyArrayList
            vocabularyArrayList.add(vocabulary)
        }
    }
    return vocabularyArrayList
}


/**
 * Reads rows that also carry the variant columns ID, NAME, BRITISH and AMERICAN, such as a join
 * result. All four columns must exist, even though ID and NAME are not copied.
 */
fun readVocabularyWithVariants(cursor: Cursor): ArrayList<VocabularyPro> {
    val vocabularyArrayList = ArrayList<VocabularyPro>()

    cursor.use {
        var vocabularyIdIdx = it.getColumnIndexOrThrow("guid")
        val createTimeIdx = it.getColumnIndexOrThrow("create_time")
        val updateTimeIdx = it.getColumnIndexOrThrow("update_time")
        val keyIdx = it.getColumnIndexOrThrow("key")
        val valueIdx = it.getColumnIndexOrThrow("value")
        val isStructureIdx = it.getColumnIndexOrThrow("is_structure")
        val sourceDeviceIdx = it.getColumnIndexOrThrow("source_device")
        val languageIdx = it.getColumnIndexOrThrow("language")
        val dirtyIdx = it.getColumnIndexOrThrow("dirty")
        val activeIdx = it.getColumnIndexOrThrow("active")
        val resourceHashIdx = it.getColumnIndexOrThrow("resource_hash")
        val vocabularyVariantIdIdx = it.getColumnIndexOrThrow("ID")
        val vocabularyVariantNameIdx = it.getColumnIndexOrThrow("NAME")
        val vocabularyVariantBritishIdx = it.getColumnIndexOrThrow("BRITISH")
        val vocabularyVariantAmericanIdx = it.getColumnIndexOrThrow("AMERICAN")
        while (it.moveToNext()) {
            // Set values to VocabularyPro object
            val vocabulary = VocabularyPro()
            vocabulary.id = it.getString(vocabularyIdIdx)
            vocabulary.create_time = it.getLong(createTimeIdx)
            vocabulary.update_time = it.getLong(updateTimeIdx)
            vocabulary.key = it.getString(keyIdx)
            vocabulary.value = it.getString(valueIdx)
            vocabulary.is_structure = it.getLong(isStructureIdx).toInt()
            vocabulary.source_device = it.getLong(sourceDeviceIdx).toInt()
            vocabulary.language = it.getLong(languageIdx).toInt()
            vocabulary.dirty = it.getLong(dirtyIdx).toInt() == 1
            vocabulary.active = it.getLong(activeIdx).toInt() == 1
            vocabulary.resource_hash = it.getString(resourceHashIdx)
            // Each flag is true only when its column holds 1.
            vocabulary.british = it.getInt(vocabularyVariantBritishIdx) == 1
            vocabulary.american = it.getInt(vocabularyVariantAmericanIdx) == 1
            // Add the vocabulary information to vocabularyArrayList
            vocabularyArrayList.add(vocabulary)
        }
    }
    return vocabularyArrayList
}


fun insertVocabulary(db: SQLiteDatabase, vocabularyPro: VocabularyPro): Long {
    // OR REPLACE deletes any row that conflicts on a unique constraint before it inserts, so a
    // second insert with the same key overwrites the row rather than failing.
    val statement = db.compileStatement("INSERT OR REPLACE INTO vocabulary_data (guid, key, value, create_time, update_time, is_structure, source_device, language, resource_hash, dirty, active, sync_time)  VALUES (?,?,?,?,?,?,?,?,?,?,?,?)")
    // use closes the statement even if binding or the insert throws; the result is the new row id.
    return statement.use {
        bindValues(it, vocabularyPro)
        val resultId = it.executeInsert()
        it.clearBindings()
        resultId
    }
}

fun updateVocabulary(db: SQLiteDatabase, vocabularyPro: VocabularyPro): Int {
    // Parameter 1 sets guid to the same id used in the WHERE, so the key is rewritten to itself.
    // OR ABORT makes a constraint conflict throw and undoes this statement's changes.
    val statement = db.compileStatement("UPDATE OR ABORT vocabulary_data SET guid = ?,key = ?,value = ?,create_time = ?,update_time = ?,is_structure = ?,source_device = ?,language = ?,resource_hash = ?,dirty = ?,active = ?,sync_time = ? WHERE guid = ?")
    return statement.use {
        bindValues(it, vocabularyPro)
        bindValues(it, vocabularyPro)
        // With a null id, bindValues bound nothing, and guid = NULL matches no row, so the result
        // is 0.
        if (vocabularyPro.id == null) {
            it.bindNull(13)
        } else {
            it.bindString(13, vocabularyPro.id)
        }
        // Returns the number of rows the statement changed.
        val updateResultCount = it.executeUpdateDelete()
        it.clearBindings()
        updateResultCount
    }
}

/*
 * Maps VocabularyPro objects to and from rows of the vocabulary_data table. Insert and update each
 * compile a statement, fill its fourteen column parameters through the shared bindVocabularyPro,
 * execute it and close it. Update also binds the guid for its WHERE clause as parameter 15. The
 * two read methods walk a cursor the caller has already queried, copy each row into a new
 * VocabularyPro and close the cursor when done. The column order in both SQL statements must match
 * the parameter indexes that bindVocabularyPro uses.
 */
package app.vocabulary

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import com.obnevio.everscan.bean.VocabularyPro
import java.util.ArrayList

object VocabularyDao {

    /**
     * Writes the whole object as one row. INSERT OR REPLACE deletes and replaces an existing row
     * with the same guid instead of failing on the primary key. Returns executeInsert's row id,
     * which Android gives as -1 when the insert fails.
     */
    @JvmStatic
    fun insertVocabulary(database: SQLiteDatabase, vocabularyPro: VocabularyPro): Long {
        val stmt = database.compileStatement(
                "INSERT OR REPLACE INTO vocabulary_data (guid, key, value, create_time, update_time, is_structure, source_device, language, resource_hash, dirty, active, sync_time, dictionary_type, labels) "
                        + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
        // use closes the compiled statement even if binding or execution throws; run makes the
        // statement the receiver, so its bind and execute methods are called directly.
        return stmt.use { it.run {
            bindVocabularyPro(this, vocabularyPro)

            // also hands back the row id unchanged while clearing the bindings first.
            executeInsert().also {
                clearBindings()
            }
        } }
    }

    /**
     * Rewrites every column of the row whose guid equals vocabularyPro.id and returns the number
     * of rows changed, which is 0 when no row has that guid. UPDATE OR ABORT backs out only this
     * statement on a constraint conflict.
     */
    @JvmStatic
    fun updateVocabulary(database: SQLiteDatabase, vocabularyPro: VocabularyPro): Int {
        val stmt = database.compileStatement(
                "UPDATE OR ABORT vocabulary_data SET "
                        + "guid = ?," +
                        "key = ?," +
                        "value = ?," +
                        "create_time = ?," +
                        "update_time = ?," +
                        "is_structure = ?," +
                        "source_device = ?," +
                        "language = ?," +
                        "resource_hash = ?," +
                        "dirty = ?," +
                        "active = ?," +
                        "sync_time = ?," +
                        "dictionary_type = ?," +
                        "labels = ?" +
                        " WHERE " + "guid" + " = ?"
        )
        return stmt.use { it.run {
            bindVocabularyPro(this, vocabularyPro)
            bindVocabularyPro(this, vocabularyPro)
            // The WHERE parameter comes after the 14 column parameters
            if (vocabularyPro.id == null) {
                // A null id binds NULL, and guid = NULL matches no row in SQL, so the update then
                // changes nothing.
                bindNull(15)
            } else {
                bindString(15, vocabularyPro.id)
            }

            executeUpdateDelete().also {
                clearBindings()
            }
        } }
    }

    /**
     * Binds parameters 1 to 14 in the column order both statements share. Nullable strings bind
     * NULL when null, booleans become 1 or 0, and integer codes are widened to Long.
     */
    private fun bindVocabularyPro(sqLiteStatement: SQLiteStatement, vocabularyPro: VocabularyPro) {
        // With a null or empty id it binds nothing at all, so every parameter keeps its prior
        // state, which is unbound on a freshly compiled statement.
        if (android.text.TextUtils.isEmpty(vocabularyPro.id)) {
            return
        }
        sqLiteStatement.bindString(1, vocabularyPro.id)
        if (vocabularyPro.key == null) {
            sqLiteStatement.bindNull(2)
        } else {
            sqLiteStatement.bindString(2, vocabularyPro.key)
        }

        if (vocabularyPro.value == null) {
            sqLiteStatement.bindNull(3)
        } else {
            sqLiteStatement.bindString(3, vocabularyPro.value)
        }

        // Zero timestamps are stored as NULL: create_time 0 binds NULL, while 1500 binds 1500;
        // update_time and sync_time follow the same rule.
        when (vocabularyPro.create_time) {
            0.toLong() -> sqLiteStatement.bindNull(4)
            else -> sqLiteStatement.bindLong(4, vocabularyPro.create_time)
        }

        when (vocabularyPro.update_time) {
            0.toLong() -> sqLiteStatement.bindNull(5)
            else -> sqLiteStatement.bindLong(5, vocabularyPro.update_time)
        }

        // These Int codes are stored unchanged as INTEGER values.
        sqLiteStatement.bindLong(6, vocabularyPro.is_structure.toLong())
        sqLiteStatement.bindLong(7, vocabularyPro.source_device.toLong())
        sqLiteStatement.bindLong(8, vocabularyPro.language.toLong())

        if (vocabularyPro.resource_hash == null) {
            sqLiteStatement.bindNull(9)
        } else {
            sqLiteStatement.bindString(9, vocabularyPro.resource_hash)
        }
        // Stored as 1 or 0; both readers treat only a stored 1 as true.
        sqLiteStatement.bindLong(10, if (vocabularyPro.dirty) 1 else 0)
        sqLiteStatement.bindLong(11, if (vocabularyPro.active) 1 else 0)

        when (vocabularyPro.sync_time) {
            0.toLong() -> sqLiteStatement.bindNull(12)
            else -> sqLiteStatement.bindLong(12, vocabularyPro.sync_time)
        }

        sqLiteStatement.bindLong(13, vocabularyPro.dictionary_type.toLong())

        if (vocabularyPro.labels == null) {
            sqLiteStatement.bindNull(14)
        } else {
            sqLiteStatement.bindString(14, vocabularyPro.labels)
        }
    }

    /**
     * Reads a cursor from a query that returns ID, NAME, BRITISH and AMERICAN alongside the
     * vocabulary_data columns. getColumnIndexOrThrow throws IllegalArgumentException before any
     * row is read if any column it asks for is missing. Indexes are resolved once, then each row
     * becomes a new VocabularyPro. sync_time is not read and keeps the value VocabularyPro()
     * starts with.
     */
    @JvmStatic
    fun readVocabularyListWithVariants(cursor: Cursor): ArrayList<VocabularyPro> {
        val vocabularyProCursor = cursor
        val vocabularyList = ArrayList<VocabularyPro>()
        // use closes the cursor on return or exception, so callers must not touch it afterwards.
        vocabularyProCursor.use {
            val idIndex = vocabularyProCursor.getColumnIndexOrThrow("guid")
            val createTimeIndex = vocabularyProCursor.getColumnIndexOrThrow("create_time")
            val updateTimeIndex = vocabularyProCursor.getColumnIndexOrThrow("update_time")
            val keyIndex = vocabularyProCursor.getColumnIndexOrThrow("key")
            val valueIndex = vocabularyProCursor.getColumnIndexOrThrow("value")
            val isStructureIndex = vocabularyProCursor.getColumnIndexOrThrow("is_structure")
            val sourceDeviceIndex = vocabularyProCursor.getColumnIndexOrThrow("source_device")
            val languageIndex =     vocabularyProCursor.getColumnIndexOrThrow("language")
            val dirtyIndex = vocabularyProCursor.getColumnIndexOrThrow(VocabularyTable.dirty)
            val activeIndex = vocabularyProCursor.getColumnIndexOrThrow("active")
            val resourceHashIndex = vocabularyProCursor.getColumnIndexOrThrow("resource_hash")
            val dictionaryIdIndex = vocabularyProCursor.getColumnIndexOrThrow("ID")
            val dictionaryNameIndex = vocabularyProCursor.getColumnIndexOrThrow("NAME")
            val britishIndex = vocabularyProCursor.getColumnIndexOrThrow("BRITISH")
            val americanIndex = vocabularyProCursor.getColumnIndexOrThrow("AMERICAN")
            val dictionaryTypeIndex =vocabularyProCursor.getColumnIndexOrThrow(VocabularyTable.dictionary_type)
            val labels =vocabularyProCursor.getColumnIndexOrThrow(VocabularyTable.labels)
            // Starting before the first row, moveToNext visits every row once; an empty cursor
            // yields an empty list.
            while (vocabularyProCursor.moveToNext()) {
                val vocabularyPro = VocabularyPro()
                vocabularyPro.id = vocabularyProCursor.getString(idIndex)
                vocabularyPro.create_time = vocabularyProCursor.getLong(createTimeIndex)
                vocabularyPro.update_time = vocabularyProCursor.getLong(updateTimeIndex)
                vocabularyPro.key = vocabularyProCursor.getString(keyIndex)
                vocabularyPro.value = vocabularyProCursor.getString(valueIndex)
                vocabularyPro.is_structure = vocabularyProCursor.getLong(isStructureIndex).toInt()
                vocabularyPro.source_device = vocabularyProCursor.getLong(sourceDeviceIndex).toInt()
                vocabularyPro.language = vocabularyProCursor.getLong(languageIndex).toInt()
                // A stored 1 gives true; any other number, such as 0 or 2, gives false.
                vocabularyPro.dirty = vocabularyProCursor.getLong(dirtyIndex).toInt() == 1
                vocabularyPro.active = vocabularyProCursor.getLong(activeIndex).toInt() == 1
                vocabularyPro.resource_hash = vocabularyProCursor.getString(resourceHashIndex)
                // These two come from the extra query columns and follow the same 1-means-true
                // rule.
                vocabularyPro.british = vocabularyProCursor.getInt(britishIndex) == 1
                vocabularyPro.american = vocabularyProCursor.getInt(americanIndex) == 1
                vocabularyPro.dictionary_type = vocabularyProCursor.getLong(dictionaryTypeIndex).toInt()
                vocabularyPro.labels = vocabularyProCursor.getString(labels)
                vocabularyList.add(vocabularyPro)
            }
        }

        return vocabularyList
    }

    /**
     * Applies the same mapping to a plain vocabulary_data cursor without the extra columns. dirty,
     * sync_time, british and american are not read and keep whatever VocabularyPro() starts with.
     * The cursor is closed on return.
     */
    @JvmStatic
    fun readVocabularyList(cursor: Cursor): ArrayList<VocabularyPro>  {
        val vocabularyProCursor = cursor
        val vocabularyList = ArrayList<VocabularyPro>()
        vocabularyProCursor.use {
            val idIndex = vocabularyProCursor.getColumnIndexOrThrow("guid")
            val createTimeIndex = vocabularyProCursor.getColumnIndexOrThrow("create_time")
            val updateTimeIndex = vocabularyProCursor.getColumnIndexOrThrow("update_time")
            val keyIndex = vocabularyProCursor.getColumnIndexOrThrow("key")
            val valueIndex = vocabularyProCursor.getColumnIndexOrThrow("value")
            val isStructureIndex = vocabularyProCursor.getColumnIndexOrThrow("is_structure")
            val sourceDeviceIndex = vocabularyProCursor.getColumnIndexOrThrow("source_device")
            val languageIndex =     vocabularyProCursor.getColumnIndexOrThrow("language")
            val activeIndex =       vocabularyProCursor.getColumnIndexOrThrow("active")
            val resourceHashIndex = vocabularyProCursor.getColumnIndexOrThrow("resource_hash")
            val dictionaryTypeIndex =vocabularyProCursor.getColumnIndexOrThrow(VocabularyTable.dictionary_type)
            val labels =vocabularyProCursor.getColumnIndexOrThrow(VocabularyTable.labels)
            while (vocabularyProCursor.moveToNext()) {
                val vocabularyPro = VocabularyPro()
                vocabularyPro.id = vocabularyProCursor.getString(idIndex)
                vocabularyPro.create_time = vocabularyProCursor.getLong(createTimeIndex)
                vocabularyPro.update_time = vocabularyProCursor.getLong(updateTimeIndex)
                vocabularyPro.key = vocabularyProCursor.getString(keyIndex)
                vocabularyPro.value = vocabularyProCursor.getString(valueIndex)
                vocabularyPro.is_structure = vocabularyProCursor.getLong(isStructureIndex).toInt()
                vocabularyPro.source_device = vocabularyProCursor.getLong(sourceDeviceIndex).toInt()
                vocabularyPro.language = vocabularyProCursor.getLong(languageIndex).toInt()
                vocabularyPro.active = vocabularyProCursor.getLong(activeIndex).toInt() == 1
                vocabularyPro.resource_hash = vocabularyProCursor.getString(resourceHashIndex)
                vocabularyPro.dictionary_type = vocabularyProCursor.getLong(dictionaryTypeIndex).toInt()
                vocabularyPro.labels = vocabularyProCursor.getString(labels)
                vocabularyList.add(vocabularyPro)
            }
        }

        return vocabularyList
    }

}

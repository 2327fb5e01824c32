/*
 * Reads co-space note data for the current account, and each lookup returns a cold Observable
 * whose query runs on every subscription, not at call time. The public methods first check for a
 * null guid or space id and return a fixed default without querying. Otherwise they wrap a query
 * body in ObservableCreate or fromCallable, and that body is either inline or one of the
 * companion's static helpers. Queries go through either the account's content provider at uri or
 * raw SQL on the account's readable database, joining co_space_note with the space, membership and
 * notebook tables. In the inline and companion bodies, exceptions are caught and the default value
 * (empty string, false, -1 or an empty list) is emitted instead.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import com.evernote.eninkcontrol.model.ResultEmitter
import com.evernote.publicinterface.ProviderContract
import app.task.BooleanEmitter
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.internal.operators.observable.ObservableJust
import kotlin.jvm.internal.Ref
import io.reactivex.plugins.RxJavaPlugins
import app.note.model.NoteListItem
import kotlin.Pair
import app.model.notes.VelviTraNote
import extensions.toBoolean
import java.util.Collections

/**
 * Rows are keyed by guid plus space_id, so one note guid can have one row per space it belongs to.
 */
class VelviTraNoteDao : ModelDbHelper<VelviTraNote>(ProviderContract.VelviTraNotes.CONTENT_URI) {

    fun getRoleInSpaceByNote(noteGuid: String?): Observable<Int> {
        val roleSpaceId = getRoleAndSpaceId(noteGuid)
        // Keeps only the role. A null guid, no membership row or a failed query gives 0.
        return roleSpaceId.map {
            it.first
        }
    }

    /**
     * userId defaults to the account's user id, converted to a string when the method is called.
     */
    fun getRoleAndSpaceId(noteGuid: String?, userId: String? = account.userId.toString()): Observable<Pair<Int, String>> {
        val result = Ref.ObjectRef<Pair<Int, String>>()
        // (0, "") is emitted when noteGuid is null, when no row matches or when the query throws.
        result.element = Pair(0, "")
        if (noteGuid == null) {
            return Observable.just(result.element)
        }
        return RxJavaPlugins.onAssembly(ObservableCreate<Pair<Int, String>> { emitter ->
            var cursor: Cursor? = null
            try {
                val database = account.databaseHelper.readableDatabase
                // Joins the user's membership with the note's space, so the row holds the user's
                // role in the space that contains the note. If several rows match, only the first
                // is read.
                val queryNote = "SELECT user_space_association.role, co_space_note.space_id " +
                        "FROM user_space_association " +
                        "JOIN co_space_note ON user_space_association.space_id=co_space_note.space_id " +
                        "WHERE co_space_note.guid=? AND user_space_association.user_id=?;"
                cursor = database.rawQuery(queryNote, arrayOf(noteGuid, userId))
                if (cursor != null && cursor.moveToNext()) {
                    result.element = Pair(cursor.getInt(cursor.getColumnIndex("role")),
                            cursor.getString(cursor.getColumnIndex("space_id")))
                }
            } catch (ignore: Exception) {
            } finally {
                cursor?.close()
            }
            emitter.onNext(result.element!!)
            emitter.onComplete()
        })
    }

    fun getSpaceIdForNote(noteGuid: String?): Observable<String> {
        // A null guid emits "" without touching the database.
        if (noteGuid == null) return RxJavaPlugins.onAssembly(ObservableJust(""))
        return RxJavaPlugins.onAssembly(ObservableCreate<String> { emitter ->
            subscribeNoteSpaceId(this, noteGuid, emitter)
        })
    }

    /**
     * The co-space the note is in: its guid and its name; ("", "") for a null guid, a note in no co-space, or a
     * failed query.
     */
    fun getSpaceInfo(noteGuid: String?): Observable<Pair<String, String>> {
        if (noteGuid == null) return RxJavaPlugins.onAssembly(ObservableJust(Pair("", "")))
        return RxJavaPlugins.onAssembly(ObservableCreate<Pair<String, String>> { emitter ->
            var result = Pair("", "")
            var cursor: Cursor? = null
            try {
                cursor = account.databaseHelper.readableDatabase.rawQuery(
                        "SELECT co_space.guid, co_space.name FROM co_space JOIN co_space_note " +
                                "ON co_space.guid=co_space_note.space_id WHERE co_space_note.guid=?;", arrayOf(noteGuid))
                if (cursor != null && cursor.moveToNext()) {
                    // Null columns become "", so neither half of the pair is ever null.
                    result = Pair(cursor.getString(0) ?: "", cursor.getString(1) ?: "")
                }
            } catch (ignore: Exception) {
            } finally {
                cursor?.close()
            }
            emitter.onNext(result)
            emitter.onComplete()
        })
    }

    fun getNotebookGuidAndName(noteGuid: String?): Observable<Pair<String, String>> {
        if (noteGuid == null) return RxJavaPlugins.onAssembly(ObservableJust(Pair("", "")))
        // fetchNotebookOfNote looks up the space notebook that the note is filed in, through
        // space_notebook_guid.
        return RxJavaPlugins.onAssembly(ObservableCreate<Pair<String, String>> { emitter ->
            fetchNotebookOfNote(noteGuid, this, emitter)
        })
    }

    fun isNoteActive(noteGuid: String?): Observable<Boolean> {
        if (noteGuid == null) return Observable.just(false)
        return RxJavaPlugins.onAssembly(ObservableCreate<Boolean> { emitter ->
            subscribeNoteActive(this, noteGuid, emitter)
        })
    }

    fun getActiveStateOfNote(noteGuid: String?): Observable<Int> {
        // -1 is also what subscribeNoteActiveValue emits for a missing row or column, so callers
        // get the same value for a null guid and for an unknown note.
        if (noteGuid == null) return Observable.just(-1)
        return RxJavaPlugins.onAssembly(ObservableCreate<Int> { emitter ->
            subscribeNoteActiveValue(this, noteGuid, emitter)
        })
    }

    /**
     * Guids of the notes taken out of the space (is_active = 0): their titles are not edited
     * there any more. Empty for a null space or a failed query.
     */
    fun getVelviTraNoteMap(spaceId: String?): Observable<List<String>> {
        if (spaceId == null) return Observable.just(Collections.emptyList())
        // fromCallable runs the query on each subscription. onErrorReturnItem turns any exception
        // into an empty list, and a null cursor also yields an empty list.
        return Observable.fromCallable<List<String>> {
            val guids = ArrayList<String>()
            // is_active is bound as the string "0". Each returned guid comes from column 0 of the
            // guid-only projection.
            account.provider().query(uri, arrayOf("guid"), "space_id = ? AND is_active = ?",
                    arrayOf(spaceId, "0"), null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    guids.add(cursor.getString(0))
                }
            }
            guids
        }.onErrorReturnItem(Collections.emptyList())
    }

    fun listAllNoteGuidsInVelviTra(): Observable<List<String>> {
        // State 1 selects rows whose is_active is "1". Only the first element of each pair is
        // kept.
        return listNotesBySpaceState(1).map { result ->
            result.map {
                it.first
            }
        }.onErrorReturnItem(Collections.emptyList())
    }

    /**
     * spaceState is forced non-null inside the try block. A null argument throws there, the catch
     * swallows it, and an empty list is emitted.
     */
    fun listNotesBySpaceState(spaceState: Int?): Observable<List<Pair<String, String>>> {
        return RxJavaPlugins.onAssembly(ObservableCreate<List<Pair<String, String>>> { emitter ->
            val spaceIds = ArrayList<Pair<String, String>>()
            var spaceCursor: Cursor? = null
            try {
                spaceCursor = account.provider().query(uri,
                        arrayOf("guid"), "is_active = ?",
                        arrayOf(spaceState!!.toString()), null)
                spaceCursor?.let {
                    while (it.moveToNext()) {
                        val columnIndex = it.getColumnIndex("guid")
                        // The second element is always "" here, and only the guid is read.
                        spaceIds.add(Pair(it.getString(columnIndex),
                                ""))
                    }
                }
            } catch (ignored: Exception) {
            } finally {
                spaceCursor?.close()
            }
            emitter.onNext(spaceIds)
            emitter.onComplete()
        })
    }

    fun listSpaceNotes(spaceId: String?): Observable<List<NoteListItem>> {
        // false leaves out removed rows. The WithDeleted variants pass true.
        return createSpaceNotesObservable(spaceId, false)
    }

    fun listSpaceNotesWithDeleted(spaceId: String?): Observable<List<NoteListItem>> {
        return createSpaceNotesObservable(spaceId, true)
    }

    fun listSpaceNotesFiltered(spaceId: String?, sortDesc: Boolean): Observable<List<NoteListItem>> {
        // sortDesc is passed through unchanged, while listSpaceNotesWithDeletedFiltered always
        // passes true.
        return createFilteredSpaceNotesObservable(spaceId, false, sortDesc)
    }

    fun listSpaceNotesWithDeletedFiltered(spaceId: String?): Observable<List<NoteListItem>> {
        return createFilteredSpaceNotesObservable(spaceId, true, true)
    }

    fun listTrashSpaceNames(spaceId: String?): Observable<List<String?>> {
        // The same list is given to SpaceNotesLoader and, for a null space id, emitted as is, so a
        // null space id yields an empty list.
        val result = ArrayList<VelviTraNote>()
        val observable: Observable<List<VelviTraNote>> = if (spaceId != null) {
            RxJavaPlugins.onAssembly(ObservableCreate<List<VelviTraNote>>(SpaceNotesLoader(this, false, spaceId, result) as io.reactivex.ObservableOnSubscribe<List<VelviTraNote>>))
        } else RxJavaPlugins.onAssembly(ObservableJust<List<VelviTraNote>>(result))
        // Each note is reduced to its getGuid2() value, in loader order.
        return observable.map { spaces ->
            spaces.map {
                it.getGuid2()
            }
        }
    }

    private fun createSpaceNotesObservable(spaceId: String?, includeRemoved: Boolean): Observable<List<NoteListItem>> {
        if (spaceId == null) return Observable.just(Collections.emptyList())
        // The result list and the cursor holder are created once per call, so every subscription
        // to the returned Observable shares the same instances.
        val result = ArrayList<NoteListItem>()
        val query = Ref.ObjectRef<Cursor?>()
        return RxJavaPlugins.onAssembly(ObservableCreate<List<NoteListItem>>(
                VelviTraNoteQuery(includeRemoved, query, this, spaceId, result)))
    }

    private fun createFilteredSpaceNotesObservable(spaceId: String?, includeRemoved: Boolean, sortDesc: Boolean): Observable<List<NoteListItem>> {
        if (spaceId == null) return Observable.just(Collections.emptyList())
        val result = ArrayList<NoteListItem>()
        val query = Ref.ObjectRef<Cursor?>()
        return RxJavaPlugins.onAssembly(ObservableCreate<List<NoteListItem>>(
                VelviTraNoteDetailQuery(sortDesc, spaceId, includeRemoved, query, this, result)))
    }

    override fun getPrimaryKeyColumn(): String {
        // Selection for one row, with the guid and space_id bound in that order.
        return "guid=? AND space_id=?"
    }

    override fun getKeyColumn(): String {
        return "space_id"
    }

    override fun deleteRelated(guid: String?): Observable<Boolean> {
        // A null guid emits false without querying. Otherwise NoteOwnerQuery receives new holders
        // for a cursor and a String.
        if (guid == null) return Observable.just(false)
        val result = Ref.ObjectRef<Cursor?>()
        val data = Ref.ObjectRef<String?>()
        return RxJavaPlugins.onAssembly(ObservableCreate<Boolean>(NoteOwnerQuery(result, this, guid, data)))
    }

    companion object {

        @JvmStatic
        fun fetchNotebookOfNote(noteGuid: String?, dao: VelviTraNoteDao, emitter: ObservableEmitter<Pair<String, String>>) {
            // A null guid skips the query and emits ("", ""), the same value as the public
            // wrapper.
            var result = Pair("", "")
            if (noteGuid != null) {
                var cursor: Cursor? = null
                try {
                    val database = dao.account.databaseHelper.readableDatabase
                    // Joins the note to its space notebook, and only the first matching row is
                    // used.
                    val queryNote = "SELECT co_space_notebook.guid, co_space_notebook.name " +
                            "FROM co_space_notebook " +
                            "JOIN co_space_note ON co_space_notebook.guid=co_space_note.space_notebook_guid " +
                            "WHERE co_space_note.guid=?;"
                    cursor = database.rawQuery(queryNote, arrayOf(noteGuid))
                    if (cursor != null && cursor.moveToNext()) {
                        // Unlike getSpaceInfo, these reads are not mapped from null to "".
                        result = Pair(cursor.getString(cursor.getColumnIndex("guid")),
                                cursor.getString(cursor.getColumnIndex("name")))
                    }
                } catch (ignore: Exception) {
                } finally {
                    cursor?.close()
                }
            }
            emitter.onNext(result)
            emitter.onComplete()
        }

        @JvmStatic
        fun subscribeNoteActive(dao: VelviTraNoteDao, noteGuid: String, emitter: ObservableEmitter<Boolean>) {
            var cursor: Cursor? = null
            var isActive = false
            try {
                // The null projection reads all columns. Only the first matching row's is_active
                // is used, converted with toBoolean.
                cursor = dao.account.provider().query(dao.uri, null, "guid=?",
                        arrayOf(noteGuid), null)
                if (cursor != null && cursor.moveToNext()) {
                    val column = cursor.getColumnIndex("is_active")
                    isActive = cursor.getInt(column).toBoolean()
                }
            } catch (ignore: Exception) {
            } finally {
                cursor?.close()
            }
            // false covers a missing row, a null cursor and a failed query.
            BooleanEmitter.emit(isActive, emitter)
        }

        @JvmStatic
        fun subscribeNoteSpaceId(dao: VelviTraNoteDao, noteGuid: String, emitter: ObservableEmitter<String>) {
            var spaceId = ""
            var queryCursor: Cursor? = null
            try {
                queryCursor = dao.account.provider().query(dao.uri, arrayOf("space_id"),
                        "guid=?", arrayOf(noteGuid), null)
                // A note with no row, or a failed query, emits "".
                if (queryCursor != null && queryCursor.moveToNext()) {
                    spaceId = queryCursor.getString(queryCursor.getColumnIndex("space_id"))
                }
            } catch (ignored: Exception) {
            } finally {
                queryCursor?.close()
            }
            emitter.onNext(spaceId)
            emitter.onComplete()
        }

        @JvmStatic
        fun subscribeNoteActiveValue(dao: VelviTraNoteDao, noteGuid: String?, emitter: ObservableEmitter<Int>) {
            var activeState = -1
            var cursor: Cursor? = null
            try {
                cursor = dao.account.provider().query(dao.uri, arrayOf("space_id", "is_active"),
                        "guid=?", arrayOf(noteGuid), null)
                if (cursor != null && cursor.moveToNext()) {
                    val index = cursor.getColumnIndex("is_active")
                    // An index of -1 means the column is absent. activeState then stays -1, the
                    // same value as for a missing row.
                    if (index != -1)
                        activeState = cursor.getInt(index)
                }
            } catch (ignore: Exception) {
            } finally {
                cursor?.close()
            }
            // ResultEmitter.emit delivers activeState to the emitter.
            ResultEmitter.emit(activeState, emitter)
        }

        @JvmStatic
        fun subscribeNoteExists(dao: VelviTraNoteDao, noteGuid: String, emitter: ObservableEmitter<Boolean>) {
            var cursor: Cursor? = null
            var exists = false
            try {
                cursor = dao.account.provider().query(dao.uri, null, "guid=?",
                        arrayOf(noteGuid), null)
                // count > 0 tests whether a row exists without moving the cursor, and any number
                // of rows counts as present.
                if (cursor != null && cursor.count > 0) {
                    exists = true
                }
            } catch (ignore: Exception) {
            } finally {
                cursor?.close()
            }
            // false covers a null cursor, no rows and a failed query.
            BooleanEmitter.emit(exists, emitter)
        }

        /**
         * Emits the co-space note rows stored for the guid (one per space it is in); an empty list
         * when none matches or the query fails.
         */
        @JvmStatic
        fun subscribeNoteByGuid(dao: VelviTraNoteDao, noteGuid: String, emitter: ObservableEmitter<List<VelviTraNote>>) {
            val notes = ArrayList<VelviTraNote>()
            var cursor: Cursor? = null
            try {
                cursor = dao.account.provider().query(dao.uri, null, "guid=?",
                        arrayOf(noteGuid), null)
                while (cursor != null && cursor.moveToNext()) {
                    // Columns are read by name into a VelviTraNote. If a read throws partway
                    // through, the notes already read are still emitted, because the catch falls
                    // through to onNext.
                    notes.add(VelviTraNote(cursor.getString(cursor.getColumnIndex("guid")),
                            cursor.getString(cursor.getColumnIndex("space_notebook_guid")),
                            cursor.getString(cursor.getColumnIndex("space_id")),
                            cursor.getInt(cursor.getColumnIndex("has_outer_user")).toBoolean(),
                            cursor.getInt(cursor.getColumnIndex("outer_user_count")),
                            cursor.getInt(cursor.getColumnIndex("is_active")).toBoolean()))
                }
            } catch (ignore: Exception) {
            } finally {
                cursor?.close()
            }
            emitter.onNext(notes)
            emitter.onComplete()
        }
    }
}

/*
 * Reads and changes locally stored shared spaces and ties each space's lifecycle to the child rows
 * handled by the notebook, member and note helpers. Activation, trashing and deletion chain the
 * space step and the child steps with concatWith, so the steps run in order and each one emits its
 * own Boolean. Lookups built with Observable.create do not touch the database until something
 * subscribes. The companion's list builders run raw SQL on the account database and fill list
 * items through the two private cursor mappers. They close every cursor in finally and emit the
 * list even when a query throws.
 */
package com.obnevio.velvitra.dbhelper

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.client.UsnStore
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.notebook.NotebookQueries
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import kotlin.jvm.internal.Ref
import app.note.model.VelviTraListItem
import app.note.model.SyncItem
import app.model.notes.VelviTra
import app.model.notes.ShareNoteInfo
import app.model.notes.SyncRecord
import org.jetbrains.anko.AnkoLogger
import app.space.sql.SpaceSqlQueries

/**
 * Space rows are keyed by guid; child tables (notebooks, notes, members) link back to a space
 * through their space_id column.
 */
class VelviTraDbHelper : ModelDbHelper<VelviTra>(ProviderContract.VelviTraTable.CONTENT_URI), AnkoLogger {
    /**
     * A selection with one placeholder, so whoever uses it must bind exactly one argument, the
     * space guid.
     */
    override fun getPrimaryKeyColumn() = "guid=?"

    override fun getKeyColumn() = "guid"

    /**
     * Maps a row from loadSpaces' aggregate query, which must supply every column read here. A
     * missing column gives index -1, and the read then fails. The method never returns null,
     * despite its nullable type.
     */
    private fun toVelviTra(cursor: Cursor): VelviTraListItem? {
        return VelviTraListItem().apply {
            this.guid = cursor.getString(cursor.getColumnIndex("guid"))
            this.name = cursor.getString(cursor.getColumnIndex("name"))
            this.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"))
            this.createTime = cursor.getLong(cursor.getColumnIndex("create_time"))
            this.notebookCount = cursor.getInt(cursor.getColumnIndex("notebook_count"))
            // Ownership is a text comparison: owner_user_id "42" against account user id 42 gives
            // true, and a null owner column gives false.
            this.isOwner = TextUtils.equals(cursor.getString(cursor.getColumnIndex("owner_user_id")), account.getUserId().toString())
        }
    }

    /**
     * Maps a row from listVelviTraInfo's main query. notebookCount and order are not read here;
     * the caller fills them with separate queries.
     */
    private fun toVelviTraInfo(cursor: Cursor): VelviTraListItem? {
        return VelviTraListItem().apply {
            this.guid = cursor.getString(cursor.getColumnIndex("guid"))
            this.name = cursor.getString(cursor.getColumnIndex("name"))
            // This owner name is replaced in listVelviTraInfo by a separate lookup on ownerUserId.
            this.ownerId = cursor.getString(cursor.getColumnIndex("owner_user_name"))
            this.createTime = cursor.getLong(cursor.getColumnIndex("create_time"))
            this.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"))
            this.updateUserName = cursor.getString(cursor.getColumnIndex("update_user_name"))
            this.noteCount = cursor.getInt(cursor.getColumnIndex("note_count"))
            // Read as an int so the caller can look up the owner's member name by id.
            this.ownerUserId = cursor.getInt(cursor.getColumnIndex("owner_user_id"))
            this.updateUserId = cursor.getInt(cursor.getColumnIndex("update_user_id"))
            this.isOwner = TextUtils.equals(cursor.getString(cursor.getColumnIndex("owner_user_id")), account.getUserId().toString())
        }
    }

    /**
     * Stamps the current wall-clock time into every values set that passes through, replacing any
     * update_time the caller put there.
     */
    override fun prepareValues(values: ContentValues) {
        values.put("update_time", System.currentTimeMillis())
    }

    override fun activateByKey(key: String?): Observable<Boolean> {
        // concatWith subscribes one after another, so the space is activated first, then its
        // notebooks, members and notes. Each step emits its own Boolean, so a subscriber sees
        // several values.
        val velviTraActivation = super.activateByKey(key).concatWith(VelviTraNotebookHelper().activateByKey(key))
        // Despite its name, this stage appends the member helper; the note helper is added on the
        // next line.
        val velviTraNoteActivation = velviTraActivation.concatWith(VelviTraMemberHelper().activateByKey(key))
        val velviTraNotebookActivation = velviTraNoteActivation.concatWith(VelviTraNoteHelper().activateByKey(key))
        return velviTraNotebookActivation
    }

    override fun deleteModel(model: VelviTra?): Observable<Boolean> {
        // Base deletion runs first, then the children. A null model still runs the base step and
        // then emits false instead of cascading.
        return super.deleteModel(model).concatWith(model?.let { cascadeDeletion(it) } ?: Observable.just(false))
    }

    /**
     * A null guid emits false without touching the database. Otherwise it builds the same source
     * that isSpaceOwner uses, with a fresh empty holder. The cast only changes the generic type,
     * which is erased at runtime.
     */
    override fun deleteRelated(guid: String?): Observable<Boolean> {
        return guid?.let {
            Observable.create(NoteOwnerCheck(this, it, Ref.ObjectRef<String>() as Ref.ObjectRef<String?>))
        } ?: Observable.just(false)
    }

    fun moveToTrashBySpace(spaceGuid: String): Observable<Boolean> {
        // The space row is matched on its own guid; the notebook, member and note helpers then
        // match on space_id.
        val trash = deactivateByKey(spaceGuid, "guid")
        val spaceNotebookTrash = trash.concatWith(VelviTraNotebookHelper().deactivateByKey(spaceGuid, "space_id"))
        // Members go through the member helper's own moveToTrash with the space guid, not
        // deactivateByKey with a column name.
        val shareNoteTrash = spaceNotebookTrash.concatWith(VelviTraMemberHelper().moveToTrash(spaceGuid))
        val spaceNoteTrash = shareNoteTrash.concatWith(VelviTraNoteHelper().deactivateByKey(spaceGuid, "space_id"))
        return spaceNoteTrash
    }

    fun cascadeDeletion(model: SyncRecord): Observable<Boolean> {
        // The parameter is widened to SyncRecord, but any record that is not a VelviTra throws
        // ClassCastException here, before any child step is built.
        val record = model as VelviTra
        val deleteSpaceNotebook = VelviTraNotebookHelper().deleteByKey(record.getGuid())
        val deleteSpaceNote = VelviTraNoteHelper().deleteByKey(record.getGuid())
        val deleteShareNote = VelviTraMemberHelper().deleteByKey(record.getGuid())
        // Children are removed in sequence: notebooks, then notes, then members. All are keyed
        // by the record's space id.
        return deleteSpaceNotebook.concatWith(deleteSpaceNote).concatWith(deleteShareNote)
    }

    /**
     * Acts only when usn lies in the range 0 to the stored value. For example, with a stored 120
     * and an incoming 100, if no cooperation notebook guid comes back, the stored value drops to
     * 100, a sync is requested and true is emitted. A null, negative or higher usn emits false
     * without any query.
     */
    fun changeLocalUsnIfNeed(usn: Int?): Observable<Boolean> {
        if (usn != null && usn >= 0 && usn <= UsnStore.getUsn(account)) {
            val noteChanged = NotebookQueries(account).getCooperationSpaceNotebookGuid("guid")
                    .flatMap {
                        // Both conditions must hold: TextUtils.isEmpty is true for null or empty,
                        // and an incoming usn equal to the stored one emits false.
                        if (TextUtils.isEmpty(it) && UsnStore.getUsn(account) > usn) {
                            UsnStore.setUsn(account, usn)
                            // The sync is requested only after the stored value has been lowered.
                            SyncService.requestSync(Evernote.getAppContext(), null, "Upgrade USN and restartSync")
                            return@flatMap Observable.just(true)
                        }
                        return@flatMap Observable.just(false)
                    }
            return noteChanged
        }
        return Observable.just(false)
    }

    /**
     * A synchronous call, unlike the Observable lookups. It joins the space to the note's space_id
     * and takes the first matching row. It returns null when no row matches or the query throws;
     * `use` closes the cursor in both cases.
     */
    fun findShardIdByNoteGuid(guid: String?): String? {
        var shardId: String? = null
        try {
            account.getDatabase().readableDatabase.rawQuery(
                    "SELECT co_space.shardId FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE co_space_note.guid=?;",
                    arrayOf(guid))?.use { cursor ->

                if (cursor.moveToNext()) {
                    shardId = cursor.getString(cursor.getColumnIndex("shardId"))
                }
            }
        } catch (e: Exception) {
            // Failures are logged only when the tag allows ERROR, and they are otherwise
            // swallowed.
            if (Log.isLoggable(loggerTag, Log.ERROR)) {
                Log.e(loggerTag, e.toString())
            }
        }
        return shardId
    }

    fun getSpaceGuids(): Observable<List<String>> =
            Observable.create(NotebookGuidListLoader(this))

    /**
     * A null guid emits an empty string without a query.
     */
    fun getShardId(spaceGuid: String?): Observable<String> {
        return spaceGuid?.let {
            Observable.create(SpaceShardIdLoader(this, it))
        } ?: Observable.just("")
    }

    /**
     * The holder starts as a new, empty ShareNoteInfo, and that object is what a null note guid
     * emits.
     */
    fun getShareNoteInfo(noteGuid: String?): Observable<ShareNoteInfo?> {
        val shareNoteInfo = Ref.ObjectRef<ShareNoteInfo?>()
        shareNoteInfo.element = ShareNoteInfo()
        return noteGuid?.let {
            Observable.create(ShareNoteInfoLoader(this, it, shareNoteInfo))
        } ?: Observable.just(shareNoteInfo.element)
    }

    /**
     * Despite the parameter name, queryShardId matches the space table's own guid column and emits
     * that row's shardId, or an empty string when nothing matches.
     */
    fun getSpaceGuid(noteGuid: String?): Observable<String> {
        val shardId = Ref.ObjectRef<String>()
        shardId.element = ""
        return noteGuid?.let {
            Observable.create<String> { emitter -> queryShardId(this, it, shardId, emitter) }
        } ?: Observable.just("")
    }

    /** Whether the current user owns the space: false for a null guid or a space not stored. */
    fun isSpaceOwner(spaceGuid: String?): Observable<Boolean> {
        return spaceGuid?.let {
            Observable.create(NoteOwnerCheck(this, it, Ref.ObjectRef<String?>()))
        } ?: Observable.just(false)
    }

    /**
     * -1 is the value emitted for a null guid, and, through queryJoinPermission, also for a
     * missing row or a failed query.
     */
    fun getJoinPermission(spaceGuid: String?): Observable<Int> {
        val joinPermission = Ref.IntRef()
        joinPermission.element = -1
        return spaceGuid?.let {
            Observable.create<Int> { emitter -> queryJoinPermission(this, it, joinPermission, emitter) }
        } ?: Observable.just(joinPermission.element)
    }

    /**
     * A null guid emits an empty string without a query.
     */
    fun getSpaceName(spaceGuid: String?): Observable<String> {
        val name = Ref.ObjectRef<String>()
        name.element = ""
        return spaceGuid?.let {
            Observable.create(SpaceNameQuery(this, it, name))
        } ?: Observable.just(name.element)
    }

    companion object {

        @JvmStatic
        fun listVelviTraInfo(helper: VelviTraDbHelper, emitter: ObservableEmitter<List<VelviTraListItem>>) {
            val list = ArrayList<VelviTraListItem>()
            var cursor: Cursor? = null
            var notebookCountCursor: Cursor? = null
            var ownerIdCursor: Cursor? = null
            var updateUserNameCursor: Cursor? = null
            var sortIndexCursor: Cursor? = null
            try {
                val startTime = System.currentTimeMillis()
                // The parenthesized inner join counts only notes that also exist in notes. Because
                // is_active sits in the ON clause, a space with no active notes still appears with
                // note_count 0 instead of being filtered out.
                cursor = helper.account.getDatabase().readableDatabase.rawQuery(
                        "SELECT co_space.guid, co_space.name, co_space.join_permission, co_space.create_time," +
                                " co_space.update_time, co_space.owner_user_id, co_space.update_user_id," +
                                " co_space.owner_user_name AS owner_user_name," +
                                " co_space.update_user_name AS update_user_name," +
                                " co_space.notebook_count AS notebook_count," +
                                " co_space.member_count AS space_user_count," +
                                " COUNT(DISTINCT co_space_note.guid) AS note_count" +
                                " FROM co_space" +
                                " LEFT JOIN (co_space_note JOIN notes ON co_space_note.guid=notes.guid)" +
                                " ON co_space.guid=co_space_note.space_id" +
                                " AND co_space_note.is_active=1" +
                                " WHERE co_space.is_active=1" +
                                " GROUP BY co_space.guid;", null)
                if (Log.isLoggable(helper.loggerTag, Log.INFO)) {
                    Log.i(helper.loggerTag, "listVelviTraInfo 1 - ${System.currentTimeMillis() - startTime}")
                }

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // toVelviTraInfo never returns null, so the assertion cannot fail here.
                        // The item is added before it is enriched, so if a later query throws, a
                        // partly filled item stays in the emitted list.
                        val velviTraInfo = helper.toVelviTraInfo(cursor)!!
                        list.add(velviTraInfo)

                        notebookCountCursor?.close()
                        notebookCountCursor = helper.account.getDatabase().readableDatabase.rawQuery(SpaceSqlQueries.instance.buildNotebookCountSql(velviTraInfo.guid), null)
                        notebookCountCursor?.let {
                            it.moveToFirst()
                            // The count check turns an empty result into 0 instead of reading from
                            // an empty cursor.
                            velviTraInfo.notebookCount = if (it.count > 0) it.getInt(0) else 0
                        }

                        sortIndexCursor?.close()
                        sortIndexCursor = helper.account.getDatabase().readableDatabase.rawQuery(SpaceSqlQueries.instance.buildSpaceMemberCountSql(velviTraInfo.guid), null)
                        sortIndexCursor?.let {
                            it.moveToFirst()
                            // The member count is stored in order, not in a count field.
                            velviTraInfo.order = if (it.count > 0) it.getInt(0) else 0
                        }

                        ownerIdCursor?.close()
                        ownerIdCursor = helper.account.getDatabase().readableDatabase.rawQuery(SpaceSqlQueries.instance.buildMemberUserNameSql(velviTraInfo.ownerUserId), null)
                        ownerIdCursor?.let {
                            it.moveToFirst()
                            // Overwrites the value mapped from owner_user_name. It falls back to
                            // an empty string when no member row matches the owner id.
                            velviTraInfo.ownerId = if (it.count > 0) it.getString(0) else ""
                        }

                        updateUserNameCursor?.close()
                        updateUserNameCursor = helper.account.getDatabase().readableDatabase.rawQuery(SpaceSqlQueries.instance.buildMemberUserNameByIdSql(velviTraInfo.updateUserId), null)
                        updateUserNameCursor?.let {
                            it.moveToFirst()
                            velviTraInfo.updateUserName = if (it.count > 0) it.getString(0) else ""
                        }
                    }
                    if (Log.isLoggable(helper.loggerTag, Log.INFO)) {
                        Log.i(helper.loggerTag, "listVelviTraInfo 2 - ${System.currentTimeMillis() - startTime}")
                    }
                }
            } catch (e: Exception) {
                // Errors are logged only at INFO level. Whatever was collected before the failure
                // is still emitted below.
                if (Log.isLoggable(helper.loggerTag, Log.INFO)) {
                    Log.i(helper.loggerTag, e.toString())
                }
            } finally {
                if (cursor != null) {
                    cursor.close()
                }
                notebookCountCursor?.close()
                sortIndexCursor?.close()
                ownerIdCursor?.close()
                updateUserNameCursor?.close()
            }
            // Called even after an exception, so subscribers always get exactly one list followed
            // by completion.
            emitter.onNext(list)
            emitter.onComplete()
        }

        @JvmStatic
        fun loadSpaces(helper: VelviTraDbHelper, emitter: ObservableEmitter<List<SyncItem>>) {
            var cursor: Cursor? = null
            var cursorSum: Cursor? = null
            val list = ArrayList<SyncItem>()
            val activeCountMap = HashMap<String, Int>()
            try {
                cursor = helper.account.getDatabase().readableDatabase.rawQuery("SELECT co_space_note.space_id, COUNT(DISTINCT co_space_note.guid) AS note_count" +
                        " FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid" +
                        " GROUP BY co_space_note.space_id;", null)
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        val spaceId = cursor.getString(cursor.getColumnIndex("space_id"))
                        val noteCount = cursor.getInt(cursor.getColumnIndex("note_count"))
                        // GROUP BY gives one row per space_id, so each key is put only once.
                        activeCountMap.put(spaceId, noteCount)
                    }
                }
                cursorSum = helper.account.getDatabase().readableDatabase.rawQuery(
                         "SELECT co_space.guid, co_space.name, co_space.owner_user_id, co_space.update_time, co_space.create_time," +
                         " COUNT(DISTINCT co_space_notebook.guid) AS notebook_count" +
                         " FROM co_space" +
                         " LEFT JOIN co_space_notebook ON co_space.guid=co_space_notebook.space_id" +
                         " WHERE co_space.is_active=0" +
                         " GROUP BY co_space.guid;", null)
                if (cursorSum != null) {
                    while (cursorSum.moveToNext()) {
                        val model = helper.toVelviTra(cursorSum)
                        if (model != null) {
                            // A space with no matching entry in the count map gets 0. For example,
                            // a space with 3 joined notes gets 3.
                            model.noteCount = activeCountMap[model.guid] ?: 0
                            list.add(model)
                        }
                    }
                }
            } catch (e: Exception) {
                // On a failed query the spaces read so far are still emitted
            } finally {
                cursorSum?.close()
                if (cursor != null) {
                    cursor.close()
                }
            }
            emitter.onNext(list)
            emitter.onComplete()
        }

        @JvmStatic
        fun queryShardId(helper: VelviTraDbHelper, guid: String, shardId: Ref.ObjectRef<String>, emitter: ObservableEmitter<String>) {
            var cursor: Cursor? = null
            try {
                cursor = helper.account.getProvider().query(helper.uri, arrayOf("shardId"), "guid=?", arrayOf(guid), null)
                if (cursor != null && cursor.moveToNext()) {
                    // Index 0 is the only projected column.
                    shardId.element = cursor.getString(0)
                }
            } catch (e: Exception) {
                // On failure the default shard id is emitted
            } finally {
                if (cursor != null) {
                    cursor.close()
                }
            }
            emitter.onNext(shardId.element)
            emitter.onComplete()
        }

        @JvmStatic
        fun queryJoinPermission(helper: VelviTraDbHelper, guid: String, joinPermission: Ref.IntRef, emitter: ObservableEmitter<Int>) {
            var cursor: Cursor? = null
            try {
                cursor = helper.account.getProvider().query(helper.uri, arrayOf("join_permission"), "guid=?", arrayOf(guid), null)
                if (cursor != null && cursor.moveToNext()) {
                    val columnIndex = cursor.getColumnIndex("join_permission")
                    joinPermission.element = cursor.getInt(columnIndex)
                }
            } catch (e: Exception) {
                // On failure the default permission is emitted
            } finally {
                if (cursor != null) {
                    cursor.close()
                }
            }
            emitter.onNext(joinPermission.element)
            emitter.onComplete()
        }
    }
}

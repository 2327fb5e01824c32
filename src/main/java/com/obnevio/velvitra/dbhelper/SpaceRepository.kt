/*
 * Backs the spaces table and offers Rx operations on spaces. queryAllSpaces and listSpaces both go
 * through querySpaces and differ only in the is_active flag, true or false, passed to
 * NotebookWithCountsLoader. Deleting a space runs the base deletion first and then a cascade over
 * the space's notes.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import com.evernote.publicinterface.ProviderContract
import io.reactivex.Observable
import kotlin.jvm.internal.Ref
import app.note.model.NoteListItem
import app.model.notes.VelviTraNotebook
import java.util.Collections

class SpaceRepository: ModelDbHelper<VelviTraNotebook>(ProviderContract.Spaces.CONTENT_URI) {
    fun queryAllSpaces(userGuid: String? = null, autoReturn: Boolean = true): Observable<List<NoteListItem>> {
        return querySpaces(true, userGuid, autoReturn)
    }

    override fun getKeyColumn() = "space_id"

    override fun getPrimaryKeyColumn() = "guid=?"

    /**
     * A null guid emits false. Otherwise fresh Ref holders for the cursor and owner are handed to
     * NotebookOwnerCheck.
     */
    override fun deleteRelated(guid: String?): Observable<Boolean> {
        return guid?.let {
            val ownerId = Ref.ObjectRef<String?>()
            val cursor = Ref.ObjectRef<Cursor?>()
            Observable.create(NotebookOwnerCheck(cursor, this, it, ownerId))
        } ?: Observable.just(false)
    }

    override fun deleteModel(model: VelviTraNotebook?): Observable<Boolean> {
        // concatWith subscribes to the cascade only after the base deletion completes, so the
        // stream emits the base results followed by the cascade's. A null model appends false.
        return super.deleteModel(model).concatWith(model?.let {
            cascadeDeletion(it)
        } ?: Observable.just(false))
    }

    /**
     * A new VelviTraNoteDao is created on each call. A space without a guid emits false.
     */
    fun cascadeDeletion(model: VelviTraNotebook): Observable<Boolean> {
        val noteDao = VelviTraNoteDao()
        return model.guid?.let {
            Observable.create(NoteCascadeDeletion(noteDao, it))
        } ?: Observable.just(false)
    }

    fun updateSpaceName(name: String, spaceId: String): Observable<String> {
        // NotebookGuidLoader takes the space id before the name, the reverse of this method's
        // parameters.
        return Observable.create(NotebookGuidLoader(this, spaceId, name))
    }

    fun listSpaces(userGuid: String?, autoReturn: Boolean): Observable<List<NoteListItem>> {
        return querySpaces(false, userGuid, autoReturn)
    }

    private fun querySpaces(isActive: Boolean, userGuid: String?, autoReturn: Boolean): Observable<List<NoteListItem>> {

        // A null user guid emits an empty list without creating a loader.
        return userGuid?.let {
                Observable.create(NotebookWithCountsLoader(isActive, autoReturn, it, this))
        } ?: Observable.just(Collections.emptyList())
    }
}

package com.evernote.database.dao

import android.content.Intent
import com.evernote.ui.avatar.AvatarItem
import io.reactivex.Single
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import models.Folder
import models.FolderContent
import models.NoteImage
import notes.NoteEntry
import notes.NoteEntryType
import summary.FolderSummary

/**
 * Queries return Single, Maybe or Observable wrappers, and writes such as saveFolder return Completable. remove,
 * touch and updateCount return nothing.
 */
interface DatabaseDao {
    fun observeFolderInfos(): Observable<FolderInfo>
    fun getFolderInfo(guid: String): Single<FolderInfo>
    fun getName(guid: String): Single<String>
    fun remove(guid: String)
    fun findNoteEntry(guid: String): Maybe<NoteEntry>
    fun getParentName(parentGuid: String): Single<String>
    fun findTitle(guid: String): Maybe<String>
    fun findFolderInfo(guid: String): Single<FolderInfo?>
    fun getAvatars(guid: String): Single<List<AvatarItem>>
    fun touch(guid: String)
    fun exists(guid: String): Single<Boolean>
    fun observeContents(guid: String, type: Boolean): Observable<FolderContent>
    fun create(guid: String, parentGuid: String?, type: NoteEntryType): Single<CreateResult>
    fun observeFolders(): Observable<Folder>
    fun findFolder(parentGuid: String): Maybe<Folder>
    /**
     * linkedNbGuid defaults to the given folder's linkedNotebookGuid and is evaluated on each
     * call. Overrides inherit these defaults and cannot redeclare them.
     */
    fun saveFolder(folder: Folder, isDefaultNotebook: Boolean = true, linkedNbGuid: String? = folder.linkedNotebookGuid,
        isCreateFromAll: Boolean = false, isTemplateFragmentCreate: Boolean = false): Completable
    fun countChildren(parentGuid: String): Single<Int>
    fun updateFolder(folder: Folder): Completable
    fun observeRootFolders(): Observable<Folder>
    fun findCount(guid: String): Maybe<Int>
    fun observeChanges(guid: String, isReorder: ReorderOption): Observable<FolderChange>
    fun observeAllFolders(): Observable<Folder>
    fun saveNoteImages(guid: String, noteImages: List<NoteImage>): Completable
    fun updateCount(guid: String, newCount: Int)
    fun getSummary(guid: String): Single<FolderSummary>
    fun createFilterIntent(filterValue: String): Intent
}

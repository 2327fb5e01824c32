package com.evernote.database.dao

import android.content.Intent
import com.evernote.ui.avatar.AvatarItem
import fs.a0_2
import fs.a_2
import fs.m_2
import fs.t_2
import models.Folder
import models.FolderContent
import models.NoteImage
import notes.NoteEntry
import notes.NoteEntryType
import summary.FolderSummary

/**
 * Queries return a0_2, m_2 or t_2 wrappers, and writes such as saveFolder return a_2. remove,
 * touch and updateCount return nothing.
 */
interface DatabaseDao {
    fun observeFolderInfos(): t_2<FolderInfo>
    fun getFolderInfo(guid: String): a0_2<FolderInfo>
    fun getName(guid: String): a0_2<String>
    fun remove(guid: String)
    fun findNoteEntry(guid: String): m_2<NoteEntry>
    fun getParentName(parentGuid: String): a0_2<String>
    fun findTitle(guid: String): m_2<String>
    fun findFolderInfo(guid: String): a0_2<FolderInfo?>
    fun getAvatars(guid: String): a0_2<List<AvatarItem>>
    fun touch(guid: String)
    fun exists(guid: String): a0_2<Boolean>
    fun observeContents(guid: String, type: Boolean): t_2<FolderContent>
    fun create(guid: String, parentGuid: String?, type: NoteEntryType): a0_2<CreateResult>
    fun observeFolders(): t_2<Folder>
    fun findFolder(parentGuid: String): m_2<Folder>
    /**
     * linkedNbGuid defaults to the given folder's linkedNotebookGuid and is evaluated on each
     * call. Overrides inherit these defaults and cannot redeclare them.
     */
    fun saveFolder(folder: Folder, isDefaultNotebook: Boolean = true, linkedNbGuid: String? = folder.linkedNotebookGuid,
        isCreateFromAll: Boolean = false, isTemplateFragmentCreate: Boolean = false): a_2
    fun countChildren(parentGuid: String): a0_2<Int>
    fun updateFolder(folder: Folder): a_2
    fun observeRootFolders(): t_2<Folder>
    fun findCount(guid: String): m_2<Int>
    fun observeChanges(guid: String, isReorder: ReorderOption): t_2<FolderChange>
    fun observeAllFolders(): t_2<Folder>
    fun saveNoteImages(guid: String, noteImages: List<NoteImage>): a_2
    fun updateCount(guid: String, newCount: Int)
    fun getSummary(guid: String): a0_2<FolderSummary>
    fun createFilterIntent(filterValue: String): Intent
}

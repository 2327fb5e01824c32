/*
 * Builds a note from a list of material resources and saves it through NoteCreator, with
 * DraftSource as the channel through which the creator reads the content back. The body is ENML
 * that wraps each resource's HTML. The title comes from the resource types, file names or a shared
 * unit, with a timestamp as the fallback. Attachments are collected with a read-permission check
 * on each URI. save records the drag flag, wires a SaveCallback into the single lazy DraftSource,
 * picks a notebook and starts the save, and reports onEmpty on any exception. One lazily generated
 * appId ties the draft to its note folder for the lifetime of the instance.
 */
package com.obnevio.honorCollect.note

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Process
import broadcast.ContentClass
import app.callback2.DraftResourceListener
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.evernote.util.MimeTypeResolver
import com.obnevio.R
import com.obnevio.honorCollect.resource.MaterialResourceBase
import logging3.Timber as AppLogger
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HonorCollectNote(private val resources: MutableList<MaterialResourceBase>) {
    private val context: Context = Evernote.getAppContext()

    /**
     * Read by DraftSource.getMetaInfo to pick the source string, so it must be set before the save
     * starts, as save does.
     */
    var dragDrop = false
    /**
     * Formatted on first access and then reused, so every fallback title from this instance
     * carries the same timestamp.
     */
    private val defaultNoteTitle: String by lazy {
        SimpleDateFormat(context.getString(R.string.timestamp_format_note_title), Locale.getDefault())
            .format(Date(System.currentTimeMillis()))
    }

    private val notebookName: String = context.getString(R.string.notebook_name_of_honor)
    val pelteLioType: ContentClass = ContentClass.PESO_SUPER_NOTE
    val sourceName: String = "mobile.android"

    private val account: Account2 by lazy { AccountUtils.accountManager().account }
    /**
     * Generated once per instance, so NoteCreator and getNoteFolderPath both use the same id.
     */
    private val appId: String by lazy {
        Evernote.randomUuid()
    }

    /**
     * A single instance, so the saveCallback that save assigns is on the same object that
     * createDraft passes to NoteCreator.
     */
    private val draftSource: DraftSource by lazy {
        DraftSource(this)
    }

    @Throws(Exception::class)
    private fun createDraft(): NoteCreator {
        val accountInfo = account.accountInfo
        val personalNBCount = accountInfo.numberOfNotebooks
        val personalNBCountMax = accountInfo.userNotebookMax
        // With room for another notebook, for example 10 of 250 used, the named notebook is used:
        // its guid comes from validateNotebookName when the name is free, or from a lookup by name
        // when it is taken. At 250 of 250, the account's default notebook is used instead.
        val nbGuid = if (personalNBCountMax > personalNBCount) {
            val noteStoreProvider = AccountUtils.defaultAccount().noteStoreProvider
            if (!noteStoreProvider.isNotebookNameTaken(notebookName)) {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(
                        4, null, null,
                        "[HonorCollect] personalNBCountMax=$personalNBCountMax,personalNBCount=$personalNBCount 0 "
                    )
                }
                val remoteNotebook = noteStoreProvider.validateNotebookName(notebookName, false)
                remoteNotebook.guid
            } else {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(
                        4, null, null,
                        "[HonorCollect] personalNBCountMax=$personalNBCountMax,personalNBCount=$personalNBCount,1"
                    )
                }
                noteStoreProvider.getNotebookGuidByName(notebookName, false)
            }
        } else {
            AccountUtils.accountManager().account.accountInfo.defaultNotebookGuid
        }
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(
                4, null, null,
                "[HonorCollect] personalNBCountMax=$personalNBCountMax,personalNBCount=$personalNBCount,nbGuid=$nbGuid,defaultNotebookName=$notebookName"
            )
        }
        // Passing draftSource lets the creator call back into this note for content, resources,
        // title and the ENML file.
        return NoteCreator(context, appId, nbGuid, false, false, draftSource, account)
    }

    fun getDraftResources(): MutableList<DraftResource> {
        val draftResources: MutableList<DraftResource> = mutableListOf()
        val failResources: MutableList<DraftResource> = mutableListOf()
        // Resources with a null or empty sub-list contribute nothing.
        for (resource in resources) {
            val subList = resource.getResources()
            if (subList.isNullOrEmpty()) continue
            draftResources.addAll(subList)

            subList.forEach {
                val uriString = it.uri
                if (uriString != null) {
                    // Each entry with a URI is checked for read access by this process; entries
                    // that are denied are collected for a later grant attempt.
                    val status = context.checkUriPermission(
                        uriString,
                        Process.myPid(),
                        Process.myUid(),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(
                            4, null, null,
                            "[HonorCollect] createDraftResource() uriString=$uriString,permissionStatus=$status"
                        )
                    }
                    if (status == PackageManager.PERMISSION_DENIED) {
                        failResources.add(it)
                    }
                }
            }
        }
        // 只有全部失败才抛异常
        draftResources.removeAll(failResources)
        // Together with the removeAll, this moves denied entries to the end of the list while
        // keeping all of them.
        draftResources.addAll(failResources)

        // For example, 3 entries with all 3 denied gives true, so a failed grant aborts with the
        // exception. 3 entries with 1 denied gives false, so a failed grant is only logged. An
        // empty list gives false.
        val needThrowException = draftResources.size == failResources.size && draftResources.size > 0
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "[HonorCollect] createDraftResource() needThrowException=$needThrowException")
        }
        failResources.forEach {
            val uri = it.uri
            try {
                context.grantUriPermission(
                    "com.obnevio",
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            } catch (e: Exception) {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "[HonorCollect] grantUriPermission() throw exception::: $e ")
                }
                if (needThrowException) {
                    // Rethrowing stops the loop, so grants for the remaining denied entries are
                    // not attempted.
                    throw e
                }
            }
        }
        return draftResources
    }

    /**
     * Resources are appended in list order and null or empty HTML is skipped, so no resources
     * gives an empty en-note root.
     */
    fun getEnmlContent(): String {
        val htmlStringBuilder = StringBuilder()
        htmlStringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">")
        resources.forEach {
            val html = it.getHtml()
            if (!html.isNullOrEmpty()) {
                htmlStringBuilder.append(html)
            }
        }
        htmlStringBuilder.append("</en-note>")
        return htmlStringBuilder.toString()
    }

    private val untitledTitle: String = context.getString(R.string.untitled_note)
    fun getNoteTitle(): String {
        // No resources at all means the timestamp title.
        if (resources.isEmpty()) return defaultNoteTitle
        var noteTitle = if (resources.size <= 1) {
            runCatching {
                val resource = resources[0]
                val material = resource.getMaterial()
                val materialMime = material.mimeType
                // The material's own MIME type takes precedence; the URI is consulted only when it
                // is null.
                val mime = materialMime ?: FileUtils2.getMimeType(resource.getUri(), context)
                // A non-web type, or a web type whose material has a URI, is titled by media kind
                // or file name. A web type with no material URI keeps the full file name.
                val noteTitle = if (!FileUtils2.isWebMimeType(mime) || !material.uri.isNullOrEmpty()) {
                    if (MimeTypeResolver.isImage(mime) || MimeTypeResolver.isAudio(mime) || MimeTypeResolver.isVideo(mime)) {
                        val mediaTitle = when {
                            MimeTypeResolver.isImage(mime) -> {
                                context.getString(R.string.picture)
                            }
                            MimeTypeResolver.isAudio(mime) -> {
                                context.getString(R.string.attach_audio)
                            }
                            else -> {
                                context.getString(R.string.attach_video)
                            }
                        }
                        "$mediaTitle$defaultNoteTitle"
                    } else {
                        // For example, "report.pdf" becomes "report". A name without a dot is kept
                        // whole, and a null name falls back to the timestamp.
                        resource.getFileName()?.substringBeforeLast(".") ?: defaultNoteTitle
                    }
                } else {
                    resource.getFileName() ?: defaultNoteTitle
                }
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(
                        4, null, null,
                        "[HonorCollect] createNoteTitleForSingle() noteTitle=$noteTitle,mime=$mime,"
                    )
                }
                noteTitle
            }.onFailure {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "[HonorCollect] createNoteTitleForSingle() throw exception:::$it")
                }
            }.getOrDefault(defaultNoteTitle)
        } else {
            runCatching {
                // True only when every resource shares the first resource's unit id and that id is
                // non-zero. For example, ids 5,5,5 gives true, while 5,5,7 or 0,0 gives false and
                // the timestamp title.
                val sameUnitId = resources.all {
                    it.getMaterial().unitId == resources[0].getMaterial().unitId && resources[0].getMaterial().unitId != 0
                }
                val noteTitle = if (sameUnitId) {
                    val unitName = resources[0].getMaterial().unitName
                    val defaultUnitName = context.getString(R.string.default_unit_name_of_honor)
                    // A unit name that contains the localized default unit name is treated like a
                    // missing one.
                    if (unitName.isNullOrEmpty() || unitName.contains(defaultUnitName)) defaultNoteTitle else unitName
                } else {
                    defaultNoteTitle
                }
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(
                        4, null, null,
                        "[HonorCollect] createNoteTitleForMulti() noteTitle=$noteTitle，allSameUnitId=$sameUnitId"
                    )
                }
                noteTitle
            }.onFailure {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "[HonorCollect] createNoteTitleForMulti() throw exception:::$it")
                }
            }.getOrDefault(defaultNoteTitle)
        }
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "[HonorCollect] createNoteTitle() noteTitle=$noteTitle")
        }
        // Catches cases such as a file named ".pdf", which strips to an empty string.
        if (noteTitle.isEmpty()) noteTitle = defaultNoteTitle
        return noteTitle
    }

    @Throws(FileNotFoundException::class)
    fun getNoteFolderPath(): String {
        // Depends on appId, so repeated calls resolve the same folder.
        return account.fileHelper.getNoteDirPath(appId, false, true)
    }

    fun save(listener: DraftResourceListener, dragDrop: Boolean) {
        this.dragDrop = dragDrop
        // Any exception from the notebook lookup in createDraft, or thrown by saveNote itself, is
        // reported to the listener as onEmpty.
        runCatching {
            val saveCallback = SaveCallback(listener)
            // Must be assigned before saveNote so that onSaveFinish has a callback to forward to.
            draftSource.saveCallback = saveCallback
            createDraft().saveNote(true, true, saveCallback, false)
        }.onFailure {
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, null, "[HonorCollect] saveNote() onFailure:::$it")
            }
            listener.onEmpty()
        }
    }
}

/*
 * Initializes an existing note in two phases. call() does the blocking work: draft lock, account
 * and launch checks, storage permission, draft or note object creation, content, notebook,
 * attachment sizes and map, parent and note metadata. onReady() then has the composer switch
 * editors, and ExistingNoteInitCallback starts editing once the note has loaded. The callback
 * reads noteIntent and resourceMap, which only call() sets. A false result from call() means it
 * stopped early without an error; an exception is logged with the start and current GUIDs and
 * rethrown.
 */
package com.evernote.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.sync.UpsyncFailureDialogActivity
import com.evernote.util.CrashReporter
import draft.NoteIntent
import flags.NoteFlags
import meta.NoteMetaFactory
import java.util.Collections

class ExistingNoteInitializer(
    private val fragment: NewNoteFragment<*>,
    private val intent: Intent?,
    private val includeAll: Boolean,
    private val successCallback: NewNoteFragment.SuccessCallback?,
    private val isEditing: Boolean,
) : NewNoteFragment.InitTask(fragment) {
    private var noteIntent: NoteIntent? = null
    private var resourceMap: Map<*, *>? = null

    @SuppressLint("CheckResult")
    @Throws(Exception::class)
    override fun call(): Boolean {
        // The GUID is captured before any step can change it, so the failure log can show both the
        // start and current values.
        val oldNoteId = fragment.getNoteGuid()
        var exSuccess = false
        var exFailed = false
        try {
            // A failed lock is treated as an error and goes to the catch below, unlike the later
            // checks, which return false quietly.
            if (!fragment.acquireDraftLock()) {
                throw Exception("Failed to acquire draft lock on guid:" + fragment.getNoteGuid())
            }
            if (!fragment.isAccountValid(fragment.getAccount())) {
                return false
            }
            if (fragment.isExternalLaunch() && fragment.isAlreadyOpen(intent)) {
                return false
            }
            if (!fragment.isNewNote()) {
                UpsyncFailureDialogActivity.createLaunchRunnable(fragment.mActivity, fragment.getNoteGuid(), fragment.isLinked).run()
            }
            if (fragment.shouldAbortInit()) {
                return false
            }
    
            // Init is refused only when the fragment says the intent needs storage and the
            // permission result is DENIED; any other result continues.
            if (fragment.needsStoragePermission(intent) && PermissionHelper.getInstance().checkPermission(Permission.STORAGE) == PermissionHelper.PermissionResult.DENIED) {
                NewNoteFragment.LOG.error("storage permission denied", null)
                return false
            }
    
            noteIntent = NoteIntent.fromIntent(intent)
            // Note extras make the note read-only. Read-only notes and notes with pending work get
            // a draft object, others a note object. The returned flags only feed the failure log.
            fragment.mIsReadOnlyNote = noteIntent!!.hasNoteExtras()
            if (fragment.hasPendingWork() || fragment.mIsReadOnlyNote) {
                exSuccess = fragment.createDraftObject(false)
            } else {
                exFailed = fragment.createNoteObject2()
            }
            if(fragment.noteDraft == null) return false
            if (!fragment.refreshPermissions(true)) return false
    
            // Content comes from the intent's updated text first, then from the draft; only if
            // both are null is it read from the note store, and a value found there is written
            // back into the draft's note.
            var content = noteIntent?.getUpdatedText() ?: fragment.noteDraft.getContent()
            if (content == null) {
                content = fragment.getAccount().noteDao().getNoteContent(fragment.getNoteGuid(), fragment.isLinked)
                if (content != null) {
                    fragment.noteDraft.getNote().updateContent(content, fragment.isLinked)
                }
            }
            if (fragment.notebookGuid == null) {
                fragment.setNoteGuid(content)
            }
            fragment.notebookInfo = fragment.loadNotebookInfo(fragment.getAccount())
            // Shared content is set only for linked notes and is cleared for others.
            fragment.setSharedContent(if (fragment.isLinked) content else null)
            // Both size totals are reset before the loop below adds each pending resource's size,
            // so repeated runs do not double-count.
            fragment.attachmentSizeTotal = 0L
            fragment.attachmentSizeSaved = 0L
            if (fragment.noteDraft.hasResources()) {
                var pendingResourceList: List<DraftResource>
                // Resources from the intent's EXTRA_STREAM take precedence over the draft's own
                // list, but this branch is reached only when the draft already has resources.
                if (intent?.hasExtra(Intent.EXTRA_STREAM) == true) {
                    pendingResourceList = fragment.getStreamResources(intent.extras)
                } else {
                    pendingResourceList =
                        fragment.noteDraft.getResources(fragment.isCompactMode())
                }
        
                for (draftResource in pendingResourceList) {
                    fragment.addNoteAttachmentSize(draftResource.mMime, draftResource.mLength)
                }
        
                resourceMap = fragment.buildAttachmentMap2(pendingResourceList, includeAll)
            } else {
                // With no resources the map is empty rather than null, and the load callback
                // passes it to startEditing2.
                resourceMap = Collections.emptyMap<Any, Any>()
            }
    
            fragment.mParentGuid = fragment.noteDraft.getNote().getParentGuid()
            fragment.mParentName = fragment.getAccount().noteDao().getParentName(fragment.mParentGuid, fragment.isLinked)
            NoteMetaFactory.updateNoteMeta(fragment.getAccount(), fragment.getNoteGuid(),
                fragment.getSourceGuid(), fragment.getWorkspaceGuid(), fragment.noteDraft.getNote(), false)
    
            // The result is whatever prepareNoteSession returns, called only after every field
            // above has been set.
            return fragment.prepareNoteSession()
    
        } catch (e:Exception) {
            val newNoteGuid = fragment.getNoteGuid()
            val message = "Couldn't init note, start GUID ${oldNoteId}, current GUID ${newNoteGuid}, noteCreated:${exFailed}, draftNoteCreated:${exSuccess}"
            NewNoteFragment.LOG.error(message, e)
            throw e
        }
    }

    /**
     * Editing is not started here; the composer calls ExistingNoteInitCallback once the note has
     * loaded. Exceptions are logged and reported, not rethrown.
     */
    override fun onReady() {
        try {
            successCallback?.onSuccess()
            if (fragment.isCompactMode()) {
                fragment.titleBar.visibility = View.GONE
            }
            fragment.initNoteHeaderView()
            val composerSettings = fragment.noteDraft.getComposerSettings()
            fragment.composer.switchEditor(fragment.getCeNote(composerSettings), ExistingNoteInitCallback(this))
            fragment.registerHonorHandover()
        } catch (e: Exception) {
            NewNoteFragment.LOG.error("initExistingNote()", e)
            CrashReporter.reportException(e)
        }    
    }

    internal class ExistingNoteInitCallback(
        private val initializer: ExistingNoteInitializer,
    ) : RichTextComposer.NoteLoadListener {
        override fun onNoteLoaded() {
            try {
                initializer.fragment.startEditing2(initializer.noteIntent, initializer.resourceMap, initializer.isEditing)
                // The dialog shows only when the auto title is ready, the total duration reaches
                // the account threshold, the note type is not special, and the note is not new;
                // with a threshold of 60, a duration of 75 shows it and 45 does not.
                if (initializer.fragment.autoTitleReady && initializer.fragment.getTotalDuration() >= initializer.fragment.getAccount().settings().getDurationThreshold() && !NoteFlags.isSpecialNote(initializer.fragment.noteType) && !initializer.fragment.isNewNote()) {
                    initializer.fragment.betterShowDialog(3409)
                }
            } catch (e: Exception) {
                NewNoteFragment.LOG.error("initExistingNote()", e)
                CrashReporter.reportException(e)
            }
        }

    }
}

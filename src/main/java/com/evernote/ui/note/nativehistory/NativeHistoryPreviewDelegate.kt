/*
 * Drives a read-only preview of one saved version of a note inside CeNoteFragment, then lets the
 * user copy or restore it. Lifecycle calls feed a view-state object whose four callbacks toggle
 * the loading indicator and arm or cancel a timeout, and whose finish() result decides whether a
 * load outcome is applied. loadPreview reads the version's usn from the host activity intent and
 * loads content on a single background executor. Results are posted back through the fragment's
 * view to applyContent, which shows cached content directly or renders its enml through
 * ComposerCallback. The restore menu opens a dialog whose choices lead to saveNoteCopy or
 * restoreNote, and close removes the cache entry and tears down the dialogs and executor.
 */
package com.evernote.ui.note.nativehistory

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import com.evernote.client.Account2
import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.ToastUtils
import com.obnevio.R
import flags.FeatureFlags.NoteActivityProvider
import java.util.concurrent.Executors

class NativeHistoryPreviewDelegate(internal val fragment: CeNoteFragment) {
    /**
     * Set once by loadPreview or cancelLoad and never cleared, so a preview is attempted at most
     * once per delegate; it also picks the timeout length.
     */
    private var started = false
    /**
     * Set by applyContent when a load succeeds; restoreNote refuses to run while it is null.
     */
    private var historyContent: NativeHistoryContent? = null
    /**
     * True while a copy or restore is in flight; it blocks a new restore dialog and is reset by
     * openSavedNote and onRestoreFailed.
     */
    private var restoring = false
    /**
     * The restore dialog currently shown, if any; cleared when that dialog is dismissed or in
     * close.
     */
    private var dialog: Dialog? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * A single thread, so history loads and imports run one after another off the main thread;
     * shut down in close.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Lazy so the fragment need not be attached when the delegate is built; the first access calls
     * requireContext, which throws if the fragment is detached, and passes the application context
     * rather than the activity.
     */
    internal val repository = lazy { getFragment(this).requireContext().applicationContext.let { applicationContext: Context -> NoteHistoryRepository(applicationContext) } }
    // Gives up on the preview when loading takes too long.
    private val pollTask = Runnable { failContent(this) }
    /**
     * Callbacks in order: show the loading indicator, hide it, arm pollTask, disarm it. The
     * timeout is 60000 ms (one minute) once loadPreview has set started, otherwise 180000 ms
     * (three minutes).
     */
    private val viewState = UpdateTaskRuleCacheContinuation(
            { getFragment(this).setLoadingVisible(true) },
            { getFragment(this).setLoadingVisible(false) },
            { getHandler(this).postDelayed(getPollTask(this), if (isStarted(this)) 60000L else 180000L) },
            { getHandler(this).removeCallbacks(getPollTask(this)) }
    )

    fun getRepository(): NoteHistoryRepository {
        return repository.value
    }

    /**
     * Hides content and title until a version loads, shows the version's save time from the
     * native_history_saved_at extra (0 when absent) as the title message, and makes back close the
     * whole activity.
     */
    fun onViewCreated() {
        getFragment(this).setContentVisible(false)
        getFragment(this).clearTitle()
        getViewState(this).onViewCreated()
        val intent = getFragment(this).hostActivity?.intent
        val savedAt = intent?.getLongExtra("native_history_saved_at", 0L) ?: 0L
        getFragment(this).showNoteTitleMessage(
            NativeHistoryUtils.formatTimestamp(
                savedAt,
                locale = NativeHistoryUtils.resolveLocale(getFragment(this).context)
            )
        )
        getFragment(this).requestEditing()
        // Without a host activity no back callback is registered; the callback is bound to the
        // view lifecycle, so it is removed together with the view.
        val activity = getFragment(this).hostActivity ?: return
        activity.onBackPressedDispatcher.addCallback(
            getFragment(this).viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    activity.finish()
                }
            }
        )
    }

    fun onStart() {
        getViewState(this).onStart()
    }

    fun onPause() {
        getViewState(this).onPause()
    }

    /**
     * The restore item is always consumed, returning true even while restoring or when no dialog
     * is shown; any other item returns false.
     */
    fun onMenuItemClick(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == R.id.native_history_restore && !restoring) {
            // Avoids stacking a second dialog over one that is still showing.
            if (dialog != null && (dialog?.isShowing ?: false)) {
                return true
            }
            val activity = getFragment(this).hostActivity
            val usn = activity?.intent?.getIntExtra("native_history_usn", -1) ?: -1
            // A missing extra defaults to -1, so there is no version to restore and the click is
            // swallowed without feedback.
            if (usn < 0) {
                return true
            }
            trackPrimaryOffer()
            // Save-new copies the version into a new note through saveNoteCopy; replace overwrites
            // the current note through restoreNote.
            val restoreDialog = NativeHistoryRestoreDialog(
                getFragment(this).requireContext(),
                onSaveNew = {
                    trackDismissedOffer()
                    saveNoteCopy(this)
                },
                onReplace = {
                    trackTertiaryOffer()
                    restoreNote(this)
                }
            )
            // The identity check inside clearDialogOnDismiss stops an older dialog's dismissal
            // from clearing a newer dialog.
            restoreDialog.setOnDismissListener { dialogInterface ->
                clearDialogOnDismiss(this, restoreDialog, dialogInterface)
            }
            dialog = restoreDialog
            restoreDialog.show()
            return true
        }
        return itemId == R.id.native_history_restore
    }

    /**
     * Runs at most once, and any repeat call only makes the composer read-only. It validates usn
     * and guid on the main thread, snapshots account, editability and cache state, then hands the
     * load to the executor.
     */
    fun loadPreview(composer: RichTextComposerCe) {
        if (started) {
            composer.setEditable(false, null)
            return
        }
        // Marked before the checks, so cancelLoad and later calls become no-ops even when the load
        // is abandoned here.
        started = true
        getFragment(this).setContentVisible(false)
        getFragment(this).clearTitle()
        val activity = getFragment(this).hostActivity
        val usn = activity?.intent?.getIntExtra("native_history_usn", -1) ?: -1
        // A usn below zero ends the view state without the failure toast and without finishing the
        // activity.
        if (usn < 0) {
            getViewState(this).finish()
            composer.setEditable(false, null)
            return
        }
        val noteGuid = getFragment(this).getNoteGuid()
        if (noteGuid == null) {
            composer.setEditable(false, null)
            showLoadFailure()
            return
        }
        val account = getFragment(this).account
        val isEditable = getFragment(this).isEditable2
        val repository = getRepository()
        // Read before the load so that applyContent can show content that was already cached
        // without rendering it.
        val isCached = repository.isCached(noteGuid, usn)
        getViewState(this).onLoadStarted()
        executor.execute {
            loadContentInBackground(repository, account, noteGuid, usn, isEditable, this, isCached, composer)
        }
    }

    /**
     * If no preview has started yet, marks it started and reports failure, so a later loadPreview
     * only locks the composer.
     */
    fun cancelLoad() {
        if (started) {
            return
        }
        started = true
        showLoadFailure()
    }

    /**
     * Ends the view state, evicts this guid and usn from the repository (usn is -1 when the extra
     * is absent), dismisses both dialogs and shuts down the executor. After shutdown the executor
     * rejects new tasks, so close must come after any load or copy.
     */
    fun close() {
        getViewState(this).finish()
        val usn =
            getFragment(this).hostActivity?.intent?.getIntExtra("native_history_usn", -1) ?: -1
        val noteGuid = getFragment(this).getNoteGuid()
        if (!noteGuid.isNullOrEmpty()) {
            val repository = getRepository()
            repository.evict(noteGuid, usn)
        }
        dialog?.dismiss()
        dialog = null
        dismissProgress(this)
        executor.shutdown()
    }

    /**
     * Shows an indeterminate, non-cancelable dialog only when none is showing and the fragment
     * still has a context.
     */
    private fun showProgress() {
        if (progressDialog?.isShowing != true && getFragment(this).context != null) {
            progressDialog = ProgressDialog.show(
                getFragment(this).requireContext(),
                null,
                getFragment(this).getString(R.string.native_note_history_working),
                true,
                false
            )
        }
    }

    private fun hideProgressDialog() {
        // Any exception from dismiss is ignored so the field is always cleared afterwards.
        try {
            progressDialog?.dismiss()
        } catch (_: Exception) {
        }
        progressDialog = null
    }

    /**
     * Reports failure only when finish() returns true: it hides the content, shows a toast and
     * closes the activity.
     */
    private fun showLoadFailure() {
        if (!getViewState(this).finish()) {
            return
        }
        getFragment(this).setContentVisible(false)
        getFragment(this).clearTitle()
        ToastUtils.show(R.string.native_note_history_content_failed)
        getFragment(this).hostActivity?.finish()
    }

    /**
     * Receives the composer's outcome for the non-cached render started by applyContent.
     */
    private class ComposerCallback(
        private val composer: RichTextComposerCe,
        val delegate: NativeHistoryPreviewDelegate,
        val content: NativeHistoryContent
    ) : RichTextComposer.RichTextListener {
        /**
         * Shows title and content only if finish() returns true; the composer is made read-only in
         * every case.
         */
        override fun onRichTextLoaded() {
            if (getViewState(delegate).finish()) {
                applyRestoredContent(delegate, content)
            }
            composer.setEditable(false, null)
        }

        /**
         * This path counts as a failed render: the composer is locked and failure goes through
         * showLoadFailure.
         */
        override fun setRichText(text: String) {
            composer.setEditable(false, null)
            failContent(delegate)
        }
    }

    companion object {
        /**
         * Runs on the main thread, posted by loadContentInBackground; it returns early when the
         * fragment is detached, leaving the view state untouched.
         */
        private fun applyContent(
            delegate: NativeHistoryPreviewDelegate,
            content: NativeHistoryContent,
            isCached: Boolean,
            composer: RichTextComposerCe
        ) {
            if (!getFragment(delegate).isAdded) {
                return
            }
            // Stored even when display is skipped below, so restoreNote can still use it.
            delegate.historyContent = content
            // With isCached true the title and content appear at once; with false the enml is
            // rendered and ComposerCallback decides the outcome.
            if (isCached) {
                if (getViewState(delegate).finish()) {
                    getFragment(delegate).updateNoteTitle(content.title)
                    getFragment(delegate).onAfterLoad()
                    getFragment(delegate).setContentVisible(true)
                }
                composer.setEditable(false, null)
            } else {
                // The fragment is locked and the render phase begins before setRichText; a null
                // enml is rendered as an empty string.
                getFragment(delegate).isLocked2 = true
                getViewState(delegate).onRenderStarted()
                val enml = content.enml
                val account = getFragment(delegate).account
                composer.setRichText(
                    enml.orEmpty(),
                    NativeHistoryHelper.buildAttachmentMap(
                        account,
                        content,
                        getFragment(delegate).isEditable2
                    ),
                    null,
                    ComposerCallback(composer, delegate, content)
                )
            }
        }

        /**
         * Uses the same display steps as the cached branch of applyContent, applied after a
         * successful render.
         */
        private fun applyRestoredContent(
            delegate: NativeHistoryPreviewDelegate,
            content: NativeHistoryContent
        ) {
            getFragment(delegate).updateNoteTitle(content.title)
            getFragment(delegate).onAfterLoad()
            getFragment(delegate).setContentVisible(true)
        }

        internal fun setRestoring(delegate: NativeHistoryPreviewDelegate, restoring: Boolean) {
            delegate.restoring = restoring
        }

        private fun clearDialogOnDismiss(
            delegate: NativeHistoryPreviewDelegate,
            restoreDialog: NativeHistoryRestoreDialog,
            dialogInterface: DialogInterface?
        ) {
            if (delegate.dialog === restoreDialog) {
                delegate.dialog = null
            }
        }

        internal fun dismissProgress(delegate: NativeHistoryPreviewDelegate) {
            delegate.hideProgressDialog()
        }

        /**
         * Called after a failed background load; it does nothing when the fragment is detached,
         * otherwise it locks the composer and reports failure.
         */
        @JvmStatic
        fun lockEditorAndCheck(
            delegate: NativeHistoryPreviewDelegate,
            composer: RichTextComposerCe
        ) {
            if (getFragment(delegate).isAdded) {
                composer.setEditable(false, null)
                delegate.showLoadFailure()
            }
        }

        internal fun failContent(delegate: NativeHistoryPreviewDelegate) {
            delegate.showLoadFailure()
        }

        /**
         * Runs on the executor: downloads the version as an enex file, imports it as a new note
         * and posts openSavedNote with the new guid. A failure in either the download or the
         * import posts onRestoreFailed instead.
         */
        private fun loadFromFile(
            context: Context,
            account: Account2,
            noteGuid: String,
            usn: Int,
            delegate: NativeHistoryPreviewDelegate
        ) {
            try {
                // A fresh repository built on the application context, separate from the
                // delegate's lazy one.
                val repo = NoteHistoryRepository(context)
                val enexFile = repo.downloadEnex(account, noteGuid, usn)
                try {
                    val importer = NoteHistoryImporter(context)
                    val newGuid = importer.importEnex(account, enexFile)
                    // view?.post runs the step on the main thread only while the fragment still
                    // has a view.
                    getFragment(delegate).view?.post { openSavedNote(delegate, newGuid) }
                } finally {
                    // The downloaded file is deleted whether the import succeeds or throws.
                    enexFile.delete()
                }
            } catch (e: Exception) {
                getFragment(delegate).view?.post { onRestoreFailed(delegate) }
            }
        }

        /**
         * Clears the in-flight flag and the progress dialog, then shows the failure toast.
         */
        private fun onRestoreFailed(delegate: NativeHistoryPreviewDelegate) {
            delegate.restoring = false
            delegate.hideProgressDialog()
            ToastUtils.show(R.string.native_note_history_restore_failed)
        }

        /**
         * Runs on the executor, where getOrLoadNote may block; both success and failure are posted
         * back to the main thread through the fragment's view.
         */
        private fun loadContentInBackground(
            repository: NoteHistoryRepository,
            account: Account2,
            noteGuid: String,
            usn: Int,
            isEditable: Boolean,
            delegate: NativeHistoryPreviewDelegate,
            isCached: Boolean,
            composer: RichTextComposerCe
        ) {
            try {
                val content = repository.getOrLoadNote(account, noteGuid, usn, isEditable)
                getFragment(delegate).view?.post {
                    applyContent(delegate, content, isCached, composer)
                }
            } catch (_: Exception) {
                getFragment(delegate).view?.post { lockEditorAndCheck(delegate, composer) }
            }
        }

        private fun isStarted(delegate: NativeHistoryPreviewDelegate): Boolean {
            return delegate.started
        }

        /**
         * Clears the in-flight state first, so it is reset even without an activity, then opens
         * the new note and closes this activity.
         */
        private fun openSavedNote(delegate: NativeHistoryPreviewDelegate, newGuid: String) {
            delegate.restoring = false
            delegate.hideProgressDialog()
            val activity = getFragment(delegate).hostActivity
            if (activity != null) {
                val intent = Intent().apply {
                    setClass(activity, NoteActivityProvider.getActivityClass())
                    putExtra("note_guid", newGuid)
                    putExtra("NOTE_TYPE", 4)
                }
                activity.startActivity(intent)
                ToastUtils.show(R.string.note_history_save_to_note_success)
                activity.finish()
            }
        }

        private fun getFragment(delegate: NativeHistoryPreviewDelegate): CeNoteFragment {
            return delegate.fragment
        }

        private fun getViewState(delegate: NativeHistoryPreviewDelegate): UpdateTaskRuleCacheContinuation {
            return delegate.viewState
        }

        private fun getHandler(delegate: NativeHistoryPreviewDelegate): Handler {
            return delegate.handler
        }

        private fun getPollTask(delegate: NativeHistoryPreviewDelegate): Runnable {
            return delegate.pollTask
        }

        /**
         * Copies the version into a new note. A null or empty guid aborts silently, and an
         * unreachable network aborts with the failure toast. For example, guid "abc" while online
         * gives a null feature, which sets restoring, shows progress and queues loadFromFile.
         */
        private fun saveNoteCopy(delegate: NativeHistoryPreviewDelegate) {
            val noteGuid = delegate.fragment.getNoteGuid()
            val isRestricted = DisplayUtils.isNetworkUnreachable(delegate.fragment.context)
            val feature =
                if (noteGuid.isNullOrEmpty()) {
                    VersionHistoryFeature.NOTE_GUID_NULL
                } else if (isRestricted) {
                    VersionHistoryFeature.RESTRICTED
                } else {
                    null
                }

            when (feature) {
                // The when covers every enum value; NO_CONTENT is never chosen in this method.
                null -> Unit
                VersionHistoryFeature.NOTE_GUID_NULL -> Unit
                VersionHistoryFeature.RESTRICTED ->
                    ToastUtils.show(R.string.native_note_history_restore_failed)
                VersionHistoryFeature.NO_CONTENT -> Unit
            }
            // The null check also lets Kotlin smart-cast noteGuid to non-null below.
            if (feature != null || noteGuid == null) {
                return
            }

            // Read again from the intent; onMenuItemClick already required this value to be
            // non-negative before offering the dialog.
            val usn = delegate.fragment.hostActivity?.intent?.getIntExtra("native_history_usn", -1) ?: -1
            delegate.restoring = true
            delegate.showProgress()
            val account = delegate.fragment.account
            val context = delegate.fragment.requireContext().applicationContext
            delegate.executor.execute { loadFromFile(context, account, noteGuid, usn, delegate) }
        }

        /**
         * Replaces the current note with the loaded version. It requires content stored by
         * applyContent, a non-empty guid and a reachable network, checked in that order, and every
         * failure shows the same toast.
         */
        private fun restoreNote(delegate: NativeHistoryPreviewDelegate) {
            val content = delegate.historyContent
            val noteGuid = delegate.fragment.getNoteGuid()
            val isRestricted = DisplayUtils.isNetworkUnreachable(delegate.fragment.context)
            val feature =
                when {
                    content == null -> VersionHistoryFeature.NO_CONTENT
                    noteGuid.isNullOrEmpty() -> VersionHistoryFeature.NOTE_GUID_NULL
                    isRestricted -> VersionHistoryFeature.RESTRICTED
                    else -> null
                }

            when (feature) {
                VersionHistoryFeature.NO_CONTENT ->
                    ToastUtils.show(R.string.native_note_history_restore_failed)
                VersionHistoryFeature.NOTE_GUID_NULL ->
                    ToastUtils.show(R.string.native_note_history_restore_failed)
                VersionHistoryFeature.RESTRICTED ->
                    ToastUtils.show(R.string.native_note_history_restore_failed)
                null -> Unit
            }
            if (feature != null || content == null || noteGuid == null) {
                return
            }

            delegate.restoring = true
            delegate.showProgress()
            val repository = delegate.getRepository()
            val context = delegate.fragment.requireContext().applicationContext
            // The writer gets the application context, and the manager shares the delegate's lazy
            // repository.
            val manager = NativeHistoryManager(repository, NativeHistoryWriter(context))
            val account = delegate.fragment.account
            manager.fetch(account, noteGuid, content, NativeHistoryRestoreCallback(delegate, noteGuid, content))
        }
    }
}

// Reasons why a restore or copy of a history version cannot go ahead.
private enum class VersionHistoryFeature {
    /**
     * Chosen only by restoreNote, when applyContent has stored no content.
     */
    NO_CONTENT,
    /**
     * Chosen when the note guid is null or empty.
     */
    NOTE_GUID_NULL,
    /**
     * Chosen when DisplayUtils reports the network unreachable; both actions show the failure
     * toast for it.
     */
    RESTRICTED
}

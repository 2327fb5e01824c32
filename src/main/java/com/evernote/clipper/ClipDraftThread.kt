/*
 * Saves a web or text clip as a new note on a background thread and reports the outcome back on
 * the main thread. Callers fill a ClipBuilder through its chained setters, then call clipUrl or
 * clipText, which fills in the account's default notebook when none was set and starts the thread.
 * The thread picks one of two draft writers: DraftNoteEditor when a notebook name was given,
 * otherwise NoteCreator for the notebook info. Both writers receive a DraftSaveListener. It
 * supplies tags, resources, metadata and a source ENML file, and its onSaveFinish posts the note
 * and draft callbacks and an error toast, and opens the share dialog if that was requested.
 */
package com.evernote.clipper

import device.DeviceInfo
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import broadcast.ContentClass
import com.evernote.Evernote
import com.evernote.adapter.ViewUtils
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.QuickSendFragment
import com.evernote.note.composer.draft.DraftNoteEditor
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.share.ShareDialogActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.evernote.note.composer.draft.DraftCallback as DraftListener
import logging2.Logger2
import app.image.Note
import java.io.File
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.UUID

/**
 * The constructor is protected, so the thread is started from ClipBuilder's startClipThread rather
 * than built by callers directly.
 */
open class ClipDraftThread protected constructor(private val builder: ClipBuilder) : Thread() {

    /**
     * Any exception while resolving the notebook or saving is caught below, logged and shown as an
     * operation-failed toast. A failure of the toast itself is swallowed, so the thread ends
     * quietly.
     */
    override fun run() {
        try {
            val saveListener = DraftSaveListener(builder)
            val notebookName = builder.notebookName
            if (notebookName != null) {
                // Linked and personal notebooks are looked up by name through different helpers.
                // The result is nullable and is passed on as is.
                val notebookGuid: String? = if (builder.isLinkedNotebook) {
                    builder.account.uiHelper.getLinkedNotebookGuid(notebookName)
                } else {
                    builder.account.uiHelper.getNotebookGuid(
                        notebookName, false
                    )
                }
                // Fills in a default tracking label so that the non-null assertion on the next
                // call cannot fail.
                if (builder.trackingSource == null) {
                    builder.trackingSource = "reclip_other"
                }
                Tracker.trackEvent(
                    "new_note", builder.trackingSource!!, "android_webclipper",
                    ClipperUtil.getHost(builder.url)
                )
                DraftNoteEditor(
                    builder.activityRef.get(), notebookName, notebookGuid,
                    builder.isLinkedNotebook, saveListener, builder.account
                ).saveDone()
            } else {
                Tracker.trackEvent(
                    "new_note", "new_mitano", "android_webclipper",
                    ClipperUtil.getHost(builder.url)
                )
                // This branch needs notebookInfo, which startClipThread fills from the default
                // notebook when the caller set none. If it is still null, the !! throws and the
                // catch below handles it.
                val draft =
                    NoteCreator(
                        builder.activityRef.get(), builder.notebookInfo!!.guid,
                        builder.notebookInfo!!.isLinked, false, saveListener, builder.account
                    )
                // A null or empty app id falls back to a fixed default id.
                if (!TextUtils.isEmpty(builder.clipAppId)) {
                    draft.setAppId(builder.clipAppId!!)
                } else {
                    draft.setAppId("yx.appclip.android")
                }
                draft.saveDone()
            }
        } catch (e: Exception) {
            try {
                LOG.debug("Create clip draft error: $e", null)
                ToastUtils.show(R.string.operation_failed, 0, 0)
            } catch (ignored: Exception) {
            }
        }

    }

    /**
     * Connects the draft writer's callbacks to the builder. It reads the builder for metadata and
     * content, and answers the caller when saving ends.
     */
    private class DraftSaveListener(private val builder: ClipBuilder) : DraftListener() {

        /**
         * Bound to the main looper, so the callbacks and the toast run on the UI thread whatever
         * thread reports the save.
         */
        private val handler = Handler(Looper.getMainLooper())

        fun onCancel() {}

        override fun onSaveFinish(error: String?, noteGuid: String?, isFailed: Boolean) {
            try {
                LOG.debug(
                    "onSaveFinish: noteGuid = " + noteGuid + ", error = " +
                            (if (error != null) error else "null"), null
                )

                // Each callback is posted separately. A failed save still posts them, with
                // isSuccess false, because success is judged only by the error string being null
                // or empty.
                if (builder.noteCallback != null) {
                    handler.post(NoteGuidRunnable(noteGuid, error, builder.noteCallback!!))
                }
                if (builder.draftCallback != null) {
                    handler.post(DraftRunnable(noteGuid, error, builder.draftCallback!!))
                }
                if (!TextUtils.isEmpty(error)) {
                    handler.post(ToastRunnable())
                }
                if (builder.notebookName == null) {
                    LOG.debug("onSaveFinish: done", null)
                } else {
                    LOG.debug("onSaveFinish: nbname is null", null)
                }
                val activity = builder.activityRef.get()
                // Sharing needs the activity, which is held only weakly, to still exist. The flag
                // is cleared after one launch, so a repeated onSaveFinish on the same builder does
                // not open the dialog again.
                if (builder.shareAfterSave && activity != null) {
                    val intent = Intent(activity, ShareDialogActivity::class.java)
                    intent.putExtra("EXTRA_SHARE_TYPE", 1)
                    intent.putExtra("GUID", noteGuid)
                    if (builder.notebookInfo!!.isLinked) {
                        intent.putExtra("LINKED_NB", builder.notebookInfo!!.guid)
                    }
                    activity.startActivity(intent)
                    builder.shareAfterSave = false
                }
            } catch (e: Exception) {
                LOG.debug("onSaveFinish", e)
            }

        }

        override fun getSimpleRichTextContent(): String? {
            return null
        }

        fun onReminderChanged(isReminder: Boolean) {

        }

        override fun getTags(): List<String>? {
            return builder.tags
        }

        /**
         * Always returns exactly one resource: the draft resource for illustration index 0 from
         * IllustrationCache.
         */
        override fun getResources(): List<DraftResource>? {
            val mainIllst = IllustrationCache.getDraftResource(
                Evernote.getAppContext(), 0
            )
            return Collections.singletonList(mainIllst)
        }

        /**
         * Returning true lets the save go on; a logging error is reported but never stops it.
         */
        override fun onSaveStart(): Boolean {
            try {
                LOG.debug("ClipActivity:onSaveStart", null)
            } catch (e: Exception) {
                ViewUtils.logError("ClipActivity:", e, LOG, null)
            }

            return true
        }

        /**
         * Fills the note metadata from the builder: title, web-clip content class, source
         * application, source URL, and app data naming the clip type, attempt count and device id.
         */
        override fun getMetaInfo(info: MetaInfo) {
            info.setTitle(builder.sourceName)
            info.setContentClass(ContentClass.WEB_CLIP)
                .setTitleQuality(3)
            LOG.debug(
                "getMetaInfo: noteGuid = " + info.guid +
                        ", contentClass = " + info.contentClass, null
            )
            if (!TextUtils.isEmpty(null)) {
                info.setAuthor(null)
            }
            // A null or empty app name falls back to a fixed source application name.
            info.setSourceApplication(
                if (TextUtils.isEmpty(builder.appName))
                    "obnevio.android" else builder.appName
            )
            // An explicit source URL wins. Otherwise only URL clips use their clip URL, so a text
            // clip without sourceUrl gets no source URL.
            if (builder.sourceUrl != null) {
                LOG.debug("mBuilder mSourceUrl is " + builder.sourceUrl, null)
                info.setSourceUrl(builder.sourceUrl)
            } else if (!builder.isTextClip) {
                info.setSourceUrl(builder.url)
                LOG.debug("mBuilder mUrl is " + builder.url, null)
            }
            // A named notebook forces FULL_PAGE. A text clip becomes LOCAL and its text is written
            // to a local file keyed by a new UUID, which is stored in app data. Other clips keep
            // the builder's type. For example, clipText with no notebook name gives LOCAL plus a
            // UUID entry, while setNotebook with a name gives FULL_PAGE even for text.
            var clipType = builder.clipType
            if (builder.notebookName != null) {
                clipType = ClipItem.ClipType.FULL_PAGE
            } else if (builder.isTextClip) {
                clipType = ClipItem.ClipType.LOCAL
                val uuid = UUID.randomUUID().toString()
                LocalWebClipper.writeLocalFile(uuid, builder.title, builder.text!!)
                info.putAppData("APP_DATA_ANDROID_CLIP_LOCAL_UUID", uuid)
            }
            // The flag is always written, as the string true or false, never left out.
            if (builder.clipboardMitano) {
                info.putAppData("comObnevioClipboardMitano", "true")
            } else {
                info.putAppData("comObnevioClipboardMitano", "false")
            }
            info.putAppData("ANDROID_CLIP_TYPE", clipType!!.dbValue)
            // Every new clip starts with an attempt count of 0.
            info.putAppData("ANDROID_CLIP_ATTEMPT", "0")
            Evernote.getAppContext().contentResolver
            ClipperUtil.DEFAULT_FLAG
            info.putAppData("ANDROID_CLIP_DEVICE_ID", DeviceInfo.getDeviceId())
        }

        fun getNoteType(note: Note?): Int {
            return 1
        }

        fun onMetaInfoSaved(info: MetaInfo) {

        }

        /**
         * Builds a placeholder ENML body from illustration 0 and the pending-clip text, writes it
         * to clipdraft.xml in the directory from AccountUtils.file(), and returns its file URI.
         * The file name is fixed, so each save overwrites the previous file.
         */
        override fun getSourceENMLUri(): Uri? {
            val mainIllst = IllustrationCache.getIllustration(
                Evernote.getAppContext(), 0
            )
            val xml = ClipperUtil.buildPlainClipXml(
                mainIllst,
                Evernote.getAppContext().getString(R.string.clip_pending)
            )
            val xmlfile = File(AccountUtils.file().directory, "clipdraft.xml")
            FileUtils2.writeStringToFile(xmlfile.absolutePath, xml)
            return Uri.fromFile(xmlfile)
        }

        /**
         * Runs on the main thread through the handler; the note counts as successful when the
         * error is null or empty.
         */
        private inner class NoteGuidRunnable internal constructor(
            private val noteGuid: String?,
            private val error: String?,
            private val callback: ClipNoteCallback
        ) : Runnable {

            override fun run() {
                callback.onFinishManualNote(noteGuid, TextUtils.isEmpty(error))
            }
        }

        /**
         * Same success rule as NoteGuidRunnable, but it reports to the draft callback.
         */
        private inner class DraftRunnable internal constructor(
            private val noteGuid: String?,
            private val error: String?,
            private val callback: ClipDraftCallback
        ) : Runnable {

            override fun run() {
                callback.onManualNoteCreated(noteGuid, TextUtils.isEmpty(error))
            }
        }

        /**
         * Posted only when onSaveFinish received a non-empty error.
         */
        private inner class ToastRunnable : Runnable {
            override fun run() {
                LOG.debug("onSaveFinish: error occurred in draft.", null)
                ToastUtils.show(R.string.operation_failed, 0, 0)
            }
        }
    }

    /**
     * Holds everything one clip needs. The setters return the builder for chaining, and clipText
     * or clipUrl must be called last because they start the save thread. The activity is held
     * weakly, so a pending save does not keep it alive; if it is gone, the draft writers receive
     * null.
     */
    class ClipBuilder(activity: Activity, internal val account: Account2) {

        internal val activityRef: WeakReference<Activity> = WeakReference(activity)
        internal var url: String? = null
        internal var title: String? = null
        internal var text: CharSequence? = null
        internal var isTextClip: Boolean = false
        internal var notebookInfo: QuickSendFragment.NotebookInfo? = null
        internal var tags: List<String>? = null
        internal var sourceName: String?=null
        internal var sourceUrl: String? = null
        internal var appName: String? = null
        internal var clipAppId: String? = null
        internal var notebookName: String? = null
        internal var isLinkedNotebook: Boolean = false
        internal var trackingSource: String? = null
        /**
         * Defaults to FULL_PAGE; getMetaInfo may replace it depending on the notebook name and the
         * text flag.
         */
        internal var clipType: ClipItem.ClipType? = ClipItem.ClipType.FULL_PAGE
        internal var shareAfterSave: Boolean = false
        internal var clipboardMitano: Boolean = false

        internal var noteCallback: ClipNoteCallback? = null
        internal var draftCallback: ClipDraftCallback? = null

        fun setClipType(clipType: ClipItem.ClipType?): ClipBuilder {
            this.clipType = clipType
            return this
        }

        fun setClipboardMitano(clipboardMitano: Boolean): ClipBuilder {
            this.clipboardMitano = clipboardMitano
            return this
        }

        fun setNotebookInfo(notebookInfo: QuickSendFragment.NotebookInfo?): ClipBuilder {
            this.notebookInfo = notebookInfo
            return this
        }

        /**
         * A non-null notebook name switches run to the DraftNoteEditor path and forces FULL_PAGE
         * in getMetaInfo.
         */
        fun setNotebook(
            notebookName: String?,
            isLinkedNotebook: Boolean,
            trackingSource: String?
        ): ClipBuilder {
            this.notebookName = notebookName
            this.isLinkedNotebook = isLinkedNotebook
            this.trackingSource = trackingSource
            return this
        }

        fun setNoteCallback(callback: ClipNoteCallback?): ClipBuilder {
            this.noteCallback = callback
            return this
        }

        fun setDraftCallback(callback: ClipDraftCallback?): ClipBuilder {
            this.draftCallback = callback
            return this
        }

        fun setShareAfterSave(share: Boolean): ClipBuilder {
            this.shareAfterSave = share
            return this
        }

        fun setAppId(appId: String?): ClipBuilder {
            this.clipAppId = appId
            return this
        }

        fun setAppName(appName: String?): ClipBuilder {
            this.appName = appName
            return this
        }

        fun setSourceUrl(url: String?): ClipBuilder {
            this.sourceUrl = url
            return this
        }

        fun setTags(tags: List<String>?): ClipBuilder {
            this.tags = tags
            return this
        }

        fun setSourceName(sourceName: String?): ClipBuilder {
            this.sourceName = sourceName
            return this
        }

        /**
         * Resolves the account's default notebook only when no notebook info was set, then starts
         * a new thread. Each call starts another thread that shares this same builder.
         */
        private fun startClipThread() {
            if (notebookInfo == null) {
                val defaultNbGuid = account.info().defaultNotebookGuid()
                notebookInfo = QuickSendFragment.NotebookInfo.resolve(
                    defaultNbGuid, account
                )
            }
            ClipDraftThread(this).start()
        }

        /**
         * Marks the clip as text, so the save writes a local file and sets no source URL unless
         * setSourceUrl was used.
         */
        fun clipText(text: CharSequence, title: String) {
            this.text = text
            this.title = title
            isTextClip = true
            startClipThread()
        }

        /**
         * Marks the clip as a URL clip. Its URL is also used as the tracking host and as the
         * default source URL.
         */
        fun clipUrl(url: String) {
            this.url = url
            isTextClip = false
            startClipThread()
        }
    }

    interface ClipDraftCallback {

        fun onManualNoteCreated(guid: String?, isSuccess: Boolean)
    }

    interface ClipNoteCallback {

        fun onFinishManualNote(guid: String?, isSuccess: Boolean)
    }

    companion object {
        private val LOG = Logger2.forTag(ClipDraftThread::class.java.simpleName)
    }

}

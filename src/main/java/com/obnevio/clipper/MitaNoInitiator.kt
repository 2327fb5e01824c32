/*
 * Creates web clip notes through NoteCreator and suspends the caller until the save's upload
 * callback completes a deferred with the result. ClipDraftCallback supplies the draft. It gives
 * one placeholder illustration resource, metadata that marks the note as a web clip with its
 * source URL and clip app data, and a pending-clip ENML file written to the account's draft
 * directory. clip builds the creator with a fresh uuid and the current account, applies extra app
 * data, starts the save and awaits. aiClip resolves a notebook guid by a fixed name, clips into it
 * as an article and hands a non-null result on.
 */
package com.obnevio.clipper

import device.DeviceInfo
import android.net.Uri
import broadcast.ContentClass
import com.evernote.Evernote
import com.evernote.clipper.ClipItem.ClipType
import com.evernote.clipper.ClipperUtil
import com.evernote.clipper.IllustrationCache
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.note.composer.draft.MetaInfo as NoteMetaInfo
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.obnevio.R
import com.obnevio.ai.talk.service.TalkAiClipNoteStateObserver
import com.evernote.note.composer.draft.DraftCallback
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import logging3.Timber as Logger
import app.image.Note

object MitaNoInitiator {
    /**
     * Each instance is bound to one clip, and its constructor fields are read only by getMetaInfo.
     */
    class ClipDraftCallback(
        private val title: String?,
        private val sourceUrl: String,
        private val clipType: ClipType,
        private val mitaNo: Boolean
    ) : DraftCallback() {

        override fun getResources(): List<DraftResource>? {
            // Uses illustration index 0, the same index getSourceENMLUri passes to
            // getIllustration, and the list holds exactly one resource.
            return mutableListOf(IllustrationCache.getDraftResource(Evernote.getAppContext(), 0))
        }

        /**
         * No tags are attached to the clip note.
         */
        override fun getTags(): List<String>? = null

        fun isAutoSave(): Boolean {
            return true
        }

        fun getNotebookGuid(): String? {
            return null
        }

        override fun onConflictDetection(note: Note?): Int {
            return 1
        }

        override fun onSaveStart(): Boolean {
            // The log call is wrapped so a logger failure is itself logged, and the save still
            // starts because true is returned either way.
            try {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "MitaNoInitiator onSaveStart")
                }
            } catch (e: Exception) {
                Logger.log(6, null, e, null)
            }

            return true
        }

        /**
         * Only logs here. clip's deferred is completed by the upload callback passed to saveNote,
         * not by this method.
         */
        override fun onSaveFinish(error: String?, noteGuid: String?, isConflictingSave: Boolean) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "onSaveFinish: noteGuid = $noteGuid, error = $error")
            }
        }

        /**
         * Every setter is called null-safely, so a null meta sets nothing and throws nothing.
         */
        override fun getMetaInfo(meta: NoteMetaInfo?) {
            meta?.setTitle(title)
            meta?.setContentClass(ContentClass.WEB_CLIP)
            meta?.setTitleQuality(3)
            meta?.setSourceUrl(sourceUrl)
            // The key is written in both branches, as the string "true" or "false", so it is never
            // left absent.
            if (mitaNo) {
                meta?.putAppData("comObnevioClipboardMitano", "true")
            } else {
                meta?.putAppData("comObnevioClipboardMitano", "false")
            }

            meta?.putAppData("ANDROID_CLIP_TYPE", clipType.dbValue)
            // Every new clip starts with the attempt value "0".
            meta?.putAppData("ANDROID_CLIP_ATTEMPT", "0")
            meta?.putAppData("ANDROID_CLIP_DEVICE_ID", DeviceInfo.getDeviceId())
        }

        @Throws(IOException::class)
        override fun getSourceENMLUri(): Uri? {
            // The source ENML is a placeholder built from illustration 0 and the pending-clip
            // string, not the page content.
            val plainClip = ClipperUtil.buildPlainClipXml(
                IllustrationCache.getIllustration(Evernote.getAppContext(), 0),
                Evernote.getAppContext().getString(R.string.clip_pending)
            )

            // The file name is fixed, so each call overwrites the same clipdraft.xml and returns a
            // URI to the latest content written.
            val f = File(AccountUtils.file().getDraftDirectory(), "clipdraft.xml")
            FileUtils2.writeStringToFile(f.absolutePath, plainClip)
            return Uri.fromFile(f)
        }
    }

    /**
     * Creates a web clip note for [targetUrl] in the notebook [notebookGuid] and suspends until
     * the save callback completes.
     *
     * @return the result delivered by the save callback, or null if creating the note failed
     */
    suspend fun clip(
        targetUrl: String,
        title: String?,
        clipType: ClipType,
        notebookGuid: String,
        isAutoSave: Boolean,
        isMitaNo: Boolean,
        appData: String
    ): String? {
        // Any exception while creating or saving, other than cancellation, is logged and becomes a null result.
        try {
            // The same uuid and account are passed both to NoteCreator and to the upload callback.
            val account = AccountUtils.accountManager().account
            val uuid = Evernote.randomUuid()
            // The deferred goes to VelviTraManager with the same uuid. The await below suspends
            // until it is completed, with no timeout.
            val call = CompletableDeferred<String>()

            val noteCreator = NoteCreator(
                Evernote.getAppContext(),
                uuid,
                notebookGuid,
                isAutoSave,
                false,
                ClipDraftCallback(
                    title,
                    targetUrl,
                    clipType,
                    isMitaNo
                ),
                account,
                "",
                ClipperUtil.shouldClipToPelteLio(targetUrl)
            )

            // App data is applied after construction and before saveNote, so it is in place when
            // the save runs. aiClip passes an empty string.
            noteCreator.putAllAppData(appData)

            noteCreator.saveNote(true, false, MitaNoUploadCallback(call, uuid, account), false)
            // Returns the string the upload callback completes the deferred with. If the deferred
            // completes exceptionally, await throws, and the catch below turns that into null.
            return call.await()
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of becoming a null
            // result.
            throw e
        } catch (e: Exception) {
            Logger.log(6, null, e, null)
        }

        return null
    }

    /**
     * Clips [targetUrl] as an article into the clipboard notebook through [clip] and passes a
     * non-null result to [TalkAiClipNoteStateObserver].
     */
    suspend fun aiClip(targetUrl: String): String? {
        // Holds a notebook guid, which is passed to clip as notebookGuid.
        val shardId = AccountUtils.defaultAccount().noteStoreProvider.run {
            // When the name is taken, its existing guid is looked up. Otherwise the guid is read
            // from validateNotebookName's result.
            if (isNotebookNameTaken("\u6211\u7684\u526a\u8d34\u677f")) {
                getNotebookGuidByName(
                    "\u6211\u7684\u526a\u8d34\u677f",
                    false
                )
            } else {
                validateNotebookName("\u6211\u7684\u526a\u8d34\u677f", false)
                    .guid
            }
        }

        // With a null title, no auto-save, an empty app data string and the MitaNo flag false, the
        // metadata flag is written as "false".
        return clip(targetUrl, null, ClipType.ARTICLE, shardId, false, false, "").also {
            // A failed clip returns null, so the observer is skipped.
            if (it != null) {
                TalkAiClipNoteStateObserver.observe(it)
            }
        }
    }
}

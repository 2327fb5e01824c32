package com.evernote.note.composer.richtext

import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.annotation.WorkerThread
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.android.ce.CeController
import com.evernote.android.ce.CeHost
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.javascript.initializers.CEInitHelper
import com.evernote.android.ce.javascript.initializers.TalroLinSetup
import com.evernote.android.ce.javascript.initializers.Components
import com.evernote.android.firebase.FirebaseReporter
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker as EventTracker
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.AttachmentCollection
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.note.composer.richtext.ce.CeCommandDialog
import com.evernote.note.composer.richtext.ce.CeCommands.CeCommand
import com.evernote.note.composer.richtext.ce.CeEditor
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeWebView
import com.evernote.publicinterface.ProviderContract as PublicContract
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.ui.note.nativehistory.NativeHistoryAttachments
import com.evernote.ui.note.nativehistory.NativeHistoryInitScript
import com.evernote.util.AccountUtil
import com.evernote.util.CrashReporter
import com.evernote.util.FeatureFlags
import com.evernote.util.AccountUtils
import com.evernote.util.IoUtil
import com.evernote.util.LocaleUtils
import com.evernote.util.SelectionSource
import com.google.gson.JsonObject
import com.obnevio.R
import com.obnevio.velvitra.dbhelper.VelviTraNoteDbHelper
import com.obnevio.mindmap.MindMapHelper
import com.obnevio.mindmap.MindMapMode
import com.obnevio.note.composer.richtext.editor.CeComposerHelper
import com.obnevio.note.composer.richtext.editor.CeEditorSetupFactory
import com.obnevio.note.composer.richtext.ce.event.CeEventRouter
import com.obnevio.note.composer.richtext.ce.event.RichTextComposerHandle
import com.obnevio.noteLayout.NoteLayoutHelper
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment
import com.obnevio.utils.PreferenceUtils
import config.CeConfig
import broadcast.ContentClass
import diagnostics.ResourceDiagnostics
import errors.DataLossException
import logging2.Logger2 as Logger
import metainfo.MetaInfoFactory
import notetype.ContentClassHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.InputStream
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

open class RichTextComposerCe : RichTextComposer<CeNoteFragment>, CeEditor,
        CeCommandDialog.CeCommandCallback, SelectionSource.ContentListener, RichTextComposerHandle,
        CeJavascriptBridge.EditorCallbacks {

    protected var metaInfo: MetaInfo? = null

    var ceConfig: CeConfig? = null

    var ceHost: CeHost? = null

    var firebaseReporter: FirebaseReporter? = null

    var bridge: CeJavascriptBridge? = null

    var webView: CeWebView? = null
    private var containerView: ViewGroup? = null
    private var focusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null

    protected var editorController: RichTextController? = null

    protected var localEnmlEmpty = false

    var activeIndex = -1

    var attachments = AttachmentCollection()

    private var firstLine: String? = null

    private var contentEmpty = true

    protected var loadCount = 0

    protected var pendingCount: AtomicInteger = AtomicInteger()

    @JvmField
    protected var ceController: CeController? = null

    private var ceHelper: CeComposerHelper? = null

    lateinit var eventHandler: CeEventRouter

    @WorkerThread
    override fun getCeInit(reload: Boolean, hasActiveEditor: Boolean, hasActiveSession: Boolean): String? {
        LOG.debug("getCeInit", null)
        try {
            val account: Account2 = AccountUtil.accountFor(this, context)
            if (!account.isValid()) {
                return ""
            }
            // Placeholders are filled by plain text replacement, so each value lands in the script
            // as raw JavaScript source. That is why the locale is wrapped in quotes and flags are
            // written as the words true or false.
            var initScript = IoUtil.readAsset(appContext, if (isModernEditor()) "ce_local/init.js" else "ce_local/init_classic.js")
                    .toString().replace("\${mutationObserver}", "${Pref.MUTATION_OBSERVER.value()}")
                    .replace("\${phoneNumber}", "${Pref.PHONE_NUMBER.value()}")
                    .replace("\${ceDebug}", "${Pref.Debug.CE_DEBUG.value()}")
                    .replace("\${trackStateChanges}", CeCommand.toCommandList(trackStateChanges))
                    .replace("\${trackValueChanges}", CeCommand.toCommandList(trackValueChanges))
                    .replace("\${trackEnabledChanges}", CeCommand.toCommandList(trackEnabledChanges))
                    .replace("\${locale}", "'" + LocaleUtils.toLocaleTag(Locale.getDefault()) + "'")
                    .replace("\${richlinkEnabled}",
                            AccountUtils.features().isEnabled(FeatureFlags.Feature.RICH_LINKS, account).toString())
            val outlineModeEnabled: Boolean
            if (isMindMap()) {
                val mode: MindMapMode
                // A block editor takes its mode from the fragment arguments. A missing argument,
                // or any value other than OUTLINE's, falls back to MIND.
                if (isMindMapBlockEditor()) {
                    val noteFragment: NewNoteFragment? = fragment
                    if (noteFragment is MindMapBlockEditorFragment) {
                        val arguments: Bundle? = noteFragment.arguments
                        val modeArgument = arguments?.get("extra_mind_map_mode")
                        mode = if (modeArgument == MindMapMode.OUTLINE.value) MindMapMode.OUTLINE else MindMapMode.MIND
                    } else {
                        mode = MindMapMode.MIND
                    }
                } else {
                    mode = MindMapHelper.getMode(appContext, account, fragment.getNoteGuid())
                }
                outlineModeEnabled = mode == MindMapMode.OUTLINE
                // The resolved mode is also pushed onto the fragment, so the fragment state
                // matches what the script is told.
                fragment.outlineModeEnabled = outlineModeEnabled
                initScript = initScript.replace("\${outlineModeEnabled}", if (outlineModeEnabled) "true" else "false")
            } else {
                initScript = initScript.replace("\${outlineModeEnabled}", "false")
                outlineModeEnabled = false
            }
            // The classic script needs only the placeholder text. It returns before any shard,
            // meta or content lookup. JSONObject.quote yields a quoted, escaped literal.
            if (!isModernEditor()) {
                return initScript.replace("\${placeholder}", JSONObject.quote(placeholderText))
            }

            val ceConfigValue = ceConfig!!.value()
            val noteGuid = fragment.getNoteGuid()
            var notebookGuid = fragment.getNotebookGuid()
            val isNewNote = fragment.isNewNote()
            val shardInfo = fragment.getShardInfo()
            // Shard id resolution order: the fragment's shard info if it is non-empty, then the
            // linked notebook, then the co-space database. After that comes the account's shard
            // helper, and finally the account's own shard id. The result may still be null.
            var shardId: String?
            if (shardInfo.isAvailable() && !shardInfo.getShardId().isEmpty()) {
                shardId = shardInfo.getShardId()
            } else if (fragment.isLinkedNote()) {
                var notebook = account.linkedNotebooks().getNotebook(notebookGuid)
                if (notebook == null) {
                    notebook = account.linkedNotebooks().findNotebook(notebookGuid, true)
                }
                if (notebook != null) {
                    shardId = notebook.shardId
                    // For a linked note, the notebook guid sent to the editor is the one from the
                    // linked notebook record.
                    notebookGuid = notebook.notebookGuid
                } else {
                    shardId = null
                }
            } else if (fragment.isVelviTraNote()) {
                // blockingGet waits on this worker thread until the database query finishes.
                shardId = VelviTraNoteDbHelper().queryShardId(noteGuid).blockingGet() as String?
            } else {
                shardId = null
            }
            if (shardId == null) {
                shardId = account.shardHelper().getShardId(noteGuid)
            }
            if (shardId == null) {
                shardId = account.info().getShardId()
            }

            // metaInfo is built only once per composer, while it is still null. The service level
            // is attached only when known. Any failure is swallowed so the editor can still start.
            try {
                LOG.debug("metaSetup mNoteMetaInfo is : $metaInfo", null)
                if (metaInfo == null && fragment != null) {
                    val serviceLevel = account.notes().getServiceLevel(fragment.getNoteGuid(), fragment.isLinkedNote())
                    LOG.debug("metaSetup mNoteMetaInfo noteServiceLevel :$serviceLevel", null)
                    if (serviceLevel != null) {
                        LOG.debug("metaSetup noteServiceLevel != null", null)
                        val created = MetaInfoFactory.create(account, fragment.getNoteGuid(), fragment.isLinkedNote())
                        metaInfo = created
                        created.setNoteServiceLevel(serviceLevel)
                        LOG.debug("metaSetup noteServiceLevel != null mNoteMetaInfo :$metaInfo", null)
                    } else {
                        LOG.debug("metaSetup noteServiceLevel == null", null)
                        metaInfo = MetaInfoFactory.create(account, fragment.getNoteGuid(), fragment.isLinkedNote())
                        LOG.debug("metaSetup noteServiceLevel == null mNoteMetaInfo :$metaInfo", null)
                    }
                }
            } catch (e: Exception) {
                // Failures here leave metaInfo unset
            }

            // Both flags start from the fragment's own flag. When that flag is false, the stored
            // content class may still turn them on further down.
            val rteFlag = fragment.isRteNote()
            var isRteNote = rteFlag
            var isSupportedContentClass = rteFlag
            var enml: String
            var localYDoc = ""
            var remoteYDoc = ""
            var commentYDoc = ""
            // Content source: the block editor supplies its own ENML. A new note that is not
            // reloading gets a template or empty content. Everything else, including a reload of a
            // new note, is read from disk.
            if (isMindMapBlockEditor()) {
                enml = (fragment as MindMapBlockEditorFragment).getBlockEnml()
            } else if (fragment.isNewNote() && !reload) {
                // A new mind map starts from a template holding only its title
                if (isMindMap() && fragment.isNewNote()) {
                    // The template title follows outline mode. If building the template fails, the
                    // note starts empty.
                    enml = try {
                        val isOutline = fragment.isOutlineMode()
                        val title = Evernote.getEvernoteApplicationContext()
                                .getString(if (isOutline) R.string.untitled_outline else R.string.untitled_mindmap)
                        (" \n             <?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>\n             <en-note>\n                <center style='display:none;'>" +
                                ("\n        {\"id\":\"1\",\"name\":\"" + title + "\"}\n    ").trimIndent() +
                                "</center>\n             </en-note>\n            ").trimIndent()
                    } catch (e: Exception) {
                        LOG.error("#####! getCeInit mindMap e = " + e.message, null)
                        ""
                    }
                } else {
                    enml = ""
                }
            } else {
                enml = ""
                // Each read below logs its failure and leaves an empty string, so a missing file
                // still yields a usable init script.
                try {
                    val stream: InputStream = account.noteFiles().openEnml(noteGuid, fragment.isLinkedNote())
                    enml = IoUtil.readFully(InputStreamReader(stream)).toString()
                    LOG.info(getLogPrefix() + "CeInit enml size: " + enml.length, null)
                } catch (e: Exception) {
                    LOG.error("#####! getCeInit enml e = " + e.message, null)
                }
                if (!rteFlag) {
                    try {
                        val contentClass = account.notes().getContentClass(noteGuid, fragment.isLinkedNote())
                        isRteNote = TextUtils.equals(contentClass, ContentClass.RTE.getValue())
                        isSupportedContentClass = ContentClassHelper.isSupported(contentClass)
                    } catch (e: Exception) {
                        LOG.error("#####! getCeInit content class e = " + e.message, null)
                    }
                }
                // YDocs are read only for RTE notes. The local copy is opened with true and the
                // remote copy with false.
                if (isRteNote) {
                    try {
                        val stream: InputStream = account.noteFiles().openYDoc(noteGuid, fragment.isLinkedNote(), true)
                        localYDoc = IoUtil.readFully(InputStreamReader(stream)).toString()
                    } catch (e: Exception) {
                        LOG.error("#####! getCeInit localYDoc e = " + e.message, null)
                        localYDoc = ""
                    }
                    try {
                        val stream: InputStream = account.noteFiles().openYDoc(noteGuid, fragment.isLinkedNote(), false)
                        remoteYDoc = IoUtil.readFully(InputStreamReader(stream)).toString()
                    } catch (e: Exception) {
                        LOG.error("#####! getCeInit remoteYDoc e = " + e.message, null)
                        remoteYDoc = ""
                    }
                    try {
                        val stream: InputStream = account.noteFiles().openCommentYDoc(noteGuid, fragment.isLinkedNote())
                        commentYDoc = IoUtil.readFully(InputStreamReader(stream)).toString()
                    } catch (e: Exception) {
                        LOG.error("#####! getCeInit commentYDoc e = " + e.message, null)
                        commentYDoc = ""
                    }
                }
            }

            val snapshot: String
            val mode: String
            if (fragment is VersionDetailFragment) {
                snapshot = fragment.getSnapshot()
                mode = "history"
            } else {
                snapshot = ""
                mode = ""
            }
            // Non-empty native history ENML replaces whatever was loaded above.
            val history = loadNativeHistory(account, noteGuid)
            if (history != null && !TextUtils.isEmpty(history.getEnml())) {
                enml = history.getEnml()
            }
            // Computed after the history override, so it reflects the ENML actually sent to the
            // editor.
            localEnmlEmpty = TextUtils.isEmpty(enml)
            LOG.debug("loadContent isRteNote = $isRteNote,,,,mode = $mode,,,,outlineModeEnabled=$outlineModeEnabled" +
                    ",,,,active = ${hasActiveEditor || hasActiveSession},,,,snapShot = ${snapshot}mLocalEnmlEmpty =$localEnmlEmpty", null)
            var attachmentsJson = JsonObject()
            if (history != null) {
                attachmentsJson = getAttachmentsAsGsonJson(orderAttachments(
                        NativeHistoryAttachments.load(account, history, fragment.isLinkedNote()), isRteNote), fragment.isLinkedNote())
            } else if (hasActiveEditor || hasActiveSession || isRteNote || isSupportedContentClass || shouldLoadAttachments()) {
                attachmentsJson = getAttachmentsAsGsonJson(orderAttachments(buildAttachmentMap(
                        loadResourcesFromEnml(account, enml, noteGuid, fragment.isLinkedNote())), isRteNote), fragment.isLinkedNote())
            }
            // Outside history, mind maps send every resource of the note rather than only those
            // referenced in the ENML. Everything else reuses attachmentsJson.
            val resourcesJson = if (history == null && isMindMap()) getAttachmentsAsGsonJson(orderAttachments(
                    buildAttachmentMap(loadResources(account, noteGuid, fragment.isLinkedNote())), isRteNote),
                    fragment.isLinkedNote()) else attachmentsJson
            LOG.debug("dsfs setup comment ydoc $commentYDoc", null)
            val setup: TalroLinSetup
            if (isMindMapBlockEditor()) {
                setup = CeEditorSetupFactory.createBlockEditorSetup(account, shardId, enml, reload, mode, outlineModeEnabled)
            } else {
                setup = CeEditorSetupFactory.createSetup(isPesoEditor(), isRteNote, hasActiveSession,
                        Pref.Debug.CE_DEBUG.value(), account, noteGuid, notebookGuid, isNewNote, shardId, metaInfo,
                        !isReadOnlyMode(), ceConfigValue, false, isMindMap(), isNightMode(), enml, localYDoc, remoteYDoc,
                        commentYDoc, if (isPesoEditor()) CeApp.PESO else CeApp.CE, false, reload, resourcesJson, mode,
                        snapshot, outlineModeEnabled, getExtraConfig(), getCyriLinAppData(),
                        NoteLayoutHelper.getNoteLayout(isPesoEditor(), noteGuid, isNewNote, fragment.isLinkedNote()),
                        getComponents())
            }
            // Native history notes get their own script built from the same setup.
            if (fragment.isNativeHistory()) {
                return NativeHistoryInitScript.build(setup)
            }
            return CEInitHelper.getCEInitScript(setup)
        } catch (e: Exception) {
            LOG.error("Can't read init.js", e)
            return null
        }
    }

    /**
     * Each entry is keyed by a value derived from the resource hash. Two attachments producing the
     * same key leave only the later one, because JsonObject.add replaces. A ReviewComposer never
     * marks attachments editable.
     */
    open fun getAttachmentsAsGsonJson(attachmentMap: Map<String, Attachment>, isLinked: Boolean): JsonObject {
        LOG.debug("getAttachmentsAsGsonJson(): $attachmentMap", null)
        val result = JsonObject()
        for (attachment in attachmentMap.values) {
            val hash = com.clj.fastble.utils.EvernoteUtils.bytesToHex(attachment.mResourceHash)
            val json = attachment.toGsonJson(hash, isLinked,
                    if (this !is ReviewComposer) fragment.isAttachmentEditable() else false, isPesoEditor(), isReadOnlyMode())
            // Only AttachmentCe carries a download state. Other attachments are sent without a
            // "state" field.
            if (attachment is AttachmentCe) {
                json.addProperty("state", attachment.mDownloadState.toString())
            }
            result.add(hash, json)
        }
        return result
    }

    /**
     * PelteLioFragment adds its own tracking params. Other fragments pass an empty map.
     */
    open fun trackEvent(category: String, action: String, label: String, params: Map<String, String>) {
        val noteFragment: NewNoteFragment? = fragment
        if (noteFragment is PelteLioFragment) {
            EventTracker.trackEvent(category, action, label, noteFragment.getTrackingParams(), params)
        } else {
            EventTracker.trackEvent(category, action, label, Collections.emptyMap(), params)
        }
    }

    /**
     * Off the main thread, asks the editor for the first line and caches it. On the main thread,
     * where waiting is not possible, it calls updateStats3 and returns the cached value. A missing
     * bridge or a null response also returns the cached value.
     */
    override fun getSampleTitle(): String? {
        if (Looper.getMainLooper().thread !== Thread.currentThread()) {
            try {
                if (!isBridgeAvailable()) {
                    return firstLine
                }
                val response = bridge!!
                        .executeForResult(CeCommand.STATS, JSONObject().put("stats", JSONArray().put("firstLine")), -1L)
                if (response != null) {
                    val result = JSONObject(response)
                    LOG.debug("Got stats from CE: " + toLoggableJson(result), null)
                    firstLine = result.optString("firstLine")
                }
            } catch (e: JSONException) {
                // Malformed JSON from the editor is rethrown unchecked. Bridge state and
                // interruption errors are only logged.
                throw RuntimeException(e)
            } catch (e: IllegalStateException) {
                LOG.error("getSampleTitle() failed", e)
            } catch (e: InterruptedException) {
                LOG.error("getSampleTitle() failed", e)
            }
        } else {
            updateStats3(null)
        }
        return firstLine
    }

    /**
     * Note counter components are shown only when the preference is set. It defaults to false.
     */
    protected open fun getComponents(): Components {
        return Components(PreferenceUtils.getBoolean(Evernote.getEvernoteApplicationContext(),
                KEY_SHOW_NOTE_COUNTER_COMPONENTS, false))
    }

    /**
     * Only a search presenter controller is reset. Any other controller is left untouched.
     */
    open fun requireDelegate() {
        val controller = this.editorController
        if (controller is RichTextSearchPresenter) {
            controller.reset()
        }
    }

    /**
     * Reports empty only while isLoaded is false, no content has been seen and no attachments
     * remain.
     */
    override fun isEmpty(): Boolean {
        return !isLoaded && contentEmpty && attachments.isEmpty()
    }

    open fun getCeController(): CeController? {
        return ceController
    }

    /**
     * A null or "undefined" payload returns an empty list and leaves the attachment collection
     * unchanged. Otherwise the collection is rebuilt from the resources that match.
     */
    protected open fun parseResources(json: String?): ArrayList<DraftResource> {
        LOG.debug("Got resources from CE: $json", null)
        if (json != null && !"undefined".equals(json, ignoreCase = true)) {
            val result = ArrayList<DraftResource>()
            val matched = AttachmentCollection()
            try {
                val resources = JSONArray(json)
                for (i in 0 until resources.length()) {
                    val resource = resources.getJSONObject(i)
                    // optString gives an empty string for a missing url. An empty url is rebuilt
                    // from the account, note guid and hash, while a literal "undefined" url skips
                    // the entry.
                    var url: String? = resource.optString("url")
                    if (url == null || url == "undefined") {
                        continue
                    }
                    val hash = resource.getString("hash")
                    try {
                        if (TextUtils.isEmpty(url)) {
                            url = PublicContract.ResourceUriBuilder.build(
                                    AccountUtils.accountManager().getCurrentAccount().getUserId(),
                                    fragment.isLinkedNote(), fragment.getNoteGuid(), hash).toString()
                            resource.put("url", url)
                        }
                    } catch (e: Exception) {
                        LOG.debug("Compose resource got an exception: $e", null)
                    }
                    // Entries whose url could not be built are skipped rather than added without a
                    // location.
                    if (TextUtils.isEmpty(url)) {
                        continue
                    }
                    try {
                        val attachment = AttachmentCe.create(appContext, fragment.getNoteGuid(),
                                resource, hash, this.attachments, !isMindMap())
                        // An attachment whose URI is null, or prints as "null", is reported as
                        // possible data loss and left out of the result.
                        if (attachment.getUri() != null && "null" != attachment.getUri().toString()) {
                            result.add(attachment)
                            matched.add(attachment, hash)
                        } else {
                            ResourceDiagnostics.report(resource)
                            CrashReporter.reportException(DataLossException("Potential data loss issue, resource returned from CE has null URI"))
                        }
                    } catch (e: Exception) {
                        LOG.error("Can't parse returned resource", e)
                    }
                }
            } catch (e: JSONException) {
                LOG.error("Can't parse returned resources", e)
            }
            // The collection is replaced even after a parse failure partway through. Attachments
            // not matched by then are dropped. The event handler state is pointed at the same
            // collection so both stay in step.
            this.attachments = matched
            eventHandler.state.attachments = this.attachments
            LOG.debug("Matched resources: $result", null)
            return result
        }
        return ArrayList()
    }

    companion object {

        protected lateinit var LOG: Logger

        protected lateinit var trackStateChanges: Array<CeCommand>

        protected lateinit var trackValueChanges: Array<CeCommand>

        protected lateinit var trackEnabledChanges: Array<CeCommand>

        private const val KEY_SHOW_NOTE_COUNTER_COMPONENTS = "key_show_note_counter_components"
    }
}

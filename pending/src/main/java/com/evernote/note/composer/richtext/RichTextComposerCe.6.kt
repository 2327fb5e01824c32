package com.evernote.note.composer.richtext

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.annotation.Keep
import androidx.annotation.WorkerThread

import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.AttachmentCollection
import com.evernote.note.composer.NotePayload
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.note.composer.richtext.ce.CeCommandDialog
import com.evernote.note.composer.richtext.ce.CeEditor
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.CeWebView
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.AccountUtils
import com.evernote.util.AttributeMap
import com.evernote.util.CrashReporter
import com.evernote.util.DiagnosticReport
import com.evernote.util.KeyboardVisibilityDetector
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.cyrilin.note.model.CyriLinAppData
import com.obnevio.note.composer.richtext.ce.event.RichTextComposerHandle
import com.obnevio.peltelio.note.PelteLioFragment

import app.config2.ConfigManager
import errors.NonFatalException
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import functional.ValueConsumer
import functional.ValueHolder
import handwriting.InkSettings
import ink.InkSignature
import io.reactivex.internal.operators.single.SingleCreate
import logging2.Logger2 as Logger
import reporting.CrashLog
import reporting.ResourceLog

import java.io.BufferedWriter
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONException
import org.json.JSONObject

open class RichTextComposerCe : RichTextComposer<CeNoteFragment>(), CeEditor, CeCommandDialog.CeCommandCallback,
    KeyboardVisibilityDetector.KeyboardListener,
    RichTextComposerHandle,
    CeJavascriptBridge.EditorCallbacks {

    companion object{
        protected val logger = Logger.forClass(RichTextComposerCe::class.java)
    }

    var keyListener: View.OnKeyListener? = null

    protected lateinit var draft: MetaInfo

    protected lateinit var editorController: EditorController

    var webView: CeWebView? = null
    var bridge: CeJavascriptBridge? = null

    private var attachmentEditRef: String? = null

    var activeIndex: Int = -1
    var commandPending = false
    var cyrilinData: CyriLinAppData? = null
    var attachments: AttachmentCollection = AttachmentCollection()

    protected var focusDepth = 0
    protected var pendingCount = AtomicInteger()
    protected var dirtyState: ValueHolder<Boolean> = ValueHolder.empty()

    private lateinit var containerView: ViewGroup
    private lateinit var customViewContainer: FrameLayout

    private lateinit var focusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener


    @Keep
    class ContentFromCe {
        @com.google.gson.annotations.SerializedName("value")
        @JvmField
        var enml: String? = null
        @com.google.gson.annotations.SerializedName("success")
        @JvmField
        var success = false
        @com.google.gson.annotations.SerializedName("yDoc")
        @JvmField
        var yDoc: String? = null
        @com.google.gson.annotations.SerializedName("commentYDoc")
        @JvmField
        var commentYDoc: String? = null

        override fun toString(): String {
            // Public builds fall back to the default toString, so note content never reaches logs
            // there. Other builds print every field.
            if (Evernote.isPublicBuild()) return super.toString()
            return "ContentFromCe{" +
                    "success=" + success +
                    ", enml='" + enml + '\'' +
                    ", yDoc='" + yDoc + '\'' +
                    ", commentYDoc='" + commentYDoc + '\'' +
                    '}'
        }
    }

    @Throws(JSONException::class)
    fun openAttachment(json: JSONObject) {
        val action = json.optString("action")
        val eventType = json.optString("eventType")
        clearWebViewFocus()

        // The reference is stored before the lookup, so attachmentEditRef is set even when no
        // attachment matches and the method returns early. A missing "reference" key throws
        // JSONException.
        attachmentEditRef = json.getString("reference")
        val attachment: Attachment? = attachmentFromJson(json)
        if (attachment == null) {
            logger.debug("onOpenAttachment attachment is null", null)
            return
        }

        try {
            // The ink signature is parsed from href and mime only when the attachment has none
            // yet. A parse failure is logged, and opening continues with the signature left as it
            // was.
            if (attachment.mInkSignature == null) {
                val href = json.optString("href")
                val mime = json.optString("mime")
                attachment.mInkSignature = InkSignature.parse(context, Uri.parse(href), mime)

                if (attachment.mInkSignature == null) {
                    logger.debug("onOpenAttachment income mInkSignature == null", null)
                } else {
                    logger.debug("onOpenAttachment income mInkSignature :" + attachment.mInkSignature, null)
                }
            } else {
                logger.debug("onOpenAttachment mInkSignature : " + attachment.mInkSignature, null)
            }
        } catch (e: Exception) {
            logger.error("onOpenAttachment error: $e", null)
        }

        logger.debug("onOpenAttachment $attachment", null)

        // A long press or an Android context action goes to the composer listener rather than
        // opening the attachment here.
        if ("android-context" == action || "press" == eventType) {
            (composerListener as NewNoteFragment.ComposerListener).onAttachmentClicked(
                attachment
            )
        } else {
            val inkSignature = attachment.mInkSignature
            if (inkSignature == null) {
                // 普通附件
                viewAttachment(attachment, false)
            } else {
                // Huawei ink, or ink owned by the current user, opens in Huawei mode only when
                // that editor is available; otherwise it is viewed as a plain attachment. Any
                // other ink forces Huawei mode off before opening.
                if (inkSignature.isHuaweiInk || isOwnedByCurrentUser()) {
                    // handwriting opened in the Huawei editor when it is available
                    if (InkSettings.isHuaweiAvailable()) {
                        InkSettings.setHuaweiMode(true)
                        Tracker.trackEvent("handwriting", "open_handwriting_note", "huawei", 0L)
                        openAttachment(attachment)
                    } else {
                        viewAttachment(attachment, false)
                    }
                } else {
                    InkSettings.setHuaweiMode(false)
                    Tracker.trackEvent("handwriting", "open_handwriting_note", "obnevio", 0L)
                    openAttachment(attachment)
                }
            }
        }
    }

    protected fun updateStats() {
        updateStats(null)
    }

    fun clearEditorState() {
        editorController.clearState()
    }

    fun openUri(uri: Uri?, clearFocus: Boolean) {
        val currentFragment = fragment
        // Link taps are ignored while the fragment is closing.
        if (currentFragment != null && currentFragment.isClosing()) {
            return
        }

        if (clearFocus) {
            clearWebViewFocus()
        }

        if (EvernoteLinks.isSupportedNoteUri(uri)) {
            val guid = EvernoteLinks.getNoteGuid(uri)
            // A link to the note that is already open only shows a toast.
            if (guid != null && guid == fragment.getNoteGuid()) {
                ToastUtils.show(R.string.same_note)
            } else {
                // Leaving for another note saves first behind a saving-progress dialog when
                // conversion and auto-save are allowed. Otherwise the locked-note path opens it
                // directly.
                if (fragment.contentConverter() && fragment.canAutoSave()) {
                    fragment.showProgressAndRun(false, UriLoadRunnable(this, uri), null, R.string.saving_note)
                } else {
                    fragment.openLockedNoteFromUri(uri)
                }
            }
        } else {
            // 如果是superNote打开百度链接
            if (fragment is PelteLioFragment) {
                val url = uri?.toString()
                // Links under the account service domain's static host plus the configured path
                // (default "/baidu-wangpan") open inside the super note instead of an external
                // app. A null or empty URI never matches.
                val startsWith = if (url != null && !TextUtils.isEmpty(url)) {
                    url.startsWith("https://static." + AccountUtils.accountManager().getAccount().getInfo().getServiceDomain()
                            + (ConfigManager.getInstance().getValue("baidu_netdisc_path", "/baidu-wangpan") as String))
                } else {
                    false
                }
                if (startsWith) {
                    (fragment as PelteLioFragment).openWebUrl(uri.toString())
                    return
                }
            }
            try {
                fragment.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (ex: ActivityNotFoundException) {
                val scheme = uri!!.scheme + "://"
                val dlg = ENAlertDialogBuilder(activity)
                val msg = activity.getString(R.string.cannot_open_link_message, scheme)
                dlg.setTitle(R.string.cannot_open_link_title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                    .create().show()
            }
        }
    }


    override fun scrollCursorInFocus() {
        // Scrolling is requested only when the web view and bridge both exist, the web view has
        // focus, and the fragment is visible to the user.
        if (isWebViewAvailable() && isBridgeAvailable() && webView!!.hasFocus() && fragment.isVisibleToUser()) {
            logger.debug("scrollCursorInFocus(): RTE_FOCUS " + CrashReporter.getStackTraceText(5), null)
            val data = AttributeMap.create()
            data.put("scroll", true)
            applyScrollState(data.build())
        }
    }

    fun setEditorReadOnly(readOnly: Boolean) {
        editorController.setReadOnly(readOnly)
    }

    @Throws(JSONException::class)
    fun openLink(json: JSONObject) {
        val uri = Uri.parse(json.getString("href"))
        logger.warn("onOpenLink(): $json", null)
        // normalizeScheme lowercases the scheme, so "HTTP" and "http" links are handled alike.
        openUri(uri.normalizeScheme(), true)
    }

    /**
     * Every subscription runs verifyDirtyState again and emits the dirty flag once.
     */
    fun observeDirtyState(): Single<Boolean> {
        val source = object : SingleOnSubscribe<Boolean> {
            override fun subscribe(observer: SingleEmitter<Boolean>) {
                verifyDirtyState(object : ValueConsumer<Boolean> {
                    override fun accept(dirty: Boolean) {
                        observer.onSuccess(dirty)
                    }
                })
            }
        }
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(SingleCreate(source))
    }

    fun scheduleDirtyReset() {
        if (!isWebViewAvailable()) {
            return
        }
        // commandPending stays true until the web view reports ready. At that point it is cleared
        // and refreshState runs. Without a web view, nothing is scheduled and the flag is
        // untouched.
        commandPending = true
        webView!!.runWhenReady(object : Runnable {
            override fun run() {
                commandPending = false
                refreshState()
            }
        })
    }

    fun onResourcesChanged(resources: JSONObject?) {
        var hasNewResources = false
        // A null payload triggers a full resource request instead of applying a delta.
        if (resources == null) {
            requestResources(false, null)
        } else {
            try {
                if (resources.has("removed")) {
                    val removed = resources.optJSONArray("removed")
                    if (removed != null) {
                        for (i in 0 until removed.length()) {
                            val obj = removed.optJSONObject(i)
                            if (obj != null) {
                                val ref = obj.optString("reference")
                                if (ref == null) {
                                    logger.warn("***TODO*** onResourcesChanged(): while removing, ref is NULL", null)
                                }
                                // Removing the attachment that is currently being edited clears
                                // attachmentEditRef.
                                if (attachmentEditRef != null && ref != null && TextUtils.equals(attachmentEditRef, ref)) {
                                    logger.debug("onResourcesChanged unsetting mAttachmentEditRef from $attachmentEditRef to null since it was removed", null)
                                    attachmentEditRef = null
                                }

                                val removedHash = if (obj.has("hash")) obj.optString("hash") else null
                                // An entry without a hash only affects the edit reference and the
                                // removal log. It leaves the collection unchanged.
                                if (attachments != null && removedHash != null && ref != null) {
                                    logger.debug("onResourcesChanged(): removed $removedHash/$ref", null)
                                    attachments.remove(removedHash, ref)
                                    hasNewResources = true
                                }

                                ResourceLog.logRemoved(obj)
                            }
                        }
                    }
                }

                if (resources.has("added")) {
                    val added = resources.optJSONArray("added")
                    if (added != null) {
                        for (i in 0 until added.length()) {
                            val obj = added.optJSONObject(i)
                            if (obj != null) {
                                val addedHash = if (obj.has("hash")) obj.optString("hash") else null
                                val addedRef = obj.optString("reference")
                                // Added entries without a hash, or already known by both hash and
                                // reference, are skipped. This means a repeated report adds
                                // nothing twice.
                                if (addedHash == null || attachments == null || attachments.findCe(addedHash, addedRef) != null) {
                                    continue
                                }

                                try {
                                    val attach = AttachmentCe.fromJson(context, fragment.getNoteGuid(), obj, addedHash, attachments, !isMindMapNote())

                                    // check for null, and also for content being a literal 'null'
                                    if (attach.getUri() == null || "null" == attach.getUri().toString()) {
                                        ResourceLog.logNullUri(obj)
                                        CrashReporter.reportException(NonFatalException("Potential data loss issue, resource returned from CE has null URI"))
                                    } else {
                                        logger.debug("onResourcesChanged(): added $addedHash $attach", null)
                                        attachments.add(attach, addedHash)
                                        hasNewResources = true
                                    }
                                } catch (ex: Exception) {
                                    logger.error("onResourcesChanged(): Can't parse returned resource", ex)
                                }
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                logger.error("onResourcesChanged()", ex)
            }
        }

        // Content is refreshed once after the whole batch, and only if something changed and the
        // content has already loaded.
        if (hasNewResources && this.isContentLoaded()) {
            refreshContent(false, true)
        }
    }

    fun verifyDirtyState(callback: ValueConsumer<Boolean>) {
        logger.debug("verifyDirtyState()", null)

        // The dirty flag is read only after updateStats finishes. When it is set, onContentChanged
        // runs and the fragment's own dirty flag is cleared before the callback receives the
        // value. An unset flag counts as false.
        updateStats(object : Runnable {
            override fun run() {
                logger.debug("verifyDirtyState(): after updateStats() " + dirtyState.getOrDefault(false), null)

                if (dirtyState.getOrDefault(false)) {
                    onContentChanged(null)
                    fragment.isDirty = false
                }

                callback.accept(dirtyState.getOrDefault(false))
            }
        })
    }

    /**
     * Synchronized on this composer, so two saves never interleave their writes into the buffers.
     */
    @Synchronized
    @WorkerThread
    @Throws(IOException::class)
    override fun writeEnml(enmlWriter: BufferedWriter, yDocBufferWritter: BufferedWriter?, commentYDocBufferWritter: BufferedWriter?) {
        val getEnmlResult = getEnml(true)
        DiagnosticReport.logReportEvent(logger, "Got content from CE", "Got content from CE: $getEnmlResult")
        try {
            // Blank or missing content is only logged, and the write still goes ahead. Any
            // exception thrown while checking or logging is swallowed, so it cannot stop the save.
            if (getEnmlResult == null || getEnmlResult.enml == null || getEnmlResult.enml!!.trim { it <= ' ' }.isEmpty()) {
                logger.debug("empty content", null)
                CrashLog.log("RichTextCompserCe - getCompleteEnml : got empty content")
            }
        } catch (t: Throwable) {
        }
        // The XML declaration is always written first, followed by the ENML. A null ENML, yDoc or
        // comment yDoc is written as an empty string. A writer passed as null is skipped.
        enmlWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(getEnmlResult!!.enml?:"")
        yDocBufferWritter?.run {
            append(getEnmlResult.yDoc?:"")
        }
        logger.debug("dsfs commentYDocBufferWritter is $commentYDocBufferWritter" ,null)
        commentYDocBufferWritter?.run {
            append(getEnmlResult.commentYDoc?:"")
        }
    }

    @Throws(JSONException::class)
    fun attachmentFromJson(json: JSONObject): Attachment? {
        // Without a hash this returns null and never reads "reference". With a hash present, a
        // missing "reference" throws JSONException.
        if (!json.has("hash")) return null
        val hash = json.getString("hash")
        val ref = json.getString("reference")
        val attachment = attachments.findCe(hash, ref)
        if (json.has("link") && attachment != null) {
            attachment.setLink(json.optString("link"))
        }

        // The comment-thread fields are optional. If they are absent, the error is logged and the
        // attachment is still returned. canAddThread stays set even when threadList is what fails.
        try {
            attachment.canAddThread = json.getBoolean("canAddThread")
            val commentList = json.getJSONArray("threadList")
            val list = ArrayList<String>()
            for (i in 0 until commentList.length()) {
                list.add(commentList[i].toString())
            }
            attachment.threadList = list
        } catch (ex: Exception) {
            logger.error("onOpenAttachment comment info  error: " + ex.toString(), null)
        }

        if (!TextUtils.isEmpty(hash) && attachment == null) logger.warn("onOpenAttachment attachment not found: $hash/$ref", null)
        return attachment
    }

    fun notifyFragmentRefresh() {
        fragment.onPreSaveHook()
    }


    fun createAttachmentData(attachment: Attachment, ref: String, useThumbnail: Boolean): AttributeMap? {
        return attachment.toAttributeMap(ref, useThumbnail, fragment.isEditable(), isPelteLio(), isAiMediaNote())
    }

    @Throws(JSONException::class)
    fun onMoreOptions(json: JSONObject) {
        // Without a bridge nothing happens, because a chosen option could not be sent back to the
        // editor.
        if (!isBridgeAvailable()) return

        val attachment = attachmentFromJson(json)
        if (attachment != null) {
            attachmentEditRef = json.getString("reference")
            (composerListener as NewNoteFragment.ComposerListener).onAttachmentClicked(
                attachment
            )
            return
        }

        val href = json.getString("href")
        val title = if (json.has("title")) json.getString("title") else null

        if (!TextUtils.isEmpty(href)) {
            val payload = NotePayload(href, title)
            // Every key except href, title and ceOptions is copied into the payload extras as a
            // string. A malformed ceOptions entry stops the loop but keeps the options added
            // before it.
            val it: MutableIterator<String> = json.keys()
            while (it.hasNext()) {
                val key = it.next()
                if (key == "ceOptions") {
                    try {
                        val options = json.getJSONObject(key)
                        val optionsArray = options.getJSONArray("optionsArray")
                        var option: JSONObject
                        for (i in 0 until optionsArray.length()) {
                            option = optionsArray.getJSONObject(i)
                            payload.options.add(NotePayload.Option(option.getString("id"), option.getString("text")))
                        }
                    } catch (ex: JSONException) {
                        logger.warn("Error getting ceOptions", ex)
                    }
                } else if (key != "href" && key != "title") {
                    payload.extras.put(key, json.get(key).toString())
                }
            }
            (composerListener as NewNoteFragment.ComposerListener).onMediaClicked(
                payload,
                object : RichTextComposer.ActionCallback {
                    override fun onOptionSelected(optionId: String) {
                        // send the option selected back to the webview
                        val editorBridge = bridge
                        val command = CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CommandType.OPTION_SELECTED)
                        val data = AttributeMap.create()
                        // The original event JSON is sent back together with the chosen option id.
                        data.put("showEvent", json)
                        data.put("selectedOptionId", optionId)
                        command.setData(data)
                        editorBridge!!.execCommand(command, true, null)
                    }
                }
            )
            return
        }
        logger.warn("onMoreOptions called for unknown object", null)
    }


    fun requestEditorFocus(showKbd: Boolean) {
        if (!isWebViewAvailable()) return
        webView!!.requestFocus()
        // A refresh is scheduled only when the keyboard is requested. Focus alone does not trigger
        // one.
        if (showKbd) scheduleRefresh()
    }

}

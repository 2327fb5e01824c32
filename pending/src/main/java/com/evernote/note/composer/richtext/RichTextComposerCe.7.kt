package com.evernote.note.composer.richtext

import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.clj.fastble.utils.HexUtil
import com.evernote.client.tracker.Tracker
import com.evernote.eninkcontrol.InkControl2.CloseReason
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.AttachmentCollection
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.note.composer.richtext.ce.CeCommandDialog
import com.evernote.note.composer.richtext.ce.CeEditor
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CommandBuilder
import com.evernote.note.composer.richtext.ce.UndoRedoController
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.AttributeMap
import com.evernote.util.KeyboardVisibilityDetector
import com.evernote.util.StringUtils2
import com.obnevio.note.composer.richtext.editor.AttachmentWaveQueue
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.note.composer.richtext.editor.TalroLinStyleRegistry
import com.obnevio.note.composer.richtext.ce.event.RichTextComposerHandle
import com.obnevio.peltelio.note.PelteLioFragment
import app.helper.CommonUtils
import logging2.Logger2
import org.json.JSONArray
import org.json.JSONObject
import androidx.core.util.Consumer
import ink.InkBlock
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger

class RichTextComposerCe : RichTextComposer<CeNoteFragment>(), CeEditor,
    CeCommandDialog.CeCommandCallback, KeyboardVisibilityDetector.KeyboardStateListener,
    RichTextComposerHandle, CeJavascriptBridge.EditorCallbacks {

    companion object {
        @JvmStatic
        protected lateinit var logger: Logger2
    }

    var bridge: CeJavascriptBridge? = null
    internal var keyListener: View.OnKeyListener? = null
    private var containerView: ViewGroup? = null
    private var focusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null
    /**
     * LinkedHashSet keeps draft resources in insertion order when they are appended to inline
     * resources.
     */
    var draftResources: HashSet<DraftResource> = LinkedHashSet()
    val inlineStyleState = TalroLinStyleRegistry()
    var attachments = AttachmentCollection()
    internal var pendingAttachments = AttachmentCollection()
    protected var currentSelection: String? = null
    protected var pendingCount = AtomicInteger()
    protected var attachments2: MutableList<Attachment> = ArrayList()
    private val refreshRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!isWebViewAvailable()) return
            scrollHelper.scrollTo(webView, 1)
        }
    }
    protected var jsBridgeHelper: UndoRedoController? = null
    lateinit var commandDispatcher: CeCommandDispatcher
    private lateinit var ceFeatures: AttachmentWaveQueue

    /**
     * Turns finished ink blocks into one RESOURCES command of insert, update and delete ops and
     * sends it through the bridge on the UI thread. A non-null reason also ends the ink session; a
     * null reason leaves underEditOffset as it is.
     */
    @Synchronized
    protected override fun getInkResultAndSave2(
        inkBlocks: MutableList<InkBlock>?, reason: CloseReason?
    ) {
        logger.debug(
            "getInkResultAndSave()::mUnderEditRVGInkBlockOffset=" + underEditOffset + "::reason=" + reason,
            null
        )
        // -1 means no ink block is under edit, so there is nothing to save.
        if (underEditOffset == -1) {
            finishInkEdit(false)
            return
        }
        if (!isBridgeAvailable()) {
            finishInkEdit(false)
            return
        }
        val blocks: List<InkBlock> = inkBlocks ?: emptyList()
        // Only save and focus-lost keep the ink; any other non-null reason discards it, clears the
        // offset and removes the ink view on the UI thread.
        if (reason != null && reason != CloseReason.ReasonSave && reason != CloseReason.ReasonFocusLost) {
            underEditOffset = -1
            uiHandler.post(object : Runnable {
                override fun run() {
                    removeInk()
                }
            })
            finishInkEdit(false)
            return
        }

        val pairs: MutableList<Pair<String?, Attachment>> = LinkedList()
        val resources: MutableList<Attachment> = LinkedList()
        for (block in blocks) {
            // Blocks without d get their hash from the newly created attachment, so every pair
            // carries a hash unless that attachment's hash is null.
            var hash: String? = if (block.d != null) HexUtil.a(block.d) else null
            var resource: Attachment? = attachments.findCe(hash, block.a)
            if (resource == null) {
                resource = createAttachmentCe(block)
                if (hash == null) {
                    hash = HexUtil.a(resource.mResourceHash)
                }
            }
            pairs.add(Pair(hash, resource))
            resources.add(resource)
        }

        val insertOps: LinkedList<JSONObject> = LinkedList()
        val updateOps: MutableList<JSONObject> = LinkedList()

        // Reference of the most recent block already in the note; later new blocks are inserted
        // after it so their place in the note follows the block order.
        var lastRef: String? = null
        for (pair in pairs) {
            val hash = pair.first
            val resource = pair.second
            val ref: String? = if (resource is AttachmentCe) {
                resource.mCeReference
            } else {
                null
            }

            // A block already matched by hash and reference needs no op, but still becomes the
            // anchor for following inserts.
            var existing: Attachment? = attachments.findCe(hash, ref)
            if (existing == null) {
                val data: AttributeMap = createAttachmentData(resource, hash, fragment.isEditable3())
                if (resource is AttachmentCe) {
                    existing = attachments.getByReference(resource.mCeReference)
                }
                if (existing == null) {
                    existing = findInkAttachment(
                        resource.mInkSignature,
                        attachments.getAttachments()
                    )
                }
                // If the block is found by reference or ink signature it is updated in place
                // instead of inserted twice.
                if (existing is AttachmentCe) {
                    lastRef = existing.mCeReference
                    data.put("action", "update")
                    data.put("reference", lastRef)
                    updateOps.add(data.build())
                } else {
                    data.put("action", "insert")
                    // Anchored inserts are pushed to the front, so they run before unanchored
                    // inserts and deletes.
                    if (lastRef != null) {
                        data.put("afterRef", lastRef)
                        insertOps.addFirst(data.build())
                    } else {
                        insertOps.add(data.build())
                    }
                }
            } else {
                lastRef = (existing as AttachmentCe).mCeReference
            }
        }
        // Any ink attachment in attachments2 that no current block matches is deleted. A CE
        // attachment counts as matched only if both its reference and its ink signature appear
        // among the blocks.
        for (existing in attachments2) {
            if (existing.mInkSignature == null) continue
            var found = true
            if (existing is AttachmentCe) {
                val ceRef = existing.mCeReference
                found = ceRef != null && resources.firstOrNull {
                    it is AttachmentCe && TextUtils.equals(
                        it.mCeReference,
                        ceRef
                    )
                } != null
            }
            if (found) {
                val inkAttachment = findInkAttachment(existing.mInkSignature, resources)
                if (inkAttachment != null) continue
            }
            val data: AttributeMap =
                createAttachmentData(existing, existing.getReference(), fragment.isEditable3())
            data.put("action", "delete")
            insertOps.add(data.build())
        }

        // Final op order: anchored inserts, unanchored inserts, deletes, then updates.
        insertOps.addAll(updateOps)
        val json = JSONArray(insertOps)
        uiHandler.post(object : Runnable {
            override fun run() {
                if (reason != null) {
                    removeInk()
                }

                val command = CommandBuilder(CeCommand.RESOURCES)
                command.setData(json)
                bridge!!.execCommand2(
                    command,
                    true,
                    object : Consumer<Any?> {
                        override fun accept(result: Any?) {
                            updateState(false, true)
                            finishInkEdit(true)
                        }
                    })
            }
        })

        // Cleared after posting, so the posted command still runs even though the session is over;
        // the ink edit is finished from the bridge callback.
        if (reason != null) {
            underEditOffset = -1
        }
    }

    /**
     * Delayed by 200 ms; the runnable checks the web view again because it may be gone by then.
     */
    override fun scheduleRefresh() {
        uiHandler.postDelayed(refreshRunnable, 200)
    }

    fun getAttachmentByHashAndRef2(
        hash: String?,
        ref: String?
    ): Attachment? {
        val attachment: Attachment? = attachments.findCe(hash, ref)
        // An empty hash returns null without a warning.
        if (!TextUtils.isEmpty(hash) && attachment == null) {
            logger.warn(
                "RichTextComposerCe::getAttachmentByHashAndRef() attachment not found: " + hash + "/" + ref,
                null
            )
        }
        return attachment
    }

    fun applyContentHeight(data: JSONObject) {
        // height is in dp and a missing value gives 0; for example 100 dp at density 2 becomes 200
        // px.
        val px = CommonUtils.dpToPx(context, data.optInt("height"))
        fragment.startContentCapture(px)
    }

    override val inlineResources: List<DraftResource>?
        get() {
            if (!isBridgeAvailable()) return null
            try {
                // Blocks this thread for up to 5000 ms. A null reply is turned into an exception
                // so it takes the fallback below.
                val s = bridge!!.queryCommandValueSynchronous2(
                    CeCommand.RESOURCES,
                    null,
                    5000
                ) ?: throw Exception("Resources came back null, probably timeout")
                val pastedResources = parseResources(s)
                logger.debug("pastedResources size" + draftResources.size, null)
                pastedResources.addAll(draftResources)
                return pastedResources
            } catch (e: Exception) {
                logger.warn("Can't get inlineResources now", e)
                // Fallback is the attachments already known on this side, without draftResources.
                return ArrayList<DraftResource>(attachments.getAttachments())
            }
        }

    override fun release() {
        if (isBridgeAvailable() && bridge != null) {
            bridge!!.shutdownBridge()
        }
        commandDispatcher.setEditor(null)
        ceFeatures.clearQueue()
        inlineStyleState.removeAllListeners()
    }

    /**
     * Find attachment from the current attachments or fetch everything from javascript and retry if not found
     */
    fun findAttachment(hash: String?, ref: String?, callback: Consumer<Attachment?>) {
        // Retries once after refreshing resources from JavaScript. If the bridge is unavailable,
        // fetchInlineResources returns without calling back, so callback is never invoked.
        val attachment = getAttachmentByHashAndRef2(hash, ref)

        if (!TextUtils.isEmpty(hash) && attachment == null) {
            fetchInlineResources(object : Consumer<List<DraftResource>> {
                override fun accept(resources: List<DraftResource>?) {
                    callback.accept(getAttachmentByHashAndRef2(hash, ref))
                }
            })
        } else {
            callback.accept(attachment)
        }
    }

    fun onStyleChange2(spanState: JSONObject) {
        // If the selection is present then set the selection to the selection value
        if (spanState.has("selection")) {
            val selectionValue = spanState.getString("selection")

            // Before content loads, an existing selection wins over the one reported by
            // JavaScript.
            if (!isContentLoaded() && currentSelection != null) {
                logger.debug(
                    "onStyleChange(): note is not loaded yet and we have an existing selection:" + currentSelection + ", ignoring returned selection:" + selectionValue,
                    null
                )
            } else if (pendingCount.get() == 0) {
                // Applied only while pendingCount is zero; otherwise the reported selection can be
                // stale.
                setSelection(selectionValue)
            } else {
                androidx.core.view.accessibility.a_2.f(
                    "onStyleChange(): Non-zero unresolved focuses, ignoring returned selection: ",
                    selectionValue,
                    logger,
                    null
                )
            }
        }

        // Force state refresh
        inlineStyleState.updateStyles(spanState)

        // Apply state to UI
        val state = spanState.getJSONObject("state")
        formatBar.boldButton.isActivated = CeCommand.BOLD.isOn(state)
        formatBar.italicButton.isActivated = CeCommand.ITALIC.isOn(state)
        formatBar.underlineButton.isActivated = CeCommand.UNDERLINE.isOn(state)
        formatBar.strikeButton.isActivated = CeCommand.STRIKETHROUGH.isOn(state)
        formatBar.highlightButton.isActivated = CeCommand.HIGHLIGHT.isOn(state)
        formatBar.superscriptButton.isActivated = CeCommand.SUPERSCRIPT.isOn(state)
        formatBar.subscriptButton.isActivated = CeCommand.SUBSCRIPT.isOn(state)
        formatBar.resetHeading(false)

        val value = spanState.getJSONObject("value")
        val list = value.optString("insertunorderedlist")
        // The list state is "ul" or "ol"; the button for the other type is turned off.
        if ("ul" == list) {
            formatBar.insertUnorderedList()
        } else {
            formatBar.unorderedListButton.isActivated = false
        }
        if ("ol" == list) {
            formatBar.insertOrderedList()
        } else {
            formatBar.orderedListButton.isActivated = false
        }

        val fontName = value.optString("fontname")
        if (fragment is PelteLioFragment && !StringUtils2.isBlank(fontName)) {
            // remove " and ' characters
            val s = fontName!!.replace("\"", "").replace("'", "")
            logger.debug("font name:$s", null)
            (fragment as PelteLioFragment).setCurrentFont(s)
        }

        val enableState = spanState.getJSONObject("enabled")

        // Uno notes take undo/redo enablement from the editor state. Other notes keep both buttons
        // enabled and report availability separately.
        if (isUnoNote()) {
            jsBridgeHelper!!.setUndoEnabled(CeCommand.UNDO.isOn(enableState))
            jsBridgeHelper!!.setRedoEnabled(CeCommand.REDO.isOn(enableState))
        } else {
            jsBridgeHelper!!.setUndoEnabled(true)
            jsBridgeHelper!!.setRedoEnabled(true)

            jsBridgeHelper!!.setUndoAvailableChanged(CeCommand.UNDO.isOn(enableState))
            jsBridgeHelper!!.setRedoAvailableChanged(CeCommand.REDO.isOn(enableState))
        }

        // Enable and disable buttons
        formatBar.todoButton.isEnabled = CeCommand.INSERT_TODO.isOn(enableState)
        formatBar.outdentButton.isEnabled = CeCommand.OUTDENT.isOn(enableState)
        formatBar.indentButton.isEnabled = CeCommand.INDENT.isOn(enableState)
        formatBar.unorderedListButton.isEnabled = CeCommand.INSERT_UNORDERED_LIST.isOn(enableState)
        formatBar.orderedListButton.isEnabled = CeCommand.INSERT_ORDERED_LIST.isOn(enableState)
        fragment.setupToolbar()

        val currentFragment = fragment
        if (currentFragment is PelteLioFragment) {
            currentFragment.setFormattingBarVisible(CeCommand.AI.isOn(enableState))
        }
    }

    override fun fetchInlineResources(callback: Consumer<List<DraftResource>>) {
        if (!isBridgeAvailable()) return
        bridge!!.queryCommandValue2(
            CommandBuilder(CeCommand.RESOURCES), true,
            object :
                Consumer<Any?> {
                override fun accept(result: Any?) {
                    // The bridge result must be a String; anything else throws ClassCastException
                    // here.
                    val s = result as String
                    callback.accept(parseResources(s))
                }
            })
    }

    fun indexOfAttachment(reference: String?, mimeType: String?): Int {
        if (attachments == null) return -1

        var i = 0
        for (resource in attachments) {
            // Ink attachments are skipped and never counted.
            if (resource.mInkSignature != null) continue

            if (resource is AttachmentCe && TextUtils.equals(resource.mCeReference, reference)) {
                return i
            }
            val mime = resource.mMime
            if (TextUtils.equals(mime, mimeType) || mime != null && mimeType != null &&
                mime.startsWith("image/") && mimeType.startsWith("image/")
            ) {
                i++
            }
        }

        return -1
    }

    fun trackAction(category: String?, action: String?, label: String?) {
        val currentFragment = fragment
        if (currentFragment is PelteLioFragment) {
            Tracker.trackEvent(category, action, label, currentFragment.trackingParams)
        } else {
            Tracker.trackEvent(category, action, label, null)
        }
    }
}

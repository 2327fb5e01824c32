package com.evernote.note.composer.richtext

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.annotation.WorkerThread
import app.note.cursor.AttachmentState
import broadcast.ContentClass
import androidx.core.util.Consumer
import com.evernote.AppPrefs
import com.evernote.LogUtil
import com.evernote.client.Account2
import com.evernote.client.StorageMigrationJob
import com.evernote.eninkcontrol.ENInkControlFragment
import com.evernote.eninkcontrol.ENInkHuaWeiControlFragment
import com.evernote.eninkcontrol.InkControl
import com.evernote.eninkcontrol.InkControl2
import com.evernote.eninkcontrol.model.PUSizeF
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.AttachmentCollection
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.note.composer.richtext.ce.CeCommandDialog
import com.evernote.note.composer.richtext.ce.CeEditor
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.CeWebView
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.nativehistory.NativeHistoryContent
import com.evernote.ui.note.nativehistory.NoteHistoryRepository
import com.evernote.util.AccountUtils
import com.evernote.util.CrashReporter
import com.evernote.util.KeyboardVisibilityDetector
import com.evernote.util.LocaleUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtil2
import com.obnevio.R
import com.obnevio.cyrilin.note.model.CyriLinAppData
import com.obnevio.note.composer.richtext.ce.event.CeEventRouter
import com.obnevio.note.composer.richtext.ce.event.RichTextComposerHandle
import com.obnevio.noteReview.vm.NoteReviewViewModel
import httpclient.HttpClientFactory
import ink.InkBlock
import ink.InkSettings
import inkerror.InkException
import inksignature.InkSignature
import logging2.Logger2
import logging3.Timber as Logs
import rxfunctions.IoSchedulers
import schedulers.RxSchedulers
import tuples.Pair2
import java.io.FileNotFoundException
import java.util.Arrays
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONException

/**
 * Rich text composer backed by the CE web editor.
 */
open class RichTextComposerCe :
    RichTextComposer<CeNoteFragment>(),
    CeEditor,
    CeCommandDialog.CeCommandCallback,
    KeyboardVisibilityDetector.KeyboardObserver,
    RichTextComposerHandle,
    CeJavascriptBridge.EditorCallbacks {

    protected lateinit var initLatch: CountDownLatch

    var bridge: CeJavascriptBridge? = null

    private lateinit var booleanCallback: Consumer<Boolean>

    private var containerView: ViewGroup? = null

    @JvmField
    var webView: CeWebView? = null

    lateinit var keyListener: View.OnKeyListener

    var commandPending = false

    private lateinit var focusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener

    var cyrilinData: CyriLinAppData? = null

    protected var showKeyboardOnResume = true

    var attachments = AttachmentCollection()

    var previousAttachments = AttachmentCollection()

    private var attachmentEditRef: String? = null

    protected var selection: String? = null

    protected var lastSelection: String? = null

    protected var shouldDoSelectAll = false

    protected var pendingCount = AtomicInteger()

    /**
     * Time in milliseconds of the last ink editor request, kept for the 500 ms guard in
     * startInkEditor. It is updated on ignored requests too.
     */
    private var lastEventTime = 0L

    lateinit var eventHandler: CeEventRouter

    var charsWithoutSpaces = 0

    // attachments whose ink blocks were handed to the ink editor
    protected var attachments2: MutableList<Attachment> = ArrayList()

    private var downloadSubjects = HashMap<String, io.reactivex.subjects.PublishSubject<Float>>()

    private fun openInkEditor(layout: View?, inkSignatureAttachment: Attachment?, saveState: Boolean) {
        if (layout == null) {
            LOGGER.error("startInkEditorWithAttachment(): layout is null", null)
            return
        }
        LOGGER.debug("startInkEditorWithAttachment() and save instanced state:$saveState", null)
        StorageMigrationJob.throwIfStorageMigrationRunning()
        hideKeyboard()
        dismissPopups()
        // This is a local copy because restoring falls back to a fresh fragment when no tagged
        // fragment is found.
        var restoreInstanceState = saveState
        val inkBlocks = ArrayList<InkBlock>()

        attachments2.clear()
        // The checks run in order of priority. A Huawei pen kit note on a device that supports it
        // always opens the Huawei control. Otherwise the selected attachment's signature decides,
        // and with neither the global Huawei ink setting does.
        val huaweiOrigin =
            if (isOwnedByCurrentUser && InkSettings.isHuaweiPenKitSupported()) {
                true
            } else if (inkSignatureAttachment != null && inkSignatureAttachment.mInkSignature != null) {
                inkSignatureAttachment.mInkSignature?.isHuawei == true
            } else {
                InkSettings.isHuaweiInkEnabled()
            }
        if (inkSignatureAttachment == null) {

            // A new drawing gets one empty block, so the selected index is 0.
            inkBlocks.add(InkBlock(null, null, null, null))
            signatureSelectedIndex = inkBlocks.size - 1
        } else {

            //find the selected ink block index
            signatureSelectedIndex = 0
            for (candidate: Attachment? in attachments.getAttachments()) {
                if (candidate != null && candidate.mInkSignature != null) {
                    val isAttachmentCe = candidate is AttachmentCe
                    val inkBlock = if (isAttachmentCe) {
                        InkBlock((candidate as AttachmentCe).mCeReference, candidate.getUri(), candidate.mMime, candidate.mResourceHash)
                    } else {
                        InkBlock(null, candidate.getUri(), candidate.mMime, candidate.mResourceHash)
                    }
                    val isSelected =
                        if (inkSignatureAttachment is AttachmentCe && isAttachmentCe) {
                            Arrays.equals(
                                (inkSignatureAttachment as AttachmentCe).mResourceHash,
                                (candidate as AttachmentCe).mResourceHash
                                ) && (inkSignatureAttachment as AttachmentCe).mCeReference.equals(
                                candidate.mCeReference
                                )
                        } else {
                            false
                        }
                    // The Huawei control receives only the selected block. The other control
                    // receives every non-Huawei signature in the note. attachments2 stays in step
                    // with inkBlocks.
                    if (huaweiOrigin) {
                        if (isSelected) {
                            inkBlocks.add(inkBlock)
                            attachments2.add(candidate)
                        }
                    } else {
                        if (!candidate.mInkSignature.isHuawei) {
                            inkBlocks.add(inkBlock)
                            attachments2.add(candidate)
                        }
                    }
                    // The index points into inkBlocks, not into the attachment list. If no
                    // candidate matches, it stays 0.
                    if (isSelected) {
                        signatureSelectedIndex = inkBlocks.size - 1
                    }
                }
            }
        }
        val fragmentManager = activity.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()

        // The tag lookup here picks its cast type from the global Huawei setting, not from
        // huaweiOrigin. Any exception from the lookup or the cast is only logged.
        if (restoreInstanceState) {
            try {
                inkFragment = if (InkSettings.isHuaweiInkEnabled()) {
                    fragmentManager.findFragmentByTag("INK_CONTROL_FRAGMENT") as ENInkHuaWeiControlFragment?
                } else {
                    fragmentManager.findFragmentByTag("INK_CONTROL_FRAGMENT") as ENInkControlFragment?
                }
            } catch (cce: Exception) {
                LOGGER.error("ClassCastException ENInkControlFragment", null)
            }

            if (inkFragment == null) {
                restoreInstanceState = false
            }
        }

        if (!restoreInstanceState) {
            // Ink state is reset only when a new fragment is built. A restored fragment keeps its
            // own state.
            resetInk()

            inkFragment = if (huaweiOrigin) {
                ENInkHuaWeiControlFragment()
            } else {
                ENInkControlFragment()
            }
            if (huaweiOrigin) {
                InkSettings.setHuaweiInkActive(true)
            } else {
                InkSettings.setHuaweiInkActive(false)
            }
            inkFragment?.setSelectedIndex(signatureSelectedIndex)
            inkFragment?.setInkBlocks(inkBlocks)
            inkFragment?.setTestMode(AppPrefs.TestPrefs.INK_TEST_MODE.isEnabled())
            inkFragment?.setPageSize(PUSizeF(inkWidth.toFloat(), inkHeight.toFloat()))

            // If the ink directory is missing, a toast is shown and the method returns. This
            // happens before the listener is set and before the fragment is added, so inkOpen
            // stays false.
            try {
                inkFragment?.setStorageDirectory(AccountUtils.file().getInkDirectory())
            } catch (e: FileNotFoundException) {
                LOGGER.error("startInkEditorWithAttachment()::", e)

                ToastUtils.show(R.string.operation_failed, 1, 0)
                return
            }
        }

        // The stats query is asynchronous, and fragment setup continues without waiting for it.
        if (isBridgeAvailable()) {
            bridge!!.queryCommandValue2(
                CeJavascriptCommand.Builder(CeJavascriptCommand.Command.STATS),
                false,
                object : Consumer<Any> {
                    override fun accept(stats: Any) {
                        applyStats(stats as String, true)
                        LogUtil.appendAndLog(
                            StringBuilder("******* startInkEditorWithAttachment(): processed stats! "),
                            selection, LOGGER, null
                        )
                    }
                }
            )
        }

        inkFragment?.setSavedState(inkBundle)
        inkFragment?.setInkControlListener(object : InkControl2 {
            override fun requestToCloseControl(
                controls: InkControl?,
                inkOffset: Long,
                jsPageName: String?,
                reason: InkControl2.CloseReason
            ) {
                LOGGER.debug("requestToCloseControl()::reason=$reason::pageName=$jsPageName", null)
                // Blocks are saved even when controls is null, since null reaches
                // getInkResultAndSave. Editor focus is restored only when a control was passed in.
                val blocks = controls?.getInkBlocks(true)
                getInkResultAndSave(blocks, reason)
                if (controls != null) {
                    restoreEditorFocus()
                }
            }

            override fun onInkClosing() {
                inkClosing.set(true)
            }

            // The caller must pass an array of at least two elements. The offset is always zero on
            // both axes.
            override fun getInkOffset(offsets: IntArray?): Int {
                return if (offsets != null) {
                    offsets[0] = 0
                    offsets[1] = 0
                    0
                } else {
                    0
                }
            }

            override fun onInkControlException(e: InkException) {
                LOGGER.error("onInkControlException", e)
                CrashReporter.reportException(e)

                // inkControl is cleared before the fragment is added and set in
                // onInkControlInstantiated. So this discards only when the control failed before
                // it was instantiated.
                if (inkControl == null) {
                    getInkResultAndSave(null, InkControl2.CloseReason.ReasonDiscard)
                }
            }

            override fun onInkControlInstantiated(inkControl: InkControl) {
                LOGGER.debug("onInkControlInstantiated()", null)
                // The control is read back from the fragment rather than taken from the parameter.
                this@RichTextComposerCe.inkControl = inkFragment!!.getInkControl()
                inkContainer.visibility = View.VISIBLE
                inkContainer.requestFocus()
                editorState.setInkMode(true)
                hideKeyboard()
            }

            override fun onInkControlRefresh() {
                if (noteFragment.isAttachedToActivity) {
                    // Removing first leaves at most one pendingRunnable queued, however often
                    // refreshes fire. Once the fragment is detached, the queued run is only
                    // cancelled.
                    uiHandler.removeCallbacks(pendingRunnable)
                    uiHandler.post(pendingRunnable)
                } else {
                    uiHandler.removeCallbacks(pendingRunnable)
                }
            }

            override fun getInkHeightAdjustment(height: Int, isActualHeight: Boolean): Int {
                return 0
            }

            override fun isInkBlocking(): Boolean {
                return false
            }
        })

        // The Huawei fragment is added 100 ms later through the transaction created above. The
        // isAdded check and the removal of any fragment already under the tag keep two ink
        // fragments from sharing the tag.
        if (!restoreInstanceState) {
            if (inkFragment is ENInkHuaWeiControlFragment) {
                uiHandler.postDelayed(
                    object : Runnable {
                        override fun run() {
                            if (!this@RichTextComposerCe.inkFragment!!.isAdded) {
                                val fragment =
                                    fragmentManager.findFragmentByTag("INK_CONTROL_FRAGMENT")
                                if (fragment != null) {
                                    transaction.remove(fragment)
                                }
                                transaction.add(
                                    inkContainer.id,
                                    this@RichTextComposerCe.inkFragment!!,
                                    "INK_CONTROL_FRAGMENT"
                                )
                                // commitAllowingStateLoss lets the delayed commit run even after
                                // instance state has been saved.
                                transaction.commitAllowingStateLoss()
                                this@RichTextComposerCe.refreshToolbar(false, false)
                            }
                        }
                    },
                    100
                )
            } else {
                transaction.add(inkContainer.id, inkFragment!!, "INK_CONTROL_FRAGMENT")
                transaction.commitAllowingStateLoss()
                this@RichTextComposerCe.refreshToolbar(false, false)
            }
        }

        // This is set to null here and assigned again once the fragment reports that the control
        // is instantiated.
        inkControl = null
        inkContainer.visibility = View.VISIBLE
        containerView = layout.findViewById(R.id.root)
        if (containerView != null) {
            ViewUtil2.removeFromParent(inkContainer)
            // -1 is MATCH_PARENT, so the ink container covers the whole root view. It is detached
            // first because a view can have only one parent.
            containerView!!.addView(inkContainer, FrameLayout.LayoutParams(-1, -1))
        }

        inkOpen = true

        LOGGER.debug("ink is open+++++++++++++++++++", null)

    }

    /**
     * Start ink editor and open an optional attachment
     */

    private fun startInkEditor(attachment: Attachment?) {
        // ignore a request that comes within 500 ms of the previous one
        var eventExpired = false
        val currentTimeMillis = System.currentTimeMillis()
        // Bursts are ignored even when they are spaced out, because lastEventTime is refreshed on
        // every request. With taps at 0, 400 and 800 ms, only the first one opens the editor,
        // since each later tap lands within 500 ms of the one before it.
        if (lastEventTime + 500 > currentTimeMillis) {
            eventExpired = true
            lastEventTime = System.currentTimeMillis()
        } else {
            lastEventTime = System.currentTimeMillis()
        }
        if (eventExpired) {
            return
        }
        setStartInkEditor(true)
        try {
            LOGGER.debug("startInkEditorWithAttachment()", null)
            setEditMode(false)
            openInkEditor(noteFragment.view, attachment, false)
        } catch (e: Exception) {
            LOGGER.error("startInkEditorWithAttachment", e)
            CrashReporter.reportException(e)
            // Any failure while opening discards the ink session instead of leaving it half open.
            getInkResultAndSave(null, InkControl2.CloseReason.ReasonDiscard)
        }
    }

    private val isOwnedByCurrentUser: Boolean
        get() {
            val noteFragment: CeNoteFragment? = noteFragment
            // This is true only when the fragment's banner carries the Huawei pen kit content
            // class. createBanner is called twice.
            return noteFragment != null && noteFragment.createBanner() != null && ContentClass.HUAWEI_PEN_KIT_NOTE.getContentClass().equals(noteFragment.createBanner().getContentClass())
        }

    private fun downloadResource2(key: String, attachment: Attachment) {
        val progressSubject: io.reactivex.subjects.PublishSubject<Float> = io.reactivex.subjects.PublishSubject.create()
        progressSubject.M0(500L, TimeUnit.MILLISECONDS).G0(RxSchedulers.mainThread()).G {
                downloadSubjects.remove(key)
            }.E0({ progress: Float ->
                (attachment as AttachmentCe).mProgress = progress
                // Each progress value marks the attachment as loading and pushes a one-element
                // list to the attachment handler.
                attachment.mDownloadState = AttachmentState.loading
                val list: MutableList<AttachmentCe> = ArrayList()
                list.add(attachment)
                Logger2.logDebug(
                    "downloadResource():: update " + key,
                    ", " + HttpClientFactory.status() + ", " + attachment.toString()
                )
                eventHandler.getDispatcher().getAttachmentHandler().updateAttachments(list, true, true, true, isAiMediaNote())
            }, IoSchedulers.ERROR_CONSUMER, IoSchedulers.EMPTY_ACTION, IoSchedulers.emptyConsumer())
        // A second download with the same key replaces the earlier subject in the map.
        downloadSubjects[key] = progressSubject
    }

    private fun openAttachment(attachment: Attachment) {
        if (noteFragment.isEditable2) {
            editAttachment(attachment)
        } else {
            noteFragment.showNotEditableWarning()
        }
    }

    @WorkerThread
    private fun fetchNativeHistoryPreview(account: Account2?, guid: String?): NativeHistoryContent? {
        // Returns null when there is no fragment, the note is not a native history preview, or the
        // guid is empty.
        if (noteFragment == null || !noteFragment.isNativeHistoryPreview() || TextUtils.isEmpty(guid)) {
            return null
        }

        val activity = if (noteFragment.getAttachedActivity() != null) noteFragment.getAttachedActivity() else this.activity
        if (activity?.intent == null) {
            return null
        }

        // -1 is the value when the extra is missing, and any negative id means there is nothing to
        // preview.
        val historyId = activity.intent.getIntExtra("native_history_usn", -1)
        if (historyId < 0) {
            return null
        }

        return try {
            // The fragment's own repository is preferred. Any exception while loading is logged
            // and treated as no content.
            val repository = if (noteFragment is CeNoteFragment) {
                (noteFragment as CeNoteFragment).getNoteHistoryRepository()
            } else {
                NoteHistoryRepository(context.applicationContext)
            }
            repository.getOrLoadNote(account, guid, historyId, noteFragment.isEditable3)
        } catch (e: Exception) {
            LOGGER.error("native history preview content", e)
            null
        }
    }

    private fun tryScrollToOffset(offset: Int, retryCount: Int) {
        // At 100 ms per retry, ten attempts cover about one second.
        if (retryCount >= 10) {
            Logger2.logDebug("tryScrollToOffset reached max count!")
            return
        }
        uiHandler.postDelayed(
            {
                scrollToOffset(
                    this,
                    offset,
                    retryCount
                )
            },
            100
        )
    }

    private fun restoreReadingProgress(retryCount: Int) {
        val guid = getNoteGuid()
        // The entry is looked up twice, once for progress and once for offset. A note with no
        // entry gets 0 for both, and nothing scrolls.
        val progress =
            NoteReviewViewModel.getReadingProgressLive().value?.find {
                it.getGuid() == guid
            }?.getProgress()?.toFloat() ?: 0f

        val offset =
            NoteReviewViewModel.getReadingProgressLive().value?.find {
                it.getGuid() == guid
            }?.getLocalOffset() ?: 0
        if (Logs.isLoggable(3, null)) {
            Logs.log(3, null, null, "recordNoteProgress getProgress ,guid:" + guid + ",progress:" + progress + ", offset " + offset)
        }
        // The stored progress is a percentage and becomes a fraction here, so 40 becomes 0.4.
        val pair = Pair2(progress / 100, offset)
        // A pixel offset takes priority over progress. An immediate scroll is tried, and retries
        // are scheduled anyway in case the page is not laid out yet.
        if (pair.second != 0) {
            if (isWebViewAvailable() && webView != null) {
                val positionY = pair.second
                webView!!.scrollTo(0, positionY)
                onScrolledToPosition()
            }
            tryScrollToOffset(pair.second, 0)
        } else if (pair.first > 0) {
            // Progress gets only five retries, half the budget of the offset path.
            if (retryCount >= 5) {
                Logger2.logDebug("tryScrollToProgress reached max count!")
                return
            }
            uiHandler.postDelayed({ scrollToProgress(this, pair.first, retryCount) }, 100)
        }
    }

    private fun findInkAttachment(
        inkSignature: InkSignature?,
        attachments: Collection<Attachment>
    ): Attachment? {
        if (inkSignature == null) {
            return null
        }

        try {
            // Ink attachments are matched by the "name" field of their signature JSON. The first
            // match wins.
            val inkNotePageName = inkSignature.toJson().optString("name")
            for (attachment: Attachment in attachments) {
                if (attachment.mType == 11) {
                    val attachmentSignature = attachment.mInkSignature
                    if (attachmentSignature != null) {
                        val attachmentPageName = attachmentSignature.toJson().optString("name")
                        if (LocaleUtils.safeEquals(inkNotePageName, attachmentPageName)) {
                            return attachment
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            // if we can't parse inkPageName, we treat it as not found
            LOGGER.debug("Can't parse inkPageName", e)
        }

        return null
    }

    /**
     * Perform a stats update and optionally run a task
     */
    private fun updateStats(runnable: Runnable?) {
        // Without a bridge, the runnable is never run.
        if (!isBridgeAvailable()) {
            return
        }

        androidx.core.content.a_2.f(5, StringBuilder("updateStats(): "), LOGGER, null)
        bridge!!.queryCommandValue2(
            CeJavascriptCommand.Builder(CeJavascriptCommand.Command.STATS),
            runnable != null,
            object : Consumer<Any> {
                override fun accept(stats: Any) {
                    applyStats(stats as String, false)
                    runnable?.run()
                }
            }
        )
    }

    companion object {
        protected lateinit var LOGGER: Logger2
    }
}

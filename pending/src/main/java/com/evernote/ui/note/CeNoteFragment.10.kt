package com.evernote.ui.note

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.annotation.UiThread
import broadcast.ContentClass
import callbacks.PendingResult
import callbacks.ValueConsumer
import com.evernote.Evernote
import com.evernote.android.ce.event.NodeChangedEvent
import com.evernote.android.ce.event.NodeRemarkEditing
import com.evernote.android.ce.event.UserInfo
import com.evernote.client.tracker.Tracker
import com.evernote.crypto.DecryptionRequest
import com.evernote.help.ThresholdTimer
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.DraftSaver
import com.evernote.note.composer.richtext.NoteFinder
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity
import com.evernote.note.composer.richtext.ce.TabletRightDrawerCeMenuActivity
import com.evernote.sharing.qzone.QZoneShareCallback
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.note.nativehistory.NativeHistoryFragmentTracker
import com.evernote.ui.note.nativehistory.NativeHistoryUtils
import com.evernote.ui.note.nativehistory.OneShotChoice
import com.evernote.ui.note.widget.NoteDetailTitleView
import com.evernote.util.AccountUtils
import com.evernote.util.KeyboardUtils
import com.evernote.util.StatusBarUtils
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.everheadset.bean.PlayStateInfo
import com.obnevio.everheadset.widget.TTSControllerView
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.peltelio.note.PelteLioFragment
import app.callback2.DraftUploadListener
import crashlog.CrashLog
import decryption.PendingDecryption
import draftstatus.DraftStatus
import logging2.Logger2
import java.io.IOException
import java.lang.ref.WeakReference
import org.json.JSONObject

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(),
    StretchScrollView.StretchListener,
    QZoneShareCallback {

    private var mWebviewPlainTextView: TextView? = null

    @JvmField
    var pendingDecryption = PendingDecryption()

    protected var fullScreenMode = false

    private val drawerThrottle = ThresholdTimer(1000L)

    private var inEditMode = false

    protected class Placeholder

    protected inner class FindInNoteControl(bundle: Bundle?) :
        TextWatcher,
        View.OnClickListener,
        MenuItem.OnActionExpandListener {
        protected var mSearchMenuItem: MenuItem? = null
        protected lateinit var mSearchActionView: View
        protected lateinit var mSearchBox: EditText
        protected var mSearchText: String = ""
        protected lateinit var mFindCount: TextView
        protected var mFindListener: NoteFinder.FindListener? = null
        protected var mNeedsSelectAll: Boolean = false

        protected var mCurrentWordIndex: Int
        protected var mTotalMatches: Int

        protected var mMenu: Menu? = null

        init {
            if (bundle != null) {
                //set the string for the edittext.
                mSearchText = bundle.getString("SI_FIND_IN_NOTE_SEARCH", "")
                mCurrentWordIndex = bundle.getInt("SI_CURRENT_WORD_INDEX", 0)
                mTotalMatches = bundle.getInt("SI_TOTAL_MATCHING_TERMS", 0)
            } else {
                mSearchText = ""
                mCurrentWordIndex = 0
                mTotalMatches = 0
            }

            // Register the find listener with the composer
            mFindListener = object : NoteFinder.FindListener {
                override fun onFindResultReceived(currentIndex: Int, totalMatchingTerms: Int, isComplete: Boolean) {
                    updateFindCount(currentIndex, totalMatchingTerms)
                }
            }
            (composer as RichTextComposerCe).setFindListener(mFindListener)
        }

        fun bindMenu(menu: Menu) {
            mMenu = menu
            val searchItem = menu.findItem(R.id.search_in_note)
            // The search item may be missing from this menu
            if (searchItem == null) {
                // The menu is still remembered so that openSearch can hide its items later.
                return
            }
            bindSearchItem(searchItem)
            // The expand listener sets mIsLoadingDraft and the collapse listener clears it, so a
            // menu rebuilt while search is open shows only the search item.
            if (mIsLoadingDraft) {
                StatusBarUtils.hideAllItems(menu)
                searchItem.setVisible(true)
            }
        }

        override fun afterTextChanged(s: Editable) {
            val searchFld = s.toString()
            // This skips a search when the text ends up equal to the last query, for example after
            // the restore in bindSearchItem.
            if (mSearchText == searchFld) {
                return
            }

            performSearch(searchFld)
        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        protected fun bindSearchItem(searchItem: MenuItem) {
            // Binding the same item again returns early, so listeners are not attached twice.
            if (mSearchMenuItem == searchItem) {
                return
            }

            mSearchMenuItem = searchItem
            mSearchActionView = searchItem.actionView

            mFindCount = mSearchActionView.findViewById(R.id.find_count)
            // Restore counts saved in the instance state
            if (mTotalMatches > 0) {
                updateFindCount(mCurrentWordIndex, mTotalMatches)
            }

            mSearchBox = mSearchActionView.findViewById(R.id.note_search_text_box)
            // The listener is detached while the saved text is written back, so the restore does
            // not fire afterTextChanged. Adding it again after removal also keeps it registered
            // only once.
            mSearchBox.removeTextChangedListener(this)
            mSearchBox.setText(mSearchText)
            mSearchBox.addTextChangedListener(this)

            // The IME "next" action is consumed. Other actions are left to the default handling.
            mSearchBox.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    (composer as RichTextComposerCe).setEditorReadOnly(true)
                    return@setOnEditorActionListener true
                } else {
                    return@setOnEditorActionListener false
                }
            }

            intArrayOf(R.id.up, R.id.down, R.id.x).forEach {
                mSearchActionView.findViewById<View>(it).setOnClickListener(this@FindInNoteControl)
            }

            searchItem.setOnActionExpandListener(this)
        }

        protected fun performSearch(searchFld: String) {
            mSearchText = searchFld
            // An empty query clears the editor's find state instead of searching for "".
            if (searchFld.isEmpty()) {
                (composer as RichTextComposerCe).clearEditorState()
                updateFindCount(0, 0)
            } else {
                (composer as RichTextComposerCe).findText(mSearchText)
            }
        }

        protected fun openSearch(item: MenuItem) {
            CrashLog.log("Find in note mode started in CE")
            bindSearchItem(item)
            // Already-expanded items are left alone, so the menu is not hidden again.
            if (!item.isActionViewExpanded) {
                item.expandActionView()
                StatusBarUtils.hideAllItems(mMenu)
                item.setVisible(true)
            }
        }

        fun updateFindCount(
            currMatch: Int,
            totalMatches: Int
        ) {
            var currMatch = currMatch
            var totalMatches = totalMatches
            // With an empty query both counts are forced to 0, whatever the editor reported, so a
            // late result cannot show a stale count.
            if (mSearchText.isEmpty()) {
                currMatch = 0
                totalMatches = currMatch
            }

            mTotalMatches = totalMatches
            mCurrentWordIndex = currMatch
            // The displayed position is 1-based, so index 2 of 5 matches shows "3 / 5". A negative
            // index or zero matches shows an empty label.
            if (mCurrentWordIndex >= 0 && mTotalMatches > 0) {
                mFindCount.text =
                    (mCurrentWordIndex + 1).toString() + " / " + mTotalMatches
            } else {
                mFindCount.text = ""
            }
        }

        override fun onClick(v: View) {
            when (v.id) {
                R.id.down -> {
                    KeyboardUtils.hideKeyboard(mActivity)
                    (composer as RichTextComposerCe).setEditorReadOnly(true)
                }

                R.id.up -> {
                    KeyboardUtils.hideKeyboard(mActivity)
                    (composer as RichTextComposerCe).setEditorReadOnly(false)
                }

                R.id.x -> {
                    // Clearing the box fires afterTextChanged, which runs an empty search when a
                    // query existed. The explicit reset covers the case where the query was
                    // already empty.
                    mSearchBox.setText("")
                    updateFindCount(0, 0)
                }
            }
        }

        override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
            LOG.debug("FindInNoteControl -- onMenuItemActionCollapse", null)
            mIsLoadingDraft = false

            (composer as RichTextComposerCe).clearEditorState()

            // Posted so the focus is cleared after the collapse callback has returned.
            mHandler.post { mSearchBox.clearFocus() }

            updateEditSkittleAppearance2()
            StatusBarUtils.refreshMenu(mActivity, this@CeNoteFragment)
            KeyboardUtils.hideKeyboard(mActivity)
            return true
        }

        override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
            LOG.debug("FindInNoteControl -- onMenuItemActionExpand", null)
            mIsLoadingDraft = true
            updateEditSkittleAppearance2()
            StatusBarUtils.refreshMenu(mActivity, this@CeNoteFragment)

            if (!TextUtils.isEmpty(mSearchText)) {
                performSearch(mSearchText)
            }

            if (mNeedsSelectAll) {
                mSearchBox.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        (composer as RichTextComposerCe).clearWebViewFocus()
                        // Showing the keyboard and selecting all waits 200 ms after the box is
                        // attached and WebView focus is cleared.
                        mHandler.postDelayed(object : Runnable {
                            override fun run() {
                                KeyboardUtils.showKeyboardDelayed(mSearchBox, 0)
                                Selection.selectAll(mSearchBox.text)
                            }
                        }, 200L)
                        return
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        // The listener removes itself on detach, and mNeedsSelectAll is reset
                        // below, so the select-all happens for one expansion only.
                        v.removeOnAttachStateChangeListener(this)
                    }
                })
                mNeedsSelectAll = false
            }

            return true
        }
    }

    private class ExitSaveHandler(fragment: CeNoteFragment) :
        DraftSaver.DraftListener2,
        DraftUploadListener {
        private val choice: OneShotChoice

        init {
            // The fragment is held weakly, so a pending save result does not keep it alive. Its
            // guid at construction is kept as a fallback.
            val reference = WeakReference(fragment)
            val noteGuid = fragment.getNoteGuid()
            choice = OneShotChoice(
                { notifyUndo(reference, noteGuid) },
                { notifyRedo(reference, noteGuid) },
                { reference.get()?.updateEditSkittleAppearance2() },
                {}
            )
        }

        companion object {
            @JvmStatic
            fun notifyUndo(reference: WeakReference<CeNoteFragment>, noteGuid: String?) {
                NativeHistoryFragmentTracker.clearGuid(resolveGuid(reference, noteGuid))
            }

            @JvmStatic
            fun notifyRedo(reference: WeakReference<CeNoteFragment>, noteGuid: String?) {
                NativeHistoryFragmentTracker.setGuid(resolveGuid(reference, noteGuid))
            }

            // Prefers the fragment's current guid over the one captured at creation
            private fun resolveGuid(reference: WeakReference<CeNoteFragment>, noteGuid: String?): String? {
                // A live fragment's guid is preferred because it can change after a save. The
                // captured guid is used when the fragment is gone or its guid is null.
                return reference.get()?.getNoteGuid() ?: noteGuid
            }
        }

        override fun onComplete() {}

        override fun onError(errorMessage: String?) {}

        override fun onNoteSaved(result: DraftStatus?) {
            if (result == null) {
                choice.invokeBAndC()
            } else {
                choice.invokeBAndD()
            }
        }

        override fun onDone() {}

        /**
         * A failed save takes the same pair of actions as flushHistory and an unset upload result.
         */
        override fun onSaveFailed() {
            choice.invokeAAndC()
        }

        override fun onUploadResult(draftid: String?, resultCode: Int, newNoteGuid: String?, serverResources: List<DraftResource>?) {
            // Null server resources count as zero.
            if (NativeHistoryUtils.isUnset(resultCode, newNoteGuid, serverResources?.size ?: 0)) {
                choice.invokeAAndC()
            } else {
                choice.invokeBAndD()
            }
        }

        internal fun flushHistory() {
            choice.invokeAAndC()
        }
    }

    override fun getFragmentName(): String {
        return "CeNoteFragment"
    }

    private var commentChanged: Boolean = false

    open fun isCommentsVisible(): Boolean {
        return false
    }

    fun onAwarenessChanged(userInfoList: List<UserInfo>) {
        LOG.debug("###### awarenessChange portraits = " + userInfoList.size, null)
        mAwarenessView.updatePortraits(userInfoList, getNoteGuid())
    }

    fun onCommentChanged() {
        LOG.debug("dsfs onCommentChanged", null)
        commentChanged = true
        // The comment change is always recorded, but a save is forced only for notes converted
        // from Kollector.
        if (convertFromKollector) {
            forceSaveIfNoteSaved()
        }
    }

    @Throws(IOException::class)
    override fun setRichTextFromNote2(resources: Map<String, Attachment>?, useJid: Boolean): String? {
        // The editable state is updated before the rich text is loaded.
        updateEditableState(useJid)
        LOG.debug("setRichTextFromNote(): $resources", null)
        return super.setRichTextFromNote2(resources, useJid)
    }

    protected open fun restoreAttachmentGuid(attachment: Attachment) {
        // This only fills in a missing guid. It takes the first inline AttachmentCe with the same
        // mCeReference and a non-empty guid.
        if (attachment.mGuid == null) {
            LOG.debug("viewAttachment(): guid not found for resource hash " + attachment.getHashHex(), null)
            // try to find a matching resource from note
            val resources = (composer as RichTextComposerCe).getInlineResources()
            if (resources != null) {
                for (resource in resources) {
                    if (resource is AttachmentCe &&
                        attachment is AttachmentCe &&
                        TextUtils.equals(resource.mCeReference, attachment.mCeReference) &&
                        !TextUtils.isEmpty(resource.mGuid)
                    ) {
                        // got a match
                        attachment.mGuid = resource.mGuid
                        LOG.debug("viewAttachment(): updating guid for resource hash " + attachment.getHashHex(), null)
                        break
                    }
                }
            }
        }
    }

    @Keep
    @RxBusSubscribe
    fun ttsPlayState(info: PlayStateInfo) {
        // Play-state events for other notes are ignored.
        if (info.noteId != getNoteGuid()) {
            return
        }
        ttsControllerView.showPlayButton()
        when (info.state) {
            PlayStateInfo.State.START_PLAY -> {
                ttsControllerView.setPlayPauseIcon(R.drawable.ic_tts_pause)
            }
            PlayStateInfo.State.LOADING -> {
                ttsControllerView.showLoading()
            }
            PlayStateInfo.State.PAUSE -> {
                ttsControllerView.setPlayPauseIcon(R.drawable.ic_tts_play)
            }
            PlayStateInfo.State.COMPLETE -> {
                // A completed playback resets the seek bar to the start.
                ttsControllerView.setSeekProgress(0)
                ttsControllerView.setPlayPauseIcon(R.drawable.ic_tts_play)
            }
            PlayStateInfo.State.CHANGE_SPEED -> {
                ttsControllerView.setSpeedText(info.msg)
            }
            PlayStateInfo.State.ERROR -> {
                ttsControllerView.showPlayButton()
                ttsControllerView.setPlayPauseIcon(R.drawable.ic_tts_play)
                Toast.makeText(getContext(), getString(R.string.tts_network_error_text), Toast.LENGTH_SHORT).show()
            }
            PlayStateInfo.State.PROGRESS -> {
                ttsControllerView.setSeekProgress(info.progress)
            }
            PlayStateInfo.State.PROGRESS_MAX -> {
                ttsControllerView.setSeekProgress(info.maxProgress)
            }
            // With nothing to read, the TTS controller is hidden and the normal container and
            // commands are restored.
            PlayStateInfo.State.EMPTY -> {
                ToastUtils.makeText(getString(R.string.tts_empty_text), Toast.LENGTH_SHORT).show()
                ttsControllerView.visibility = View.GONE
                animatedContainer.visibility = View.VISIBLE
                updateEditSkittleAppearance2()
                setCeCommandsEnabled(true)
            }
            else -> {}
        }
    }

    override fun isSynced(): Boolean {
        return fullScreenMode
    }

    override fun setIsNewNote(newNote: Boolean) {
        super.setIsNewNote(newNote)
        // inEditMode only ever turns on here. Passing false keeps an earlier true, and only
        // exitEditMode2 clears it.
        inEditMode = inEditMode or isNewNote
    }

    open fun onAfterLoad() {}

    open fun onClearNote() {}

    fun onHeadingStateChanged(argsJson: JSONObject) {
        LOG.debug("onHeadingStateChanged", null)
    }

    override fun onEditorReset() {
    }

    open fun isNotMindMap(): Boolean {
        return this !is MindMapFragment
    }

    override fun exitEditMode2() {
        super.exitEditMode2()
        LOG.debug("exitEditMode()", null)
        inEditMode = false

        composer?.let {
            // The keyboard is hidden only when the composer has focus, an activity exists and the
            // keyboard is visible.
            if ((it as RichTextComposerCe).hasFocus() && mActivity != null &&
                (mActivity as EvernoteFragmentActivity).isSoftKeyboardVisible()
            ) {
                LOG.debug("exitEditMode(): hide Keyboard", null)
                KeyboardUtils.hideKeyboard(mActivity, it)
            }

            it.setSelection(null)
            // The composer stays editable only when its content is unlocked and nothing is
            // unsaved.
            it.setEditable(!it.isContentLocked() && !hasUnsavedChanges())

            // Locked content gets the locked-state update instead of leaveEditing.
            if (it.isContentLocked()) {
                it.applyLockedState(false)
            } else {
                it.leaveEditing()
            }
            it.setShowKeyboardOnResume(false)
        }

        updateEditable(false)
        setupToolbar()
    }

    override fun onResumeNote() {
        super.onResumeNote()
        AccountUtils.visibility().getTopActivity().let {
            if (it is RightDrawerCeMenuActivity) {
                it.submitItems(getMenuItemStates())
            }
        }
        // Edit mode is entered only within 5000 ms of the start time and only when the edit lock
        // is on, or when the click guard is clear and full-screen mode is on. Otherwise editing is
        // reported as off. For example, 3000 ms in, unlocked, guard clear and fullScreenMode false
        // gives onEditingStateChanged(false).
        if (System.currentTimeMillis() - getStartTime() <= 5000L &&
            !(!isEditLocked() && (clickGuard.get() || !fullScreenMode))
        ) {
            enterEditMode()
        } else {
            onEditingStateChanged(false)
        }

        // This runs independently of the branch above, whenever the click guard is clear or the
        // soft keyboard is showing.
        if (!clickGuard.get() || mActivity.isSoftKeyboardVisible()) {
            startEditing3(null, false)
        }
    }

    open fun onPreSaveHook() {
    }

    override fun acceptValue(destination: ValueConsumer<Boolean?>, isImmediately: Boolean): PendingResult<Boolean?>? {
        // A value is delivered synchronously only when it is requested immediately and validation
        // returns code 1. Every other case marks an auto-save as pending and defers the result
        // until the composer has checked its dirty state.
        return if (isImmediately && validateNote2().resultCode == 1) {
            destination.accept(isImmediately)
            PendingResult.of(isImmediately)
        } else {
            pendingAutoSave = true
            (composer as RichTextComposerCe).verifyDirtyState2(destination)
            PendingResult.deferred()
        }
    }

    @UiThread
    fun onRemarkEditingChanged(remarkEditing: NodeRemarkEditing): Unit {
        // Nothing happens when there is no awareness view.
        if (mAwarenessView == null) return
        if (remarkEditing.status) {
            mAwarenessView.visibility = View.GONE
        } else {
            mAwarenessView.visibility = View.VISIBLE
        }
    }

    fun onNodeChanged(nodeChangedEvent: NodeChangedEvent) {
        LOG.debug("onNodeChanged", null)
    }

    fun clearTitle() {
        val titleView: NoteDetailTitleView? = mTitleView
        titleView?.setNoteTitle("", true)
    }

    protected open fun selectMenuItemById(id: Int) {
        // Only the first item with the id is dispatched.
        for (item in StatusBarUtils.getMenuItems(mMenu)) {
            if (item.itemId == id) {
                onOptionsItemSelected(item)
                return
            }
        }
    }

    override fun isAutoSaveEnabled(): Boolean {
        return mAutoSaveEnabled
    }

    override fun focusComposer() {
        composer.requestFocusFromTitle()
    }

    fun showDecryptDialog(args: JSONObject, encryptedText: String, hint: String, cipher: String) {
        pendingDecryption.setArgs(args)
        mDecryptionRequest = DecryptionRequest(encryptedText, cipher, hint)
        showDialog(3410)
    }

    protected open fun onOverflowButtonClick() {
        val contentClass = getCurrentBanner()
        val isPelteLio = this is PelteLioFragment
        Tracker.trackEvent(
            "option_page", "click_note_option",
            if (isPelteLio) "peltelio"
            else if (contentClass == ContentClass.MARKDOWN) "markdown"
            else if (ContentClass.isMindMap(contentClass)) "mindmap"
            else "classic_note",
            null
        )
        // Taps while the composer is loading, or within 1000 ms of the last accepted tap, are
        // ignored.
        if (!composer.isLoading() && drawerThrottle.isElapsed()) {
            drawerThrottle.restart()
            val intent = Intent(
                mContext,
                if (TabletUtils.isTablet()) TabletRightDrawerCeMenuActivity::class.java else RightDrawerCeMenuActivity::class.java
            )
            intent.putParcelableArrayListExtra("item_states", getMenuItemStates())
            val currentClass = getCurrentBanner()
            // Super notes report their own content class instead of the banner's.
            intent.putExtra("content_class", (if (isPelteLio) ContentClass.SUPER_NOTE else currentClass).toValue())
            // When detached, the launch is skipped and logged, but the throttle has already
            // restarted, so another tap within 1 s is still ignored.
            if (isAttachedToActivity()) {
                startActivityForResult(intent, 118)
            } else {
                LOG.warn(
                    "onOverflowButtonClick - isAttachedToActivity returned false; skipping call to startActivityForResult",
                    null
                )
            }
        }
    }

    override fun supportsClipRestrictions(): Boolean {
        return false
    }

    protected open fun allowsEditing(): Boolean {
        return true
    }

    override fun getMenuResId(): Int {
        return R.menu.note_editor_ce
    }

    override fun allowsMenuItem(itemId: Int): Boolean {
        // Undo, redo and note content are kept out of this menu.
        return itemId != R.id.undo_btn && itemId != R.id.redo_btn && itemId != R.id.note_content
    }

    open fun isMarkdownMode(): Boolean = false

    interface SuccessCallback {
        fun onSuccess()
    }

    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The broadcast can arrive after the fragment is removed, and mActivity is used below.
            if (!isAdded) {
                return
            }

            val action = intent.action
            if (ConnectivityManager.CONNECTIVITY_ACTION == action) {
                val info = (mActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
                updateAutoSummaryMenuItem()

                if (info != null) {
                    info.isAvailable
                }
            }
        }
    }

    private inner class SaveAndSyncCallback :
        DraftSaver.SaveCallbackExtended(
            Evernote.getAppContext(), this@CeNoteFragment.getSaveTarget()
        ) {
        private var mWaitForSync = false
        private var mOnDone: Runnable? = null
        private var mProgressDialog: ProgressDialog? = null
        private var mCancelled = false

        fun setCallbacks(onDone: Runnable?, waitForSync: Boolean, dialog: ProgressDialog?) {
            this.mOnDone = onDone
            this.mWaitForSync = waitForSync
            this.mProgressDialog = dialog
        }

        fun markCancelled() {
            mCancelled = true
        }

        override fun onSaveFinished() {
            LOG.debug("saveAndSync::onSaveFinished", null)
            this@CeNoteFragment.isEdit = true
            // When waiting for sync, completion comes later from onSyncFinished or onGuidUpdated.
            if (!mWaitForSync) {
                finishSave()
            }
        }

        override fun onSaveSkipped() {
            LOG.debug("saveAndSync::onSaveSkipped", null)
            finishSave()
        }

        override fun onSaveAborted(returnStatus: DraftStatus?) {
            LOG.debug("saveAndSync::onSaveAborted", null)
            dismissDialog()
            // Without a status there is no error message, so a generic resource string is shown.
            if (returnStatus == null) {
                ToastUtils.show(R.string.not_saved_note_editor_message)
            } else {
                ToastUtils.show(returnStatus.errorMessage, Toast.LENGTH_LONG)
            }
        }

        override fun onSyncFinished() {
            LOG.debug("saveAndSync::onSyncFinished", null)
            finishSave()
        }

        override fun onBgSyncAborted() {
            androidx.core.content.a.f(5, android.support.v4.media.d.f("saveAndSync::onBgSyncAborted "), LOG, null)
            dismissDialog()
        }

        protected fun dismissDialog() {
            // A dismiss failure is only logged, so finishSave still goes on to run onDone.
            try {
                mProgressDialog?.dismiss()
            } catch (th: Throwable) {
                LOG.error("Dismissing dialog", th)
            }
        }

        override fun onGuidUpdated(intent: Intent) {
            val newGuid = intent.getStringExtra("guid")
            val oldGuid = intent.getStringExtra("old_guid")
            handleGuidChange(oldGuid, newGuid).n(hs.a.b())
                .t(object : js.f<Any?> {
                    override fun accept(any: Any?) {
                        // The new-note flag and drawer are updated only while the fragment is
                        // usable, but finishSave always runs.
                        if (isUsable()) {
                            setIsNewNote(false)
                            refreshRightDrawer(this@CeNoteFragment)
                        }
                        finishSave()
                    }

                }, ls.a.e, ls.a.c)
        }

        protected fun finishSave() {
            dismissDialog()
            // A cancelled save still dismisses its dialog but never runs onDone.
            if (!mCancelled) {
                val onDone = mOnDone
                onDone?.run()
            }
        }
    }

    companion object {
        protected val LOG: Logger2 = Logger2.forClass(CeNoteFragment::class.java)

        @JvmStatic
        fun describeFragment(fragment: CeNoteFragment): String {
            fragment.describeState()
            return ""
        }
    }

    protected lateinit var ttsControllerView: TTSControllerView
    protected lateinit var animatedContainer: ViewGroup

}

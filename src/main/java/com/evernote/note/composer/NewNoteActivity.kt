/*
 * Creates notes from a launch intent, picking one of three paths in onCreate. On the no-UI path it
 * either clips HTML text at once or adds a headless QuickSaveFragment. On the quick-send path it
 * shows a notebook picker with a manual-upload save fragment beside it. On the editor path it
 * redirects some content classes to a note viewer, or adds a version-detail, editor or voice-note
 * fragment. The chosen fragment is kept in mainFragment, which receives dialogs, keys, sync
 * events, drag-and-drop and home clicks. onNotebookChosen writes the picked notebook and tags back
 * into the intent, and onActivityResult routes login and share results to a listener found by
 * request code.
 */
package com.evernote.note.composer

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.DragEvent
import android.view.KeyEvent
import android.view.View
import androidx.annotation.MainThread
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.view.DragAndDropPermissionsCompat
import app.account.DragItem
import broadcast.ContentClass
import com.evernote.AppPreferences
import com.evernote.android.permission.sharing.isSameFragmentGroup
import com.evernote.clipper.ClipDraftThread
import com.evernote.messages.MessageTrigger
import com.evernote.ui.BetterFragment
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.QuickSaveFragment
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.ui.phone.DrawerNoteViewActivity
import com.evernote.ui.tablet.DrawerTabletNoteViewFullScreenActivity
import com.evernote.util.AccountUtils
import com.evernote.util.TabletUtils
import com.obnevio.R
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.peltelio.note.PelteLioFragment
import content.ContentClassSubscriber
import content.ContentUtils
import draft.NoteIntent
import logging2.Logger2
import ocr.OcrEngine
import openlog.SdkLog
import com.tencent.tauth.UiError as CallbackError
import com.tencent.tauth.IUiListener as UiCallback
import openutil.JsonParser
import openutil.RequestActions
import io.reactivex.plugins.RxJavaPlugins as ObservableFactory
import uilisteners.ListenerRegistry
import app.ui.click.WinbackOfferController
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * In some cases this Activity is used to display a NewNoteFragment.
 * In other cases it starts a "headless" saving Fragment (QuickSaveFragment).
 */
open class NewNoteActivity : EvernoteFragmentActivity(), QuickSendFragment.Callback {

    /**
     * The target for forwarded dialog, key, sync and drag events. After a recreation it is looked
     * up again by the "NewNoteFragment" tag, and at the end of onCreate it falls back to
     * quickSaveFragment when nothing else was chosen.
     */
    @JvmField
    internal var mainFragment: EvernoteFragment? = null
    /**
     * Headless fragment added under "QUICK_SAVE_FRAGMENT" with no container. Its KEY_MANUAL_UPLOAD
     * argument is true on the quick-send path and false on the no-UI path and in onNotebookChosen.
     */
    protected var quickSaveFragment: QuickSaveFragment? = null
    /**
     * Set when the action is com.obnevio.action.SWAP_RESOURCE or the QUICK_SEND extra is true; it
     * selects the dialog theme and the notebook-picker path.
     */
    protected var isQuickSend = false
    /**
     * True when FORCE_NO_UI is set, or, outside quick send, for HTML with a base URL or for ENEX
     * content. It is copied into mNonUIActivity and picks the transparent theme before
     * super.onCreate.
     */
    protected var nonUIActivity = false
    /**
     * True for a text/html type with a non-empty BASE_URL. Such intents are clipped as text
     * through handleClipIntent instead of being saved by QuickSaveFragment.
     */
    private var isMitaNo = false
    /**
     * Read from the open_edit extra, default false, at the start of onCreate.
     */
    var openEdit = false

    /**
     * Permissions taken for the last drop. They are released at once when no fragment takes the
     * items, and otherwise in onDestroy, since releasing them revokes access to the dropped URIs.
     */
    private var dragPermissions : DragAndDropPermissionsCompat? = null

    /**
     * Builds a clip from EXTRA_TEXT (empty when absent), the title, source URL, base URL, notebook
     * and tags, then finishes with RESULT_OK. A null intent finishes with RESULT_CANCELED and
     * builds nothing. It is called from onCreate on the no-UI HTML path and from onNotebookChosen.
     */
    private fun handleClipIntent(intent: Intent?, notebookInfo: QuickSendFragment.NotebookInfo?, tags: List<String>?) {
        if (intent == null) {
            LOG.error("intent is null", null)
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        val content = ((intent.getCharSequenceExtra(Intent.EXTRA_TEXT))
                ?: "")
        // The builder's setters run before clipText, so source, tags and notebook are already set
        // when the text is clipped.
        ClipDraftThread.ClipBuilder(this, account).apply {
            setSourceName(intent.getStringExtra(Intent.EXTRA_TITLE))
            setTags(tags)
            setSourceUrl(intent.getStringExtra("SOURCE_URL"))
            intent.getStringExtra("SOURCE_APP")
            setNotebookInfo(notebookInfo)
            clipText(content, intent.getStringExtra("BASE_URL"))
        }
        // Finishes right after the hand-off, whether reached from onCreate or from the notebook
        // picker.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Only changes the forwarding target; the fragment manager is not touched here.
     */
    fun setMainFragment(fragment: EvernoteFragment?) {
        mainFragment = fragment
    }

    /** The mind-map block editor shown over the note (MindMapBlockEditorFragment.show), once attached. */
    private var mindMapBlockEditor: java.lang.ref.WeakReference<EvernoteFragment>? = null

    /**
     * Counts [fragment], a block editor added over the note, among the visible fragments (keyboard
     * changes, key shortcuts) for as long as it stays added.
     */
    fun attachMindMapBlockEditor(fragment: EvernoteFragment) {
        // Held weakly so a removed editor is not kept alive by the activity; getVisibleFragments
        // drops the reference once the editor is gone.
        mindMapBlockEditor = java.lang.ref.WeakReference(fragment)
    }

    /**
     * Appends the block editor to the base list only while it is still referenced and added;
     * otherwise the reference is cleared so later calls skip the check. Example: a base list of
     * [note] with an added editor gives [note, editor], and after removal gives [note].
     */
    override fun getVisibleFragments(): List<EvernoteFragment?> {
        val editor = mindMapBlockEditor?.get()
        if (editor == null || !editor.isAdded) {
            mindMapBlockEditor = null
            return super.getVisibleFragments()
        }
        return super.getVisibleFragments() + editor
    }

    /**
     * Adds the view with no layout params or gravity, so its placement follows the toolbar's
     * defaults.
     */
    @SuppressLint("RtlHardcoded")
    @MainThread
    override fun addCustomView(toolbar: Toolbar, view: View) {
        toolbar.addView(view)
    }

    /**
     * Delegates only when the main fragment is a NewNoteFragment and isSameFragmentGroup accepts
     * the id; any other id or fragment type goes to the base implementation.
     */
    @MainThread
    override fun buildDialog(id: Int, arg: Int): Dialog? {
        val fragment = mainFragment
        if (fragment is NewNoteFragment<*> && isSameFragmentGroup(id, fragment)) {
            return fragment.buildDialog(id, arg)
        }
        return super.buildDialog(id, arg)
    }

    /**
     * Returns null in every case, with or without a main fragment.
     */
    @MainThread
    @Deprecated("")
    override fun getHomeCustomView(): View? {
        return mainFragment?.run { null }
    }

    override fun getMainFragment(): EvernoteFragment? {
        return mainFragment
    }

    /**
     * Copies each clip item's text, its URI and the MIME type at the same index into a DragItem,
     * collecting the URIs separately. A missing or empty clip returns false. Example: two items
     * with one MIME type give the first item a type and the second none.
     */
    @MainThread
    override fun handleDragDrop(view: View, event: DragEvent): Boolean {
        val clipData = event.clipData
        val clipDescription = event.clipDescription
        if (clipData == null || clipData.itemCount == 0) {
            return false
        }

        val uris = ArrayList<Uri>()
        val items = ArrayList<DragItem>()

        for (i in 0 until clipData.itemCount) {
            val clipItem = clipData.getItemAt(i)
            if (clipItem != null) {
                val dragItem = DragItem()
                clipItem.intent
                dragItem.text = clipItem.text
                if (clipItem.uri != null) {
                    dragItem.uri = clipItem.uri
                    uris.add(clipItem.uri)
                }
                // The description may list fewer MIME types than there are items, so the index is
                // bounds-checked.
                if (i < clipDescription.mimeTypeCount) {
                    dragItem.mimeType = clipDescription.getMimeType(i)
                }
                items.add(dragItem)
            }
        }

        if (items.isEmpty()) {
            return false
        }

        //激活并持有权限
        dragPermissions = ActivityCompat.requestDragAndDropPermissions(this, event)

        with(Intent(Intent.ACTION_SEND_MULTIPLE)) {
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)


            // With no main fragment, or a mind-map one, the dropped items are not handed on and
            // the permissions are released at once; otherwise they stay held in dragPermissions.
            if(mainFragment != null && mainFragment !is MindMapFragment){
                mainFragment!!.handleNotebookIntent(this, items)
            }else{
                dragPermissions?.release()
            }
        }

        // Returns true whenever at least one item was collected, even if the permissions were
        // released unused.
        return true
    }

    /**
     * A CeNoteFragment that is not visible to the user is switched into edit mode as the drag
     * enters, before the base handling runs.
     */
    override fun handleDragEntered(view: View?, event: DragEvent?): Boolean {
        if (mainFragment is CeNoteFragment && !(mainFragment as CeNoteFragment).isVisibleToUser())
            (mainFragment as CeNoteFragment).startEdit()
        return super.handleDragEntered(view, event)
    }

    /**
     * Forwards to the main fragment but always reports false, whatever the fragment does.
     */
    @MainThread
    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        mainFragment?.run { handleSyncEvent(context, intent) }
        return false
    }

    /**
     * With no main fragment the home click does nothing.
     */
    override fun onActionBarHomeIconClicked() {
        mainFragment?.run { handleClose() }
    }

    /**
     * Maps the request code to an action through RequestActions and looks up its listener; with
     * none found, only a warning is logged. For RESULT_OK it branches on key_action: login and
     * unknown actions use key_error_code and key_response, while share and avatar or emotion
     * actions use the result and response extras. The other result handlers at the end run in
     * every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val message = "onActivityResult - requestCode = $requestCode; resultCode = $resultCode"
        // Stays null when the request code maps to no action or the registry holds no listener for
        // that action.
        var listener: UiCallback? = null
        LOG.debug(message, null)
        SdkLog.info("openSDK_LOG.Tencent",
                "onActivityResultData() reqcode = $requestCode, resultcode = $resultCode, data = null ? ${data == null}, listener = null ? true")
        val listenerRegistry = ListenerRegistry.getInstance()
        SdkLog.info("openSDK_LOG.UIListenerManager", "onActivityResult req=$requestCode res=$resultCode")
        val action = RequestActions.actionFor(requestCode)
        if (action == null) {
            SdkLog.warn("openSDK_LOG.UIListenerManager", "getListner action is null! rquestCode=$requestCode")
        } else {
            listener = listenerRegistry.getListener(action)
        }
        if (listener == null) {
            SdkLog.warn("openSDK_LOG.UIListenerManager", "onActivityResult can't find the listener")
        } else if (resultCode == Activity.RESULT_OK) {
            // An OK result without data is reported as error -6.
            if (data == null) {
                listener.onError(CallbackError(-6, "onActivityResult intent data is null.",
                        "onActivityResult intent data is null."))
            } else {
                val resultAction = data.getStringExtra("key_action")
                if ("action_login" == resultAction) {
                    // An error code of 0 means success. A missing key_response completes with an
                    // empty JSONObject, and a response that fails to parse gives error -4 carrying
                    // the raw response.
                    val errorCode = data.getIntExtra("key_error_code", 0)
                    if (errorCode == 0) {
                        val response = data.getStringExtra("key_response")
                        if (response != null) {
                            try {
                                listener.onComplete(JsonParser.parseJson(response))
                            } catch (e: JSONException) {
                                listener.onError(CallbackError(-4,
                                        "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u6709\u8bef!",
                                        response))
                                SdkLog.error("openSDK_LOG.UIListenerManager", "OpenUi, onActivityResult, json error", e)
                            }
                        } else {
                            SdkLog.debug("openSDK_LOG.UIListenerManager", "OpenUi, onActivityResult, onComplete")
                            listener.onComplete(JSONObject())
                        }
                    } else {
                        SdkLog.warn("openSDK_LOG.UIListenerManager", "OpenUi, onActivityResult, onError = $errorCode")
                        // Nonzero codes are passed through with key_error_msg and
                        // key_error_detail.
                        listener.onError(CallbackError(errorCode, data.getStringExtra("key_error_msg"),
                                data.getStringExtra("key_error_detail")))
                    }
                } else if ("action_share" != resultAction && "action_request_avatar" != resultAction
                        && "action_request_dynamic_avatar" != resultAction
                        && "action_request_set_emotion" != resultAction) {
                    val errorCode = data.getIntExtra("key_error_code", 0)
                    if (errorCode == 0) {
                        val response = data.getStringExtra("key_response")
                        if (response != null) {
                            try {
                                listener.onComplete(JsonParser.parseJson(response))
                            } catch (e: JSONException) {
                                listener.onError(CallbackError(-4,
                                        "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u6709\u8bef!",
                                        response))
                            }
                        } else {
                            listener.onComplete(JSONObject())
                        }
                    } else {
                        listener.onError(CallbackError(errorCode, data.getStringExtra("key_error_msg"),
                                data.getStringExtra("key_error_detail")))
                    }
                } else {
                    // A result other than cancel, error or complete calls no listener method at
                    // all.
                    val result = data.getStringExtra("result")
                    val response = data.getStringExtra("response")
                    if ("cancel" == result) {
                        listener.onCancel()
                    } else if ("error" == result) {
                        listener.onError(CallbackError(-6, "unknown error", "${response}"))
                    } else if ("complete" == result) {
                        try {
                            // A missing response completes with {"ret": 0}, so complete without
                            // data still counts as success.
                            listener.onComplete(JSONObject(response ?: "{\"ret\": 0}"))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            listener.onError(CallbackError(-4, "json error", "${response}"))
                        }
                    }
                }
            }
        } else {
            // The listener is non-null here because the null case was handled first; any result
            // code other than RESULT_OK counts as a cancel.
            listener.onCancel()
        }
        // These calls run for every request code, after any listener dispatch.
        GoogleDriveAuth.onActivityResult(requestCode, resultCode, data)
        OcrEngine.getInstance().onActivityResult(this, mainFragment, requestCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Everything that picks the theme is read from the intent before setTheme and super.onCreate.
     * New fragments are created only when there is no saved state; after recreation they are found
     * by tag.
     */
    @MainThread
    @Suppress("LongMethod")
    override fun onCreate(savedInstanceState: Bundle?) {
        mShowDialogCallOrigin = MessageTrigger.TriggerPoint.IN_NOTE
        var intent = intent
        // A missing intent is replaced by an empty one, so the extra reads below always have an
        // intent to read from.
        if (intent == null) {
            setIntent(Intent().also { intent = it })
        }

        openEdit = intent.getBooleanExtra("open_edit", false)

        val action = intent.action
        val type = intent.type
        val baseUrl = intent.getStringExtra("BASE_URL")
        // Example: type text/html with BASE_URL set gives true; the same type without BASE_URL
        // gives false.
        isMitaNo = "text/html" == type && !TextUtils.isEmpty(baseUrl)
        val isEnex = "application/enex" == type
        if ("com.obnevio.action.SWAP_RESOURCE" == action || intent.getBooleanExtra("QUICK_SEND", false)) {
            isQuickSend = true
        }
        nonUIActivity = intent.getBooleanExtra("FORCE_NO_UI", false)
        // FORCE_NO_UI wins. Otherwise HTML clips and ENEX imports go headless only outside quick
        // send, so quick send keeps its picker dialog for them.
        if (!nonUIActivity && !isQuickSend && (isMitaNo || isEnex)) {
            nonUIActivity = true
        }
        mNonUIActivity = nonUIActivity

        if (mNonUIActivity) {
            setTheme(R.style.TransparentActivity)
        } else if (isQuickSend) {
            setTheme(R.style.Theme_ClipperDialog)
        }

        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            if (nonUIActivity) {
                // non-ui view to either clip or save the externaly imported file
                if (isMitaNo) {
                    // Clips immediately with the notebook and tags from the extras.
                    // handleClipIntent finishes the activity, but the rest of onCreate still runs
                    // with no fragments set.
                    handleClipIntent(intent,
                            QuickSendFragment.NotebookInfo.resolve(
                                    if (intent.hasExtra("NOTEBOOK_GUID"))
                                        intent.getStringExtra("NOTEBOOK_GUID")
                                    else
                                        null, account),
                            if (intent.hasExtra("TAG_NAME_LIST"))
                                intent.getStringArrayListExtra("TAG_NAME_LIST")
                            else
                                null)
                } else {
                    // Other no-UI imports are saved without a picker, with KEY_MANUAL_UPLOAD
                    // false.
                    quickSaveFragment = QuickSaveFragment().also {
                        it.arguments = Bundle().apply {
                            putBoolean("KEY_MANUAL_UPLOAD", false)
                        }
                    }
                }
            } else if (isQuickSend) {
                val pref = AppPreferences.getAppPreferences(applicationContext)
                var title: String? = null
                var message: String? = null
                // The education title and message appear only on the first quick send. The flag is
                // stored right away, so later launches pass null for both.
                if (!pref.getBoolean("HAS_LAUNCHED_SHARE_NOTE_EDUCATION", false)) {
                    title = getString(R.string.create_note_education_title)
                    message = getString(R.string.create_note_education_message)
                    pref.edit().putBoolean("HAS_LAUNCHED_SHARE_NOTE_EDUCATION", true).apply()
                }

                val builder = QuickSendFragment.FragmentBuilder()
                builder.setToastWithNotebookName(R.string.saving_note_in_notebook)
                builder.setEducation(title, message)
                builder.setNotebookGuid(if (intent.hasExtra("NOTEBOOK_GUID")) intent.getStringExtra("NOTEBOOK_GUID") else null)
                builder.setTags(if (intent.hasExtra("TAG_NAME_LIST")) intent.getStringArrayListExtra("TAG_NAME_LIST") else null)
                builder.setShowTags(!isEnex)
                builder.setCheckBox(null, false)
                builder.setShowShareButton(false)
                // The picker becomes the visible main fragment, while the save fragment with
                // KEY_MANUAL_UPLOAD true is added headless beside it.
                mainFragment = builder.build()
                quickSaveFragment = QuickSaveFragment().also {
                    it.arguments = Bundle().apply {
                        putBoolean("KEY_MANUAL_UPLOAD", true)
                    }
                }
            } else {
                var type = ContentClass.fromIntent(intent)
                // Contacts, web clips and the two HELLO prefixes open in a note viewer when the
                // features check passes and force_edit is absent. This activity then finishes and
                // returns before any fragment is added.
                if (AccountUtils.features().isEnabled() && !intent.hasExtra("force_edit") && (type == ContentClass.CONTACT || type.startsWith(ContentClass.HELLO_ENCOUNTER) || type.startsWith(ContentClass.HELLO_PROFILE) || type == ContentClass.WEB_CLIP)) {
                    // FullScreenNoteActivity subclasses use the full-screen tablet viewer on
                    // tablets; every other case uses DrawerNoteViewActivity.
                    if (this is FullScreenNoteActivity) {
                        intent.setClass(this, if (TabletUtils.isTablet()) DrawerTabletNoteViewFullScreenActivity::class.java else DrawerNoteViewActivity::class.java)
                    } else {
                        if (TabletUtils.isTablet()) {
                        }
                        intent.setClass(this, DrawerNoteViewActivity::class.java)
                    }
                    startActivity(intent)
                    finish()
                    return
                } else if (intent.getBooleanExtra("IS_FROM_RTE_HISTORY", false)) {
                    val content = intent.getSerializableExtra("RTE_HISTORY_CONTENT") as NoteVersion
                    mainFragment = VersionDetailFragment().apply {
                        arguments = Bundle().apply {
                            putSerializable("RTE_HISTORY_CONTENT", content)
                        }
                    }
                } else {
                    // resolve the content class in the background, waiting at most one second
                    if (type.isBlank()) {
                        // Runs ContentClassSubscriber as an RxJava Single and blocks this thread
                        // on blockingGet; a timeout or any error falls back to
                        // ContentClass.of("").
                        type = ObservableFactory.onAssembly(io.reactivex.internal.operators.single.SingleCreate(ContentClassSubscriber(intent, account)))
                                .timeout(1L, TimeUnit.SECONDS).onErrorReturnItem(ContentClass.of("")).blockingGet() as ContentClass
                    }
                    mainFragment = NewNoteFragment.createFragmentForNote(account, type, ContentUtils.resolveContent(intent, account), intent)
                }
                val activeAccount = com.evernote.util.AccountUtils.accountManager().account
                // Overrides whichever fragment was chosen above, history view included. For a
                // usable, non-business China account with note type 2, the action becomes
                // NEW_VOICE_NOTE and PelteLioFragment is used.
                if (activeAccount.isUsable && activeAccount.accountInfo.isChinaAccount() && !activeAccount.accountInfo.isBusinessAccount() && NoteIntent.fromIntent(intent).noteType == 2) {
                    intent.setAction("com.obnevio.action.NEW_VOICE_NOTE")
                    mainFragment = PelteLioFragment()
                }
            }
            // The main fragment goes into new_note_content under the tag used to find it after
            // recreation; the save fragment is added without a view.
            mainFragment?.run {
                supportFragmentManager.beginTransaction()
                        .add(R.id.new_note_content, this, "NewNoteFragment")
                        .commit()
            }
            quickSaveFragment?.run {
                supportFragmentManager.beginTransaction()
                        .add(this, "QUICK_SAVE_FRAGMENT")
                        .commit()
            }
        } else {
            // After recreation the fragment manager has already restored the fragments, so they
            // are only looked up; the flags and theme were recomputed from the intent above.
            mainFragment = supportFragmentManager
                    .findFragmentByTag("NewNoteFragment") as EvernoteFragment?
            quickSaveFragment = supportFragmentManager
                    .findFragmentByTag("QUICK_SAVE_FRAGMENT") as QuickSaveFragment?
        }
        // With no main fragment, as on the headless save path, the save fragment receives the
        // forwarded events.
        if (mainFragment == null) {
            mainFragment = quickSaveFragment
        }

        // Only the editor path gets the faded backdrop; the transparent and dialog themes keep
        // their own background.
        if (!isQuickSend && !nonUIActivity) {
            findViewById<View>(R.id.root).setBackgroundColor(resources.getColor(R.color.very_faded_black))
        }
    }

    /**
     * Forwards only to a fragment that has not exited; otherwise the base activity builds the
     * dialog.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        val fragment: BetterFragment<*>? = mainFragment
        if (fragment != null && !fragment.mbIsExited) {
            return fragment.onCreateDialog(id)
        }
        return super.onCreateDialog(id)
    }

    /**
     * Releases any held drag permissions before the base teardown, then requests the winback offer
     * once destruction has run.
     */
    @MainThread
    override fun onDestroy() {
        LOG.debug("onDestroy()", null)

        // 释放权限
        if(dragPermissions != null){
            dragPermissions!!.release()
        }
        super.onDestroy()
        WinbackOfferController.requestOffer()
    }

    /**
     * The fragment sees the key first. The activity handles it only when there is no fragment or
     * the fragment returns false.
     */
    @MainThread
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return mainFragment?.takeIf { it.handleKeyDown(keyCode, event) }?.run { true } ?: super.onKeyDown(keyCode, event)
    }

    /**
     * Calls the base method only when there is no fragment or it has exited, because the fragment
     * branch always yields a non-null Unit.
     */
    override fun onPrepareDialog(id: Int, dialog: Dialog) {
        mainFragment?.takeUnless { it.mbIsExited }?.run { onPrepareDialog(id, dialog) } ?: super.onPrepareDialog(id, dialog)
    }

    /**
     * Runs the base handling first, then has a CeNoteFragment main fragment call
     * scheduleRteConversion on every interaction.
     */
    @MainThread
    override fun onUserInteraction() {
        super.onUserInteraction()
        (mainFragment as? CeNoteFragment)?.scheduleRteConversion()
    }

    /**
     * Linked notebooks are written under LINKED_NOTEBOOK_GUID and others under NOTEBOOK_GUID, and
     * any tags under TAG_NAME_LIST. HTML clips then go through handleClipIntent; everything else
     * is saved with NOTIFY set to false.
     */
    @MainThread
    override fun onNotebookChosen(notebookInfo: QuickSendFragment.NotebookInfo?, tags: ArrayList<String>?, overrideShortcut: Boolean, overrideDefaultNotebook: Boolean) {
        if (notebookInfo != null) {
            if (notebookInfo.isLinked) {
                intent.putExtra("LINKED_NOTEBOOK_GUID", notebookInfo.guid)
            } else {
                intent.putExtra("NOTEBOOK_GUID", notebookInfo.guid)
            }
        }
        tags?.run { intent.putExtra("TAG_NAME_LIST", this) }
        if (isMitaNo) {
            handleClipIntent(intent, notebookInfo, tags)
        } else {
            intent.putExtra("NOTIFY", false)
            // On the quick-send path a save fragment already exists from onCreate, so
            // handleSilentUpload is called on it; otherwise a new one with KEY_MANUAL_UPLOAD false
            // is added.
            if (quickSaveFragment == null) {
                quickSaveFragment = QuickSaveFragment().also {
                    it.arguments = Bundle().apply {
                        putBoolean("KEY_MANUAL_UPLOAD", false)
                    }
                }
                supportFragmentManager.beginTransaction().add(quickSaveFragment!!, "QUICK_SAVE_FRAGMENT").commit()
            } else {
                quickSaveFragment?.handleSilentUpload()
            }
        }
    }

    /**
     * No fragment is supplied here; onCreate creates and adds its fragments itself.
     */
    override fun createFragment(): EvernoteFragment? {
        return null
    }

    override fun getGAName(): String {
        return "NewNoteActivity"
    }

    override fun getLayoutId(): Int {
        return R.layout.new_note_activity_layout
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onSearchRequested(): Boolean {
        // do no search on this activity
        return true
    }

    companion object {
        protected val LOG = Logger2.forTag("NewNoteActivity")
    }
}

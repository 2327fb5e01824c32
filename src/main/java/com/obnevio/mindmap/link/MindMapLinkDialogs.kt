/*
 * Bottom-sheet dialogs for a mind-map editor: one picks a link or a note to insert, one picks what
 * to insert into a node, and one changes or deletes a node's picture. Each dialog class is kept in
 * a field of the holder object, so any caller can close the open one through its dismiss helper,
 * which runs on the main thread. For the link dialog, the caller calls setCallback before showing
 * it. Typed text feeds a note search presenter, which reports back through onSyncStatusChanged.
 * Choosing a URL or a search result sends a CREATE_LINK command to the composer's bridge, calls
 * the callback, and closes the dialog.
 */
package com.obnevio.mindmap.link

import com.evernote.util.AccountUtils
import com.evernote.publicinterface.EvernoteLinks
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.callbacks.SyncStatusListener
import com.evernote.Evernote
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.publicinterface.ProviderContract
import com.evernote.task.model.TaskNoteSearchInfo
import com.evernote.util.AttributeMap
import com.evernote.util.KeyboardUtils
import com.evernote.util.MiscUtils
import com.evernote.util.UrlUtils as UrlParser
import com.obnevio.R
import com.obnevio.mindmap.analytics.MindMapAnalytics
import com.obnevio.mindmap.toolbar.runCommand
import logging3.Timber as AppLogger
import me.drakeet.multitype.MultiTypeAdapter
import com.jakewharton.rxbinding2.widget.RxTextView as TextViewObservables

object MindMapLinkDialogs {
    /**
     * Shown link dialog, assigned by callers. It is cleared only after a successful dismiss of a
     * showing dialog or after a failed dismiss, so a dialog that is not showing stays referenced.
     */
    var insertLinkDialog: InsertLinkDialog? = null
    /**
     * Work is posted to the main thread, so the field is still set when this returns. Any error
     * while dismissing is caught and the reference dropped; it is logged only when the app is not
     * in offline mode.
     */
    fun dismissInsertLinkDialog() {
        MiscUtils.runOnMainThread {
            try {
                insertLinkDialog?.takeIf { it.isShowing }?.let {
                    it.dismiss()
                    insertLinkDialog = null
                }
            } catch (e: Throwable) {
                insertLinkDialog = null
                if (!Evernote.isOfflineMode()) {
                    if (AppLogger.isLoggable(5, null)) {
                        AppLogger.log(5, null, e, "mind map log :dismissShowingInsertLinkDialog error")
                    }
                }
            }
        }
    }

    var updatePictureDialog: UpdatePictureDialog? = null
    /**
     * Same pattern as dismissInsertLinkDialog, but errors are dropped without logging.
     */
    fun dismissUpdatePictureDialog() {
        MiscUtils.runOnMainThread {
            try {
                updatePictureDialog?.takeIf { it.isShowing }?.let {
                    it.dismiss()
                    updatePictureDialog = null
                }
            } catch (e: Throwable) {
                updatePictureDialog = null
            }
        }
    }

    var insertDialog: InsertOptionsDialog? = null
    /**
     * Same pattern as dismissUpdatePictureDialog, for the insert options dialog.
     */
    fun dismissInsertDialog() {
        MiscUtils.runOnMainThread {
            try {
                insertDialog?.takeIf { it.isShowing }?.let {
                    it.dismiss()
                    insertDialog = null
                }
            } catch (e: Throwable) {
                insertDialog = null
            }
        }
    }
    /**
     * composer may be null, in which case no command is sent but the callback still runs.
     * isNoteSource and source are passed only to analytics.
     */
    class InsertLinkDialog(
        context: Context, private val composer: RichTextComposerCe?, private val isNoteSource: Boolean,
        private val source: String?
    ):Dialog(context, R.style.PelteLioFontStyleBottomDialog),
        SyncStatusListener,
        View.OnClickListener {


        /**
         * The presenter gets this dialog as its SyncStatusListener, so search results arrive
         * through onSyncStatusChanged.
         */
        private val searchPresenter = NoteSearchPresenter(this)
        private var onLinkSelected: Function1<OpenNodeLinkEvent,Unit>? = null
        /**
         * Link being edited, if any. onCreate reads it only once to prefill the search box, so
         * setCallback must run before the first show.
         */
        private var openNodeLinkEvent: OpenNodeLinkEvent? = null
        private var emptyView: ViewGroup? = null

        private val adapter by lazy { MultiTypeAdapter() }
        override fun onClick(v: View?) {
            // Clear empties the box, which through the text-change subscriptions reruns the search
            // and hides the clear and insert buttons. Close just hides the keyboard and dismisses.
            when (v?.id) {
                R.id.iv_clear -> {
                    findViewById<EditText>(R.id.et_search_content)?.setText("")
                }
                R.id.iv_close -> {
                    resetSearchInput()
                }
                R.id.tv_insert -> {
                    MindMapAnalytics.trackSelectLink(isNoteSource, false, source.orEmpty())
                    // The typed text is trimmed before it is classified and inserted. A typed
                    // insert never has a title.
                    findViewById<EditText>(R.id.et_search_content)?.text?.toString()?.trim()?.let { url ->
                        val type = if (isNoteLink(url)) "note" else "link"
                        insertLink(type, url, null)
                    }
                }
            }
        }

        // A note link starts with one of the Evernote base URIs and has a "view" path of more than three segments.
        private fun isNoteLink(url: String): Boolean {
            // normalizeScheme lowercases the scheme before the prefix check. For example, with a
            // matching base, a path view/a/b/c has four segments and passes, but view/a/b has
            // three and fails.
            val normalizeScheme = Uri.parse(url).normalizeScheme()
            val isNote = if (normalizeScheme.toString().startsWith(ProviderContract.BASE_URI.toString())
                    || normalizeScheme.toString().startsWith(ProviderContract.OFFICIAL_BASE_URI.toString())) {
                val segments = normalizeScheme.pathSegments
                segments.size > 3 && "view".equals(segments[0], true)
            } else false
            return isNote
        }

        private fun insertLink(type: String, url: String, name: String?) {
            // The map always carries type and url; title is added only when a name is given. For
            // example, a search result gives type "note", its view URL and the note title.
            AttributeMap.create().apply {
                put("type", type)
                put("url", url)
                name?.let {
                    put("title", it)
                }
                composer?.bridge?.let { bridge -> runCommand(bridge, CeJavascriptCommand.CeCommand.CREATE_LINK, this.build().toString()) }
            }
            // The callback runs even when no bridge exists, and the dialog then closes through
            // resetSearchInput.
            this.onLinkSelected?.invoke(OpenNodeLinkEvent(type, name, url))
            resetSearchInput()
        }


        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_insert_link_or_note)
            // A note link is shown by title, falling back to its URL; a plain link is shown by
            // URL. With no link set, the box starts empty and the cursor goes to the end.
            val searchContent = if (openNodeLinkEvent?.type == "note") {
                openNodeLinkEvent?.title ?: openNodeLinkEvent?.url ?: ""
            } else {
                openNodeLinkEvent?.url ?: ""
            }
            findViewById<EditText>(R.id.et_search_content)?.apply {
                setText(searchContent)
                setSelection(searchContent.length)
            }

            window?.apply {
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.BottomDialog_Animation)
                setBackgroundDrawableResource(android.R.color.transparent)
                // The window fills the whole screen and sits at the bottom with a transparent
                // background.
                setAttributes(
                    attributes?.apply {
                        width = WindowManager.LayoutParams.MATCH_PARENT
                        height = WindowManager.LayoutParams.MATCH_PARENT
                    })
            }
            // RxBinding's textChanges emits the current text when subscribed, so the prefilled
            // text is searched at once. After that, every edit runs a new search.
            TextViewObservables.textChanges(findViewById(R.id.et_search_content)).subscribe {
                searchPresenter.search(it.toString())
            }

            // Runs on every change, including the initial one. The clear button shows for any
            // non-empty text. Insert shows only when the text is a valid URL or a note link, and
            // here the text is checked untrimmed.
            TextViewObservables.textChangeEvents(findViewById(R.id.et_search_content)).subscribe {
                findViewById<ImageView>(R.id.iv_clear)?.run {
                    visibility =  if((it.text()?.length?:0)>0){
                        View.VISIBLE
                    }else{
                        View.GONE
                    }
                }
                findViewById<TextView>(R.id.tv_insert)?.run {
                    val text = "${it.text()}"
                    visibility = if(UrlParser.isValidUrl(text) || isNoteLink(text)){
                        View.VISIBLE
                    }else{
                        View.GONE
                    }
                }
            }

            findViewById<ImageView>(R.id.iv_clear)?.setOnClickListener(this)
            findViewById<ImageView>(R.id.iv_close)?.setOnClickListener(this)
            findViewById<TextView>(R.id.tv_insert).setOnClickListener(this)

            adapter.apply {
                // Section titles and note results each get their own binder. Tapping a result
                // builds a view URI for the current account from the note's guid and inserts it as
                // a note titled with the note's name.
                register(TitleItem::class.java, InsertNoteSearchTitleBinder())
                register(TaskNoteSearchInfo::class.java, InsertNoteSearchItemBinder { info ->
                    MindMapAnalytics.trackSelectLink(isNoteSource, true, source.orEmpty())
                    val url = EvernoteLinks.buildNoteViewUriForAccount(
                        AccountUtils.accountManager().account, info.noteGuid, "").toString()
                    insertLink("note", url, info.noteTitle)
                })
                // The adapter is given the presenter's collection once. Later results reach the
                // list only through the notifyDataSetChanged call in onSyncStatusChanged.
                setItems(searchPresenter.getAdapter())
            }
            findViewById<RecyclerView>(R.id.rv_notes)?.apply {
                layoutManager = LinearLayoutManager(this.context)
                adapter = this@InsertLinkDialog.adapter
            }
        }

        // Hides the keyboard, then dismisses the shown insert-link dialog on the main thread.
        private fun resetSearchInput() {
            KeyboardUtils.hideKeyboard(context, findViewById(R.id.et_search_content))
            MindMapLinkDialogs.dismissInsertLinkDialog()
        }

        /**
         * The list is shown only when data changed and hidden otherwise. The empty view is
         * controlled separately, so both can be visible at once.
         */
        override fun onSyncStatusChanged(isDataChanged: Boolean, isDataEmpty: Boolean, isQueryEmpty: Boolean) {
            if (isDataChanged) {
                adapter.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.rv_notes).visibility = View.VISIBLE
            } else {
                findViewById<RecyclerView>(R.id.rv_notes).visibility = View.GONE
            }
            if (isDataEmpty) {
                // A ViewStub can be inflated only once, so the inflated view is kept and reused on
                // later empty results.
                if (emptyView == null) {
                    emptyView = findViewById<ViewStub>(R.id.vs_empty_view).inflate() as? ViewGroup
                }
                // An empty query shows the recent-notes-empty title with an image. A query with no
                // hits shows the search icon, title and help text instead.
                if (isQueryEmpty) {
                    setEmptyViewText(R.id.empty_list_title, R.string.recently_note_empty)
                    setEmptyViewVisibility(R.id.empty_list_icon, false)
                    setEmptyViewVisibility(R.id.empty_list_image_view, true)
                    emptyView?.findViewById<ImageView>(R.id.empty_list_image_view)?.setImageResource(R.drawable.redesign_shortcut_empty)
                    setEmptyViewVisibility(R.id.empty_list_text, false)
                } else {
                    setEmptyViewText(R.id.empty_list_icon, R.string.puck_search)
                    setEmptyViewText(R.id.empty_list_title, R.string.help_no_notes_search_title)
                    setEmptyViewText(R.id.empty_list_text, R.string.help_no_notes_search_text)
                    setEmptyViewVisibility(R.id.empty_list_icon, true)
                    setEmptyViewVisibility(R.id.empty_list_image_view, false)
                    setEmptyViewVisibility(R.id.empty_list_text, true)
                }
                emptyView?.visibility = View.VISIBLE
            } else {
                emptyView?.visibility = View.GONE
            }
        }

        /**
         * These helpers do nothing until the empty view has been inflated.
         */
        private fun setEmptyViewText(viewId: Int, stringId: Int) {
            emptyView?.findViewById<TextView>(viewId)?.setText(stringId)
        }

        private fun setEmptyViewVisibility(viewId: Int, visibility: Boolean) {
            emptyView?.findViewById<View>(viewId)?.visibility = if (visibility) View.VISIBLE else View.GONE
        }

        /**
         * Both values replace any earlier ones, and either may be null.
         */
        fun setCallback(link: OpenNodeLinkEvent?, callback: Function1<OpenNodeLinkEvent, Unit>?) {
            openNodeLinkEvent = link
            onLinkSelected = callback
        }
    }

    /**
     * Each callback may be null, in which case its row only closes the dialog. hideImage and
     * hideRemark hide that row together with its splitter.
     */
    class InsertOptionsDialog(
        private val onIconClick: (() -> Unit)?, private val onLinkClick: (() -> Unit)?,
        private val onImageClick: (() -> Unit)?,
        private val onSummaryClick: (() -> Unit)?,
        private val onRemarkClick: (() -> Unit)?,
        context: Context,
        private val hideImage: Boolean,
        private val hideRemark: Boolean
    ) : Dialog(context, R.style.ShareNoteDialog) {
        private var contentView: View? = null
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_mind_map_insert, null)
            // The view is inflated without a parent, so setContentView must run first to give it
            // the margin layout params cast below.
            setContentView(contentView!!)
            findViewById<TextView>(R.id.insert_remark).visibility = if (!hideRemark) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.insert_image).visibility = if (!hideImage) View.VISIBLE else View.GONE
            findViewById<View>(R.id.v_splitter_insert_remark).visibility = if (!hideRemark) View.VISIBLE else View.GONE
            findViewById<View>(R.id.v_splitter_insert_image).visibility = if ((hideImage)) View.GONE else View.VISIBLE

            (contentView?.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // The content is made as wide as the screen in pixels, and the window below is set
                // to full width and wrap height, anchored at the bottom.
                width = context.resources.displayMetrics.widthPixels
                contentView?.layoutParams = this
            }

            val window = window
            if (window != null) {
                window.setGravity(Gravity.BOTTOM)
                window.setWindowAnimations(R.style.BottomDialog_Animation)
                window.setBackgroundDrawableResource(android.R.color.transparent)
                window.attributes = window.attributes?.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                }
            }

            // Each row calls its callback first and then dismisses this dialog.
            findViewById<TextView>(R.id.insert_icon).setOnClickListener {
                onIconClick?.invoke()
                dismiss()
            }
            findViewById<TextView>(R.id.insert_link).setOnClickListener {
                onLinkClick?.invoke()
                dismiss()
            }
            findViewById<TextView>(R.id.insert_image).setOnClickListener {
                onImageClick?.invoke()
                dismiss()
            }
            findViewById<TextView>(R.id.insert_summary).setOnClickListener {
                onSummaryClick?.invoke()
                dismiss()
            }
            findViewById<TextView>(R.id.insert_remark).setOnClickListener {
                onRemarkClick?.invoke()
                dismiss()
            }
            // The cancel card gets a listener built from this dialog.
            findViewById<CardView>(R.id.cancel).setOnClickListener(DismissClickListener(this))
        }
    }

    /**
     * Shows change and delete actions for a node picture, laid out the same way as
     * InsertOptionsDialog.
     */
    class UpdatePictureDialog(
        private val onChangeClick: (() -> Unit)?,
        private val onDeleteClick: (() -> Unit)?,
        context: Context) : Dialog(context, R.style.ShareNoteDialog) {
        private var contentView: View? = null
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_mind_map_update_node_picture, null)
            // As in InsertOptionsDialog, the content view must be attached before its layout
            // params are cast and widened to the screen width.
            setContentView(contentView!!)
            (contentView?.layoutParams as ViewGroup.MarginLayoutParams).apply {
                width = context.resources.displayMetrics.widthPixels
                contentView?.layoutParams = this
            }

            val window = window
            if (window != null) {
                window.setGravity(Gravity.BOTTOM)
                window.setWindowAnimations(R.style.BottomDialog_Animation)
                window.setBackgroundDrawableResource(android.R.color.transparent)
                window.attributes = window.attributes?.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                }
            }

            // Each action calls its callback first, if one is set, and then dismisses this dialog.
            findViewById<TextView>(R.id.change_picture).setOnClickListener {
                onChangeClick?.invoke()
                dismiss()
            }
            findViewById<TextView>(R.id.delete_picture).setOnClickListener {
                onDeleteClick?.invoke()
                dismiss()
            }
            // The cancel card gets a listener built from this dialog.
            findViewById<CardView>(R.id.cancel).setOnClickListener(DialogDismissListener(this))
        }
    }
}

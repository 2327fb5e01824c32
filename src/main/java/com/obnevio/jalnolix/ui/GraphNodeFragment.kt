/*
 * Shows the note graph in a graph view and lets the user search it, limit it to one notebook, and
 * open the link details of a node. Every click on the toolbar and search bar arrives in onClick.
 * Submitting the search field runs viewModel.searchGraph and sets searchPending, so cancelling
 * later redraws the graph for the current notebook. A notebook choice arrives in switchNotebook as
 * a sticky HomeRxBusBean from RxBus; it stores notebookGuid, refilters the graph and observes the
 * node count again, and search, cancel and the count observer all read that guid. The bus is
 * registered in onCreate and released in onDestroy, while views are bound in initViews before the
 * observers and the graph view use them.
 */
package com.obnevio.jalnolix.ui

import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.android.ce.nodegraph.NodeGraphReady
import com.evernote.android.ce.nodegraph.ShowLinkInfo
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.task.util.TaskNoteUtil
import com.evernote.ui.dialog.GraphLinkSource
import com.evernote.ui.dialog.RelatedNoteLinkDetailDialog
import com.evernote.ui.widget.SimpleTextWatcher
import com.evernote.util.AccountUtils
import com.evernote.util.KeyboardUtils
import com.evernote.ui.long_image.watermark.FragmentObserver
import com.evernote.ui.long_image.watermark.ResultObserver
import com.obnevio.ai.preview.fragment.DisplayDispatchObserver
import com.obnevio.ai.preview.fragment.UpdateDispatchObserver
import com.obnevio.cyrilin.excerpt.fragment.SwitchObserver
import com.obnevio.R
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.notebook.activity.NotebookActivity
import com.obnevio.jalnolix.web.GraphJavaScriptCommand
import com.obnevio.rxbus.RxBusSubscribe
import com.evernote.util.ToastUtils
import kotlinx.android.synthetic.main.note_graph_fragment.*
import logging3.Timber as AppLogger
import com.obnevio.rxbus.RxBus
import sessionstore.SessionHolder

class GraphNodeFragment : BaseNodeGraphFragment(), View.OnClickListener {

    lateinit var ivMore: ImageView
    lateinit var layoutSearch: LinearLayout
    lateinit var layoutDismiss: LinearLayout
    lateinit var ivClearnSearch: ImageView
    lateinit var etSearchContent: EditText
    lateinit var tvCancle: TextView
    lateinit var ivSeach: ImageView
    lateinit var changeNoteList: ConstraintLayout
    /**
     * Empty means no notebook is chosen; observeNoteList then observes the total node count, and
     * search and filter calls pass the empty value through.
     */
    private var notebookGuid = ""
    /**
     * True only between a submitted search and the next cancel, so cancel reloads the notebook
     * graph only when a search result is on screen.
     */
    private var searchPending = false

    private val searchTextWatcher =
        object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Shows the clear icon only while the field holds text: typing "a" shows it, and
            // deleting back to "" hides it. The watcher is attached in showSearchInput and removed
            // on cancel.
            override fun afterTextChanged(editable: Editable) {
                if (editable.isNotEmpty()) {
                    ivClearnSearch.visibility = View.VISIBLE
                } else {
                    ivClearnSearch.visibility = View.GONE
                }
            }
        }

    private val searchEditorAction =
        TextView.OnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER &&
                event.action == KeyEvent.ACTION_DOWN
            ) {
                val searchKeyWord = getSearchKeyword()
                if (searchKeyWord.isEmpty()) {
                } else {
                    // Hides the keyboard, the dismiss area and the clear icon, then searches
                    // within the current notebook and marks the search as pending for cancel.
                    hideSearchInput()
                    layoutDismiss.visibility = View.GONE
                    ivClearnSearch.visibility = View.GONE
                    viewModel.searchGraph(searchKeyWord, notebookGuid)
                    searchPending = true
                }
                // Returning true marks the action as handled, so the editor does no default
                // processing for it.
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        }

    /**
     * Trimmed so surrounding spaces are not sent: "  cat " becomes "cat".
     */
    private fun getSearchKeyword() = etSearchContent.text.toString().trim()

    private fun hideSearchInput() {
        // Making the field unfocusable drops its focus, and a touch cannot bring the keyboard back
        // until showSearchInput makes it focusable again.
        etSearchContent.isFocusable = false
        etSearchContent.isFocusableInTouchMode = false
        KeyboardUtils.hideKeyboard(mActivity, etSearchContent.applicationWindowToken, 0)
    }

    private fun showSearchInput() {
        layoutSearch.visibility = View.VISIBLE
        ivClearnSearch.visibility = View.VISIBLE
        layoutDismiss.visibility = View.VISIBLE
        // Focusability must be restored before requestFocus below, because a view that cannot take
        // focus ignores that request.
        etSearchContent.isFocusable = true
        etSearchContent.isFocusableInTouchMode = true
        KeyboardUtils.showKeyboard(mActivity, etSearchContent)
        etSearchContent.requestFocus()
        etSearchContent.addTextChangedListener(searchTextWatcher)
    }

    override fun onShowLinkInfo(info: ShowLinkInfo) {
        // normalizeScheme lowercases the scheme, so the link parses the same way whatever the case
        // of its scheme.
        val uri = Uri.parse(info.href).normalizeScheme()
        val linkInfo = EvernoteLinks.getNoteLinkInfo(AccountUtils.accountManager().account, uri)
        if (linkInfo == null || TaskNoteUtil.isSpaceNote(linkInfo.guid)) {
            RelatedNoteLinkDetailDialog.newInstance(
                info.href, GraphLinkSource.GRAPH_CICKL_NODE,
                getViewMode(), object : GraphActionCallback {
                    override fun onAction() {
                        // When the dialog reports an action, the page is sent a command with an
                        // empty argument.
                        sendCommand(GraphJavaScriptCommand.Command.CLEAAR_INSTRUCTION, "")
                    }
                }
            ).show(
                mActivity.supportFragmentManager,
                GraphNodeFragment::class.simpleName
            )
            logClickEvent("graph_view", "show_note_info")
            return
        } else {
            ToastUtils.show(R.string.note_not_found_ensure_access)
        }
    }

    override fun renderGraph(ready: NodeGraphReady?) {
        // The tags load first; booleanLiveData then loads the graph of the current view mode.
        viewModel.loadTags()
    }

    override fun onClick(view: View) {
        when (view?.id) {
            // The dismiss area and the cancel text share this branch.
            R.id.dialog_cancle_click, R.id.cancle -> {
                if (searchPending) {
                    // Redraws the graph for the current notebook in place of the search result,
                    // and resets the flag so a second cancel does not reload again.
                    viewModel.filterGraph(notebookGuid)
                    searchPending = false
                }
                layoutSearch.visibility = View.GONE
                // The watcher is removed before the text is cleared, so clearing the field does
                // not trigger it.
                etSearchContent.removeTextChangedListener(searchTextWatcher)
                etSearchContent.setText("")
                hideSearchInput()
            }

            R.id.iv_search_clear -> {
                // Clearing runs only when text is present. While the search bar is open, the
                // watcher then sees the empty text and hides the clear icon.
                if (getSearchKeyword().isNotEmpty()) {
                    etSearchContent.setText("")
                }
            }

            R.id.iv_search -> {
                logClickEvent("graph_view", "click_search")
                showSearchInput()
            }

            R.id.iv_close -> {
                mActivity.finish()
            }

            R.id.search_content -> {
                showSearchInput()
            }

            R.id.btn_change_note_list -> {
                logClickEvent("graph_view", "click_notebook_list")
                NotebookActivity.startNotebookActivity(mActivity, true)
            }

            R.id.iv_more -> {
                showMenuPopup(1)
                logClickEvent("graph_view", "click_more")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getDefault().register(this)
        // The view mode comes from the launching intent and defaults to 1 when the extra is
        // absent; nothing is set when there is no intent.
        getEffectiveIntent()?.let {
            setViewMode(it.getIntExtra("from_graph_type", 1))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.note_graph_fragment, container, false)

    override fun onDestroy() {
        super.onDestroy()
        logClickEvent("graph_view", "close")
        // Unregisters from the bus, drops the sticky HomeRxBusBean and clears the id stored in
        // SessionHolder by switchNotebook.
        RxBus.getDefault().unregister(this)
        RxBus.getDefault().removeStickyEvent(HomeRxBusBean::class.java)
        SessionHolder.clearAccountId()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are bound first, because the click handlers, observers and switchNotebook use the
        // lateinit fields set here.
        initViews(view)

        // Tags loaded -> graph of the view mode; graph data -> page setup; a changed relation ->
        // edge update on the page.
        viewModel.booleanLiveData.observe(viewLifecycleOwner, FragmentObserver(this, 7))
        viewModel.graphLiveData.observe(viewLifecycleOwner, ResultObserver(this, 6))
        viewModel.stringLiveData.observe(viewLifecycleOwner, UpdateDispatchObserver(this, 2))

        // Bound and loaded before observeNoteList, so data from the graph observers reaches a
        // bound view.
        graphView.setEventListener(this)

        graphView.loadContent()

        // Runs after the graph observers are attached; with no notebook chosen yet it observes the
        // total node count.
        observeNoteList()
    }

    fun observeNoteList() {
        // The notebook guid decides which count is observed: the whole graph's count when it is
        // empty, otherwise that notebook's count.
        if (notebookGuid.isEmpty()) {
            viewModel.getNodeCount().observe(viewLifecycleOwner, DisplayDispatchObserver(this, 4))
        } else {
            viewModel.getNoteBookNodeCount(notebookGuid).observe(viewLifecycleOwner, SwitchObserver(this, SwitchObserver.GRAPH_NOTE_NUM_CHANGED))
        }
    }

    private fun initViews(view: View) {
        ivSeach = view.findViewById(R.id.iv_search)
        layoutSearch = view.findViewById(R.id.layout_search)
        layoutDismiss = view.findViewById(R.id.dialog_cancle_click)
        ivClearnSearch = view.findViewById(R.id.iv_search_clear)
        etSearchContent = view.findViewById(R.id.search_content)
        tvCancle = view.findViewById(R.id.cancle)
        ivMore = view.findViewById(R.id.iv_more)
        changeNoteList = view.findViewById(R.id.btn_change_note_list)
        val noteListTitle: TextView = view.findViewById(R.id.notebook_note_list_title)
        val noteNumText: TextView = view.findViewById(R.id.notebook_note_num_text)

        // Every clickable view, including the search field itself, sends its clicks to this
        // fragment's onClick.
        ivMore.setOnClickListener(this)
        ivSeach.setOnClickListener(this)
        changeNoteList.setOnClickListener(this)
        tvCancle.setOnClickListener(this)
        ivClearnSearch.setOnClickListener(this)
        layoutDismiss.setOnClickListener(this)
        etSearchContent.setOnClickListener(this)
        // Submitting from the keyboard is handled apart from clicks, by searchEditorAction.
        etSearchContent.setOnEditorActionListener(searchEditorAction)
    }

    /**
     * Sticky, so a notebook choice posted before this fragment registers is still delivered.
     */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun switchNotebook(bean: HomeRxBusBean) {
        // Only type 1 changes the notebook; other types are ignored.
        when (bean.type) {
            1 -> {
                // Choosing the notebook already shown returns early, with no logging, refiltering
                // or new observer.
                if (notebookGuid == bean.notebookGuid) return
                logClickEvent("graph_view", "click_notebook")
                notebookGuid = bean.notebookGuid
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "GraphNodeFragment_" + "choose list note id is ${bean.notebookGuid}")
                }
                // An empty guid means all notes: the title shows the all-notes text and the
                // session id is left as it is. For any other guid, the title shows the trimmed
                // notebook name and the guid is stored in SessionHolder.
                if (bean.notebookGuid.isEmpty()) {
                    notebook_note_list_title.text = mActivity.getString(R.string.all_notes)
                } else {
                    val nbMeta = account.noteStoreProvider.getNotebookDirtyInfo(notebookGuid)
                    notebook_note_list_title.text = nbMeta.name.trim()
                    SessionHolder.accountId = notebookGuid
                }
                // Refilters the graph for the new guid, then observes the count that matches it.
                viewModel.filterGraph(notebookGuid)
                observeNoteList()
            }
        }
    }
}

/*
 * Search screen for library materials. It reads the query and flags from its arguments and wires
 * the input field, clear button and cancel text. On the keyboard's search action it shows a
 * progress dialog and passes the trimmed keyword to a MaterialSearcher, which answers through
 * onSearchResult. That answer closes the dialog, returns the typed text and the list as RESULT_OK
 * and finishes the activity, while cancel returns RESULT_CANCELED with no data. With do_search set
 * and a non-empty query, the search starts by itself once the view exists.
 */
package com.obnevio.library.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R
import com.obnevio.library.bean.MaterialInfoBean

open class LibrarySearchFragment : EvernoteFragment(), SearchResultListener, TextWatcher,
    TextView.OnEditorActionListener {
    private var searchContent: String? = null
    private var fromNewNote = false
    private var doSearch = false
    private var callback: SearchCallback? = null

    private var cancelView: TextView? = null
    private var searchInput: EditText? = null
    private var clearButton: ImageView? = null

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Dialog 452 is removed before finishing. search_content carries the current input text and
     * search_result the list exactly as the searcher passed it.
     */
    override fun onSearchResult(searchResult: ArrayList<MaterialInfoBean>) {
        (mActivity as EvernoteFragmentActivity?)?.betterRemoveDialog(452)
        val intent = Intent()
        intent.putExtra("search_content", searchInput?.text.toString())
        intent.putParcelableArrayListExtra("search_result", searchResult)
        storeResult(Activity.RESULT_OK, intent)
        finishActivity()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * The clear button shows only while the field holds at least one character: typing "a" shows
     * it, and emptying the field hides it.
     */
    override fun afterTextChanged(s: Editable?) {
        clearButton?.let {
            if (s?.length ?: 0 > 0) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    override fun getFragmentName() = "javaClass"

    override fun getDialogId() = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.library_search_fragment, container, false)
        // The empty-string default applies only when arguments exist but lack the key; with no
        // arguments searchContent stays null and the field keeps no preset text.
        arguments?.let {
            searchContent = it.getString("search_content", "")
            fromNewNote = it.getBoolean("from_new_note", false)
            doSearch = it.getBoolean("do_search", false)
        }

        // The searcher keeps this fragment as its listener, so results come back through
        // onSearchResult.
        callback = MaterialSearcher(this)

        view?.let {
            searchInput = it.findViewById(R.id.et_search)
            clearButton = it.findViewById(R.id.iv_clear)
            cancelView = it.findViewById(R.id.tv_cancel)
        }

        searchInput?.let {
            // The watcher is attached before the text is restored, so afterTextChanged runs for
            // that text and the clear button matches it from the start.
            it.addTextChangedListener(this)
            it.setOnEditorActionListener(this)
            searchContent?.let { content ->
                it.setText(content)
                it.setSelection(content.length)
            }
        }

        clearButton?.setOnClickListener { searchInput?.setText("") }

        cancelView?.let {
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                storeResult(Activity.RESULT_CANCELED, null)
                finishActivity()
            }
        }

        return view
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The tracked event differs depending on whether the search was opened from the
            // new-note editor.
            if (fromNewNote) {
                Tracker.trackEvent(
                    "note",
                    "note_editor_action",
                    "start_search",
                    null
                )
            } else {
                Tracker.trackEvent("Library", "start_search",
                    " ", null)
            }

            val keyword = searchInput?.text?.trim().toString()
            // The dialog appears only for a non-empty trimmed keyword, because MaterialSearcher
            // returns without answering a blank one and the dialog would then stay open.
            if (!TextUtils.isEmpty(keyword)) {
                (mActivity as EvernoteFragmentActivity?)?.betterShowDialog(452)
            }
            callback?.onSearch(keyword)
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        searchInput?.requestFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after onCreateView, so the views and callback already exist. Routing through
        // onEditorAction lets a subclass override decide what the search does.
        if (doSearch && !TextUtils.isEmpty(searchContent)) {
            onEditorAction(searchInput, EditorInfo.IME_ACTION_SEARCH, null)
        }
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        /** The clear button's click: empties the search field, as clearButton's own listener does. */
        @JvmStatic
        fun onClearClick(fragment: LibrarySearchFragment, view: View) {
            fragment.searchInput?.setText("")
        }

        /** The cancel click: closes the search without a result, as cancelView's own listener does. */
        @JvmStatic
        fun onCancelClick(fragment: LibrarySearchFragment, view: View) {
            fragment.storeResult(Activity.RESULT_CANCELED, null)
            fragment.finishActivity()
        }
    }
}

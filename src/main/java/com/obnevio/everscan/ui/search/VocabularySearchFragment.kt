/*
 * Drives a vocabulary search screen: typing only toggles the clear button, and a query is sent to
 * the view model only on the keyboard's search action. Raw results arrive on one LiveData and are
 * kept here. They are then sent back to the view model to be sorted with the current two sort
 * criteria. The sorted list arrives on a second LiveData and fills the adapter. The two sort
 * popups re-sort the kept raw results without searching again, and delete requests from the
 * adapter go straight to the view model.
 */
package com.obnevio.everscan.ui.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.widget.SortPopupWindow
import com.evernote.ui.widget.VocabularySortPopupWindow
import com.obnevio.R
import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.everscan.ui.vocabulary.VocabularyModelFactory
import com.obnevio.everscan.ui.vocabulary.VocabularySortManager.SortByASC
import com.obnevio.everscan.ui.vocabulary.VocabularySortManager.SortByAll
import com.obnevio.everscan.ui.vocabulary.VocabularyViewModel
import com.evernote.util.SoftKeyboardUtils.hideSoftInput
import logging3.Timber as Logger

class VocabularySearchFragment : EvernoteFragment(), TextView.OnEditorActionListener {

    override fun getDialogId(): Int {
        return 0
    }

    override fun getFragmentName(): String {
        return ""
    }

    private lateinit var alphaView: View
    private lateinit var sortLayout: LinearLayout
    private lateinit var searchEdit: EditText
    private lateinit var sortAllView: TextView
    private lateinit var sortAscView: TextView
    private lateinit var viewModel: VocabularyViewModel
    private lateinit var vocabularyList: RecyclerView
    private lateinit var adapter: VocabularySearchAdapter
    private lateinit var searchClearView: ImageView

    /**
     * The current sort criteria, passed to every sort request. The first results are sorted with
     * ALL and TIME_DSC.
     */
    private var sortAll: SortByAll = SortByAll.ALL
    private var sortAsc: SortByASC = SortByASC.TIME_DSC

    /**
     * Last non-empty result set, re-sorted when a popup selection changes. It is replaced when a
     * non-empty result arrives and cleared when an empty result arrives.
     */
    private var originalList: List<VocabularyPro>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.activity_vocabulary_search, container, false)
        // toolbar is the inherited field, assigned here before the non-null assertions that
        // follow.
        toolbar = v.findViewById(R.id.toolbar)
        ViewCompat.setElevation(toolbar!!, 0f)
        toolbar!!.setNavigationIcon(R.drawable.ic_back_green)
        val cancel = v.findViewById<TextView>(R.id.cancel)
        // The fragment is the click listener for cancel and the two sort labels; onClick tells
        // them apart by view id.
        cancel.setOnClickListener(this)
        searchClearView = v.findViewById(R.id.search_clear)
        alphaView = v.findViewById(R.id.tvAlpha)
        sortLayout = v.findViewById(R.id.llSort)
        searchEdit = v.findViewById(R.id.etSearch)
        sortAllView = v.findViewById(R.id.sortAll)
        sortAllView.setOnClickListener(this)
        sortAscView = v.findViewById(R.id.sortASC)
        sortAscView.setOnClickListener(this)
        // Empties the query and hides the button itself; the watcher below would also hide it once
        // the text is empty.
        searchClearView.setOnClickListener {
            searchEdit.setText("")
            searchClearView.visibility = View.GONE
        }
        // Only switches the clear button's visibility; editing the text never starts a search.
        searchEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (editable == null || editable.isEmpty()) {
                    searchClearView.visibility = View.GONE
                } else {
                    searchClearView.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        // A delete only reaches the view model; the list is redrawn only when one of the observers
        // below fires.
        adapter = VocabularySearchAdapter(requireContext(), object : VocabularySearchAdapter.DeleteListener {
            override fun delete(pro: VocabularyPro) {
                viewModel.deleteVocabulary(pro)
            }
        })
        val linearLayoutManager = LinearLayoutManager(context)
        vocabularyList = v.findViewById(R.id.rcvVocabulary)
        vocabularyList.layoutManager = linearLayoutManager
        vocabularyList.adapter = adapter
        // The view model is scoped to this fragment and built by a factory that takes the current
        // account.
        viewModel = ViewModelProviders.of(this, VocabularyModelFactory(account)).get(VocabularyViewModel::class.java)
        // Both observers use the view lifecycle owner, so they follow this fragment's view
        // lifecycle rather than the activity's. Raw results are sorted first; the sorted
        // list comes back on the second observer.
        viewModel.vocabularyList.observe(viewLifecycleOwner, Observer { onOriginalListChanged(it) })
        viewModel.sortedVocabularyList.observe(viewLifecycleOwner, Observer { onListChanged(it) })
        searchEdit.setOnEditorActionListener(this)
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only IME_ACTION_SEARCH loads results, using the raw text as the query (an empty field sends
     * ""), and it returns true to consume the action. Any other action returns false so default
     * handling runs.
     */
    override fun onEditorAction(view: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            viewModel.loadVocabularies(searchEdit.text.toString())
            hideSoftInput(searchEdit)
            return true
        }
        return false
    }

    /** The clear button's click (FragmentActionClickListener, action 11): empties the query. */
    fun clearSearch(view: View) {
        searchEdit.setText("")
        searchClearView.visibility = View.GONE
    }

    /**
     * Receives raw search results. For an empty result, the empty text depends on the query: no
     * query gives "", and a query "cat" gives the no-find string formatted with "cat".
     * originalList is then cleared, so a later popup selection sorts null. For a non-empty result,
     * the list is kept and a copy is sorted with the current criteria, and the outcome arrives in
     * onListChanged.
     */
    private fun onOriginalListChanged(list: List<VocabularyPro>?) {
        if (list.isNullOrEmpty()) {
            if (Logger.isLoggable(Log.DEBUG, null))
                Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - VocabularySearchActivity listOriginal isNullOrEmpty")
            val string = if (searchEdit.text.toString().isEmpty()) ""
            else {
                getString(R.string.vocabulary_search_no_find, searchEdit.text.toString())
            }
            adapter.emptyText = string
            originalList = null
            adapter.items = ArrayList()
            adapter.notifyDataSetChanged()
        } else {
            if (Logger.isLoggable(Log.DEBUG, null))
                Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - VocabularySearchActivity listOriginal changed")
            if (list.isNotEmpty()) {
                originalList = list
                viewModel.sortVocabularies(list.toMutableList(), sortAll, sortAsc)
            }
        }
    }

    /**
     * Receives the sorted list. A null or empty list shows no items and sets the empty text to "".
     * Otherwise the list is cast and given to the adapter as it is, followed by a full redraw.
     */
    private fun onListChanged(list: List<VocabularyPro>?) {
        if (list.isNullOrEmpty()) {
            if (Logger.isLoggable(Log.DEBUG, null))
                Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - VocabularySearchActivity lists isNullOrEmpty")
            adapter.emptyText = ""
            adapter.items = ArrayList()
            adapter.notifyDataSetChanged()
        } else {
            if (Logger.isLoggable(Log.DEBUG, null))
                Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - VocabularySearchActivity lists change")
            adapter.items = list as MutableList<Any>
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Closing this fragment also finishes its host activity.
     */
    override fun handleClose() {
        super.handleClose()
        finishActivity()
    }

    /**
     * Shows the alphaView overlay only while the soft keyboard is up. Returning false leaves the
     * keyboard event to other handlers.
     */
    override fun onSoftKeyboardStateChanged(isKeyboardShown: Boolean): Boolean {
        if (isKeyboardShown)
            alphaView.visibility = View.VISIBLE
        else
            alphaView.visibility = View.GONE
        return false
    }

    override fun onClick(view: View) {
        when (view?.id) {
            R.id.sortAll -> {
                // The language popup opens on the current choice and offers ALL, ZH and EN,
                // anchored under the sort bar.
                val popupWindow = VocabularySortPopupWindow(requireActivity(), sortAll, listOf(SortByAll.ALL,
                        SortByAll.ZH, SortByAll.EN))
                popupWindow.setOnSortSelectedListener(object : VocabularySortPopupWindow.OnSortSelectedListener {
                    override fun onSortSelected(sort: SortByAll) {
                        sortAllView.text = sort.value
                        // The new choice is passed in directly because sortAll is only updated on
                        // the next line. The kept raw list is copied before sorting.
                        viewModel.sortVocabularies(originalList?.toMutableList(), sort, sortAsc)
                        sortAll = sort
                    }
                })
                popupWindow.showAsDropDown(sortLayout)
            }
            R.id.sortASC -> {
                // The order popup offers the two time orders and the two letter orders; a
                // selection re-sorts the kept list with the current sortAll, then stores the new
                // order.
                val popupWindow = SortPopupWindow(requireActivity(), sortAsc, listOf(SortByASC.TIME_ASC,
                        SortByASC.TIME_DSC, SortByASC.LETTER_ASC, SortByASC.LETTER_DSC))
                popupWindow.setOnSortListener(object : SortPopupWindow.OnSortListener {
                    override fun onSortSelected(sort: SortByASC) {
                        sortAscView.text = sort.value
                        viewModel.sortVocabularies(originalList?.toMutableList(), sortAll, sort)
                        sortAsc = sort
                    }
                })
                popupWindow.showAsDropDown(sortLayout)
            }
            R.id.cancel -> {
                // Cancel leaves the screen by finishing the activity, just as handleClose does.
                finishActivity()
            }
        }
    }
}

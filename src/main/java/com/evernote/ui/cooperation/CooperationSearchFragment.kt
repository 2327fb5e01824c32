/*
 * Provides a search screen scoped either to a whole cooperation space or to one notebook in it,
 * depending on whether a notebook guid argument is present. onCreate reads the arguments, and
 * onCreateView builds the result list with two row types and hooks the input field. Each text
 * change in afterTextChanged cancels the previous query, starts a new one on the io scheduler and
 * delivers results on the main thread. There, addSearchResults rebuilds the shared `items` list
 * that the adapter renders. The search IME action shows a no-result view only when that list is
 * empty.
 */
package com.evernote.ui.cooperation

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.messaging.MessageThreadAdapter
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.ui.EvernoteFragment
import com.obnevio.R
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.velvitra.dbhelper.NotebookNoteQuery
import com.obnevio.velvitra.dbhelper.NotebookSearchLoader
import com.obnevio.velvitra.dbhelper.SpaceNoteQuery
import com.obnevio.velvitra.dbhelper.SpaceRepository
import com.obnevio.velvitra.dbhelperwrapper.SearchResultMerger
import app.model.notes.VelviTraRef
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.observable.ObservableCreate
import kotlin.jvm.internal.Ref
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import searchbinder.SearchHeaderViewBinder
import searchbinder.SearchResultPresenter
import app.note.model.TypedLabel
import java.util.Collections

class CooperationSearchFragment : EvernoteFragment(), TextWatcher, TextView.OnEditorActionListener {
    private lateinit var adapter: MultiTypeAdapter
    private lateinit var clearButton: ImageView
    /**
     * When null or empty the whole space is searched (notebooks and notes); otherwise only notes
     * of this notebook are searched.
     */
    private var coNotebookGuid: String? = null
    private var velviTraId: String? = null
    private var velviTraName: String? = null
    /**
     * This is the same instance handed to the adapter, so it is mutated in place and then followed
     * by notifyDataSetChanged.
     */
    private val items = Items()
    private lateinit var noResultStub: ViewStub
    /**
     * Stays null until the stub is first inflated by the search IME action.
     */
    private var noResultView: View? = null
    private lateinit var resultPresenter: SearchResultPresenter
    private var searchHint: String? = null
    private lateinit var searchInput: EditText
    private lateinit var searchResultsRv: RecyclerView
    /**
     * Holds the subscription of the most recent query; it is replaced on every keystroke and
     * disposed on the next one or when the view is destroyed.
     */
    private var searchDisposable: Disposable? = null

    override fun getDialogId(): Int {
        return 6300
    }

    override fun getFragmentName(): String {
        return "CooperationSearchFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            velviTraId = it.getString("co_space_id")
            velviTraName = it.getString("co_space_name")
            coNotebookGuid = it.getString("co_notebook_guid")
            // With no arguments bundle, all four fields stay null; the hint alone has a default
            // when its key is missing.
            searchHint = it.getString("co_space_search_hint", "搜索")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The `inflater` parameter is unused; a themed context's inflater is used instead so the
        // layout picks up that theme.
        val layoutInflater = createThemedContext().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val viewGroup = layoutInflater.inflate(R.layout.cooperation_space_search, container, false) as ViewGroup
        viewGroup.let {
            setupToolbar(it.findViewById<Toolbar>(R.id.toolbar))
            searchResultsRv = it.findViewById<RecyclerView>(R.id.search_rlt_rv)
            searchResultsRv.setLayoutManager(LinearLayoutManager(getContext()))
            noResultStub = it.findViewById<ViewStub>(R.id.no_search_result_stub)
            adapter = MultiTypeAdapter()
            adapter.register(TypedLabel::class.java, SearchHeaderViewBinder())
            resultPresenter = SearchResultPresenter()
            // Type 1 rows open a note by id in the current account, using an opener bound to the
            // main looper. Type 0 rows open the notebook's notes screen in this space. Any other
            // type is ignored.
            resultPresenter.setOnItemClickListener(object : SearchResultPresenter.OnItemClickListener {
                override fun onItemClick(type: Int, id: String, name: String) {
                    if (type == 1) {
                        val account = this@CooperationSearchFragment.account
                        val handler = Handler(Looper.getMainLooper())
                        MessageThreadAdapter.ItemOpener(account, this@CooperationSearchFragment, handler, true)
                            .openNote(
                                EvernoteLinks.NoteLinkInfo(id, null, null, this@CooperationSearchFragment.account.userId),
                                0L
                            )
                    } else if (type == 0) {
                        CooperationSpaceNotesActivity.start(context, velviTraId, velviTraName, id, name, false)
                    }
                }
            })
            // Rows are either VelviTraRef (drawn by resultPresenter) or TypedLabel headers. `items`
            // must hold only these two types.
            adapter.register(VelviTraRef::class.java, resultPresenter)
            // The adapter reads from `items` directly, so later changes to that list are what the
            // RecyclerView shows.
            adapter.setItems(items)
            searchResultsRv.setAdapter(adapter)
            searchInput = it.findViewById<EditText>(R.id.search)
            searchInput.setHint(searchHint)
            // The fragment is its own watcher; onDestroyView removes it again.
            searchInput.addTextChangedListener(this)
            searchInput.setOnEditorActionListener(this)
            searchInput.requestFocus()
            clearButton = it.findViewById<ImageView>(R.id.clear)
            // onClick below checks the view id, so only the clear button reacts.
            clearButton.setOnClickListener(this)
        }
        return viewGroup
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the watcher and disposing the live query stop a late result from driving the
        // adapter after the view is gone.
        searchInput.removeTextChangedListener(this)
        searchDisposable?.dispose()
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        var handled = false
        // 3 is EditorInfo.IME_ACTION_SEARCH, and flag 2 is HIDE_NOT_ALWAYS. Other IME actions are
        // reported as unhandled.
        if (actionId == 3) {
            (context!!.getSystemService("input_method") as InputMethodManager).hideSoftInputFromWindow(searchInput.getWindowToken(), 2)
            // This checks the rows from the last delivered result; a query still running when
            // search is pressed is not waited for.
            if (items.isEmpty()) {
                // A ViewStub still has a parent only until it is inflated, so the first press
                // inflates it and later presses just unhide the saved view.
                if (noResultStub.getParent() != null) {
                    noResultView = noResultStub.inflate()
                } else {
                    noResultView?.setVisibility(View.VISIBLE)
                }
            }
            handled = true
        }
        return handled
    }

    override fun onClick(view: View) {
        if (view.getId() == R.id.clear) {
            // Setting empty text fires afterTextChanged, whose empty branch clears the rows and
            // hides this button.
            searchInput.setText("")
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        // Cancelling first stops an older, slower query from overwriting results for the newer
        // text.
        searchDisposable?.dispose()
        // The no-result view is hidden on every edit; only the search action shows it again.
        noResultView?.setVisibility(View.GONE)
        if (TextUtils.isEmpty(s.toString())) {
            clearButton.setVisibility(View.GONE)
            items.clear()
            adapter.notifyDataSetChanged()
            return
        }
        clearButton.setVisibility(View.VISIBLE)
        resultPresenter.setKeyword(s.toString())
        // TextUtils.isEmpty treats null and "" alike, so both take the space-wide branch.
        if (TextUtils.isEmpty(coNotebookGuid)) {
            // Search the whole space: notebooks and notes are queried separately and merged.
            val spaceId = velviTraId
            val keyword = s.toString()
            val searchInfo = ArrayList<Any>()
            val notebookHelper = SpaceRepository()
            // With no space id each side emits an empty list, so zip still produces one merged
            // emission and the list is cleared.
            val notebookSearch: Observable<out List<Any>> = if (spaceId != null) {
                val notebooks = ArrayList<app.model.notes.NotebookSearchInfo>()
                val loader = NotebookSearchLoader(notebookHelper, spaceId, keyword, notebooks)
                // ObservableCreate runs the loader as the subscribe function;
                // RxJavaPlugins.onAssembly applies any registered assembly hook, as
                // Observable.create does.
                io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(loader))
            } else {
                Observable.just(Collections.emptyList<VelviTraRef>())
            }
            val noteHelper = VelviTraNoteDao()
            val noteSearch: Observable<out List<Any>> = if (spaceId != null) {
                val resultRef = Ref.ObjectRef<android.database.Cursor?>()
                val notes = ArrayList<app.model.notes.NoteSearchInfo>()
                val query = SpaceNoteQuery(resultRef, noteHelper, keyword, spaceId, notes)
                io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(query))
            } else {
                Observable.just(Collections.emptyList<VelviTraRef>())
            }
            // zip pairs one emission from each source and SearchResultMerger combines them.
            // onErrorReturnItem turns a failure into one emission of searchInfo followed by
            // completion, so the empty onError is not reached.
            val search = Observable.zip(notebookSearch, noteSearch, SearchResultMerger(searchInfo)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).onErrorReturnItem(searchInfo)
            search.subscribe(object : Observer<List<Any>> {
                override fun onComplete() {
                    adapter.notifyDataSetChanged()
                }

                override fun onError(e: Throwable) {}

                override fun onNext(l: List<Any>) {
                    // filterIsInstance drops any merged entry that is not a VelviTraRef before
                    // grouping.
                    addSearchResults(this@CooperationSearchFragment, l.filterIsInstance<VelviTraRef>())
                }

                override fun onSubscribe(d: Disposable) {
                    // Saved here so the next keystroke or onDestroyView can cancel this query.
                    searchDisposable = d
                }
            })
            return
        }
        val notebookGuid = coNotebookGuid
        val keyword = s.toString()
        val noteHelper = VelviTraNoteDao()
        val noteSearch: Observable<List<VelviTraRef>> = if (notebookGuid != null) {
            val resultRef = Ref.ObjectRef<android.database.Cursor?>()
            val notes = ArrayList<app.model.notes.NoteSearchInfo>()
            val query = NotebookNoteQuery(resultRef, noteHelper, keyword, notebookGuid, notes)
            // The map only widens the element type; the rows pass through unchanged.
            io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(query)).map<List<VelviTraRef>> { it }
        } else {
            Observable.just(Collections.emptyList<VelviTraRef>())
        }
        // A failed notebook query becomes an empty list, which clears the rows before onComplete
        // refreshes the adapter.
        noteSearch.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).onErrorReturnItem(Collections.emptyList<VelviTraRef>()).subscribe(object : Observer<List<VelviTraRef>> {
            override fun onComplete() {
                adapter.notifyDataSetChanged()
            }

            override fun onError(e: Throwable) {}

            override fun onNext(l: List<VelviTraRef>) {
                addSearchResults(this@CooperationSearchFragment, l)
            }

            override fun onSubscribe(d: Disposable) {
                searchDisposable = d
            }
        })
    }

    companion object {
        const val DEFAULT_FILTER: Int = 0

        // Type 1 entries are notes, type 0 entries are notebooks; each non-empty group gets a header.
        fun addSearchResults(fragment: CooperationSearchFragment, refs: List<VelviTraRef>?) {
            // Clearing first makes each delivery replace the rows; a null list leaves them empty.
            fragment.items.clear()
            if (refs != null) {
                val notes = arrayListOf<VelviTraRef>()
                val notebooks = arrayListOf<VelviTraRef>()
                for (r in refs) {
                    // Refs whose index is neither 1 nor 0 are dropped.
                    if (r.getIndex() == 1) {
                        notes.add(r)
                    } else if (r.getIndex() == 0) {
                        notebooks.add(r)
                    }
                }
                if (notes.size > 0) {
                    val notesLabel = TypedLabel()
                    // The header's type field carries a drawable resource id, here the note icon.
                    notesLabel.type = R.drawable.ic_cooperation_space_note_icon
                    notesLabel.label = fragment.getString(R.string.show_all_notes)
                    fragment.items.add(notesLabel)
                    fragment.items.addAll(notes)
                }
                if (notebooks.size > 0) {
                    val notebooksLabel = TypedLabel()
                    notebooksLabel.type = R.drawable.ic_cooperation_space_notebook_icon
                    notebooksLabel.label = fragment.getString(R.string.notebooks)
                    fragment.items.add(notebooksLabel)
                    fragment.items.addAll(notebooks)
                }
            }
        }
    }
}

/*
 * Runs a keyword search screen: text typed into the search field is trimmed and passed to the view
 * model, whose result and loading LiveData are observed and drawn into a RecyclerView, an
 * empty-result layout and a loading layout. Emptying the field resets the screen through
 * clearSearch, while the keyboard's search action runs the query again after resetting the view
 * model's recorded keywords. The result adapter is created on the first non-empty result and
 * reused afterwards by swapping its cursor. Tapping a row reads its position from the view's tag
 * and starts the note activity with that cursor row's values.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.NoteListCursor
import com.evernote.util.KeyboardUtils
import com.obnevio.databinding.LayoutFragmentCyrilinExcerptSearchBinding
import com.obnevio.cyrilin.excerpt.adapter.EMExcerptSearchResultAdapter
import com.obnevio.cyrilin.excerpt.vm.EMExcerptSearchViewModel
import flags.FeatureFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as Logger

/**
 * Fragment holding the search field, the result list, the empty-result layout and the loading
 * layout; every view access goes through the nullable binding.
 */
class EMExcerptSearchFragment : EvernoteFragment() {

    /**
     * Static entry points that forward to the fragment's own methods, for callers outside the
     * class.
     */
    companion object {
        /**
         * Value handed back by getDialogId.
         */
        const val DEFAULT_DIALOG_ID = 0

        /** The clear icon's click: empties the search field (its watcher then clears the search). */
        @JvmStatic
        fun onClearTextClick(fragment: EMExcerptSearchFragment, view: View) {
            fragment.binding?.etInputSearch?.setText("")
        }

        /** A new search result, as the fragment's own observer shows it (a null result shows nothing). */
        @JvmStatic
        fun onSearchResultChanged(fragment: EMExcerptSearchFragment, result: NoteListCursor?) {
            if (result != null) fragment.showSearchResult(result)
        }

        /** The loading flag, as the fragment's own observer shows it (shows or hides the loading layout). */
        @JvmStatic
        fun onLoadingChanged(fragment: EMExcerptSearchFragment, loading: Boolean?) {
            // Forwards to the private instance method; a null value hides the loading layout just
            // as false does.
            fragment.onLoadingChanged(loading)
        }
    }

    /**
     * Prefix for this fragment's log messages; inside handleOnResultItemClick it is this field,
     * not view.tag, that the log line prints.
     */
    private val tag = "EMExcerptSearchFragment"

    private val viewModel by viewModels<EMExcerptSearchViewModel>()
    /**
     * Null until onCreateView inflates the layout; readable from the companion helpers, writable
     * only inside the class.
     */
    var binding: LayoutFragmentCyrilinExcerptSearchBinding? = null
        private set

    /**
     * Last loading state set by onLoadingChanged; the coroutines launched there compare against it
     * before they touch the loading layout.
     */
    var loading: Boolean = false

    /**
     * Stays null until the first non-empty result arrives, so the list starts with no adapter.
     */
    private var resultAdapter: EMExcerptSearchResultAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LayoutFragmentCyrilinExcerptSearchBinding.inflate(inflater, container, false)

        binding?.ivBack?.setOnClickListener {
            mActivity.finish()
        }
        binding?.etInputSearch?.imeOptions = EditorInfo.IME_ACTION_SEARCH
        binding?.etInputSearch?.setOnEditorActionListener(editorActionListener)
        binding?.etInputSearch?.addTextChangedListener(searchTextWatcher)
        binding?.ivInputClear?.setOnClickListener {
            binding?.etInputSearch?.setText("")
        }

        binding?.recyclerView?.layoutManager = LinearLayoutManager(mActivity)
        // On first creation resultAdapter is still null here; showSearchResult attaches the
        // adapter later.
        binding?.recyclerView?.adapter = resultAdapter
        binding?.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // 手指滑动时，隐藏键盘
                    hideKeyBoard(binding?.etInputSearch)
                }
            }
        })
        // Focus and keyboard are requested together so typing can begin without a tap.
        binding?.etInputSearch?.requestFocus()
        showKeyBoard(binding?.etInputSearch)

        // Both observers are tied to the view lifecycle, so they stop delivering once the view is
        // destroyed.
        viewModel.searchResults.observe(viewLifecycleOwner) {
            showSearchResult(it)
        }

        viewModel.loading.observe(viewLifecycleOwner) {
            onLoadingChanged(it)
        }

        return binding?.root
    }

    private val searchTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // Whitespace-only text trims to empty and counts as a cleared field: "  " calls
            // clearSearch, while " cat " searches for "cat".
            s?.toString()?.trim()?.let { keyWords ->
                if (TextUtils.isEmpty(keyWords)) {
                    clearSearch()
                } else {
                    binding?.ivInputClear?.visibility = View.VISIBLE
                    viewModel.searchByKeyWords(keyWords)
                }
            } ?: run {
                // Reached only when the Editable is null; the clear icon is hidden and no search
                // runs.
                binding?.ivInputClear?.visibility = View.GONE
            }
        }

    }

    /**
     * Returns true for every action id, so the event is consumed even when it is not the search
     * action.
     */
    private val editorActionListener = TextView.OnEditorActionListener { view, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            binding?.etInputSearch?.text?.toString()?.trim()?.let { keyWords ->
                if (!TextUtils.isEmpty(keyWords)) {
                    // Each explicit search resets the view model's recorded keywords first; the
                    // text watcher's path does not do this.
                    viewModel.lastSearchKeyWords = ""
                    viewModel.searchByKeyWords(keyWords)
                    KeyboardUtils.hideKeyboard(mActivity, view)
                }
            }
        }
        true
    }
    private val resultClickListener = View.OnClickListener { handleOnResultItemClick(it) }

    /**
     * 点击了搜索结果某一项
     */
    private fun handleOnResultItemClick(view: View) {
        // Rows carry their adapter position as an Int tag; a click on a view with any other tag is
        // ignored.
        if (view.tag !is Int) {
            return
        }
        val resultData = resultAdapter?.dataSource
        val position = view.tag as Int
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: $tag handleOnResultItemClick position=$position")
        }

        // With no adapter yet there is no cursor, and the click does nothing.
        if (resultData != null) {
            val intent = Intent()
            // Columns 0 and 1 of the cursor row supply the GUID and NAME extras.
            intent.putExtra("GUID", resultData.getString(position, 0))
            intent.putExtra("NAME", resultData.getString(position, 1))
            // EXTRA_KEY is the last keywords with an asterisk appended, so "cat" gives "cat*",
            // while KEY carries them unchanged.
            intent.putExtra("EXTRA_KEY", viewModel.lastSearchKeyWords + "*")
            intent.putExtra("POSITION", position)
            intent.putExtra("NOTEBOOK_GUID", resultData.getGuid(position))
            intent.putExtra("KEY", viewModel.lastSearchKeyWords)
            intent.putExtra("FILTER_BY", 3)
            intent.putExtra("SHOW_LEFT_FRAGMENT", true)
            intent.putExtra("ACTION_CAUSE", 8)
            intent.setClass(mActivity.applicationContext,
                    FeatureFlags.NoteActivityProvider.getActivityClass())
            // Started through the base fragment with request code 2101.
            handleFragmentAction(this, intent, 2101, null)
        }
    }

    private fun onLoadingChanged(loading: Boolean?) {
        // A null value falls into the else branch and hides the layout, just as false does.
        if (loading == true) {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "EVER_MARKER: $tag showLoading")
            }
            this@EMExcerptSearchFragment.loading = true
            // The flag is written before the coroutine runs, and the coroutine applies the
            // visibility only if the flag still matches; with Dispatchers.Unconfined the block
            // starts at once on the calling thread.
            lifecycleScope.launch(Dispatchers.Unconfined) {
                if (this@EMExcerptSearchFragment.loading) {
                    binding?.loadingLayout?.visibility = View.VISIBLE
                }
            }
        } else {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "EVER_MARKER: $tag hideLoading")
            }
            this@EMExcerptSearchFragment.loading = false
            lifecycleScope.launch(Dispatchers.Unconfined) {
                if (!this@EMExcerptSearchFragment.loading) {
                    binding?.loadingLayout?.visibility = View.GONE
                }
            }
        }
    }

    private fun showSearchResult(resultData: NoteListCursor) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null,
                    "EVER_MARKER: $tag showSearchResult mAdapter=$resultAdapter, resultData=$resultData")
        }
        // A result with zero rows shows the empty layout and also empties the adapter, so rows
        // from an earlier query are not left on screen.
        if (resultData.count <= 0) {
            // 显示空列表
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "EVER_MARKER: $tag showEmptyView")
            }
            // These visibility changes, like those in hideEmptyView, run in lifecycleScope on the
            // main dispatcher, so they are cancelled if the lifecycle is destroyed first.
            lifecycleScope.launch(Dispatchers.Main) {
                binding?.emptyResultLayout?.visibility = View.VISIBLE
            }

            clearSearchResult()
        } else {
            // 隐藏空列表
            hideEmptyView()

            // The first non-empty result builds the adapter and wires the row click listener; each
            // later result only replaces its cursor and scrolls the list back to the top.
            if (resultAdapter == null) {
                resultAdapter = EMExcerptSearchResultAdapter(resultData, mActivity)
                resultAdapter?.clickListener = resultClickListener
                binding?.recyclerView?.adapter = resultAdapter
            } else {
                resultAdapter?.dataSource = resultData
                binding?.recyclerView?.scrollToPosition(0)
            }
        }
    }

    /**
     * 移除空结果列表视图
     */
    fun hideEmptyView() {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "EVER_MARKER: $tag hideEmptyView")
        }
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.emptyResultLayout?.visibility = View.GONE
        }
    }

    /**
     * 点击了清除全部搜索文本
     */
    private fun clearSearch() {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "EVER_MARKER: $tag clearSearch")
        }
        clearSearchResult()
        hideEmptyView()
        binding?.ivInputClear?.visibility = View.GONE
        viewModel.lastSearchKeyWords = ""
        // The keyboard is opened again so a new query can be typed at once.
        showKeyBoard(binding?.etInputSearch)
    }

    /**
     * 清除搜索结果列表
     */
    fun clearSearchResult() {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "EVER_MARKER: $tag clearSearchResult")
        }

        resultAdapter?.let {
            // The count is taken before clearResults so the removal notice covers the rows that
            // were shown: 5 rows notify positions 0 to 4.
            val itemCount = it.itemCount
            it.clearResults()
            it.notifyItemRangeRemoved(0, itemCount)
        }
    }

    private fun hideKeyBoard(input: EditText?) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "EVER_MARKER: $tag hideKeyBoard")
        }

        input?.let {
            // Hides the keyboard using the field's window token with no flags; a null field skips
            // the call.
            KeyboardUtils.hideKeyboard(mActivity, it.windowToken, 0)
        }
    }

    private fun showKeyBoard(input: EditText?) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "EVER_MARKER: $tag showKeyBoard")
        }

        input?.let {
            KeyboardUtils.showKeyboard(mActivity, input)
        }
    }

    override fun getDialogId(): Int {
        // Always the companion's DEFAULT_DIALOG_ID.
        return DEFAULT_DIALOG_ID
    }

    override fun getFragmentName(): String {
        return ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

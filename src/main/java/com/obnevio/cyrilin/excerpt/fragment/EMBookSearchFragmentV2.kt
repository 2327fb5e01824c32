/*
 * Screen for finding a book, either by typed keywords or by a scanned EAN-13 ISBN, then listing
 * the matches or going straight to excerpt editing. The IME search action and the scanner's result
 * both call the view model's keyword search. The view model's results, loading and message
 * LiveData are observed for the view's lifetime. Results pass through onBookSearchResult, which
 * either opens the editor on the first match after a scan or binds the list. The fragment
 * registers with the event bus in onCreateView and unregisters in onDestroy, and it finishes its
 * activity when a NewExcerptEvent arrives.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.annotation.Keep
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.ViewActionListener
import com.evernote.util.KeyboardUtils
import com.google.zxing.BarcodeFormat
import com.obnevio.R
import com.obnevio.databinding.LayoutFragmentCyrilinBookSearchBinding
import com.obnevio.discoveryinxiang.util.ShareImageHelper
import com.obnevio.cyrilin.camera.SimpleScanActivity
import com.obnevio.cyrilin.excerpt.activity.EMExcerptEditActivity
import com.obnevio.cyrilin.excerpt.adapter.EMBookListAdapterV2
import com.obnevio.cyrilin.excerpt.event.NewExcerptEvent
import com.obnevio.cyrilin.excerpt.model.BookItemModel
import com.obnevio.cyrilin.excerpt.vm.EMBookSearchViewModelV2
import com.obnevio.rxbus.RxBusSubscribe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import com.obnevio.rxbus.RxBus as EventBus

/**
 * @Package com.obnevio.cyrilin.excerpt.fragment
 * @Description: 搜索读过的书
 */
class EMBookSearchFragmentV2 : EvernoteFragment() {

    /**
     * Prefixed to every message that generateLog writes.
     */
    private val logTag = "EMBookSearchFragmentV2"

    private val viewModel: EMBookSearchViewModelV2 by viewModels()
    /**
     * Non-null only between onCreateView and onDestroyView, so every later use goes through a safe
     * call.
     */
    var viewBinding: LayoutFragmentCyrilinBookSearchBinding? = null
        private set
    /**
     * Created on the first non-empty result and dropped with the view, so a recreated view gets a
     * fresh adapter.
     */
    private var bookListAdapter: EMBookListAdapterV2? = null

    /**
     * Passed to the scanner and matched again in onActivityResult.
     */
    private val scanRequestCode = 999
    /**
     * True while the next search result comes from a scan, telling onBookSearchResult to open the
     * editor instead of the list.
     */
    private var openEditOnResult = false

    override fun getFragmentName(): String = ""

    override fun getDialogId(): Int = DIALOG_ID_NONE

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        generateLog(Log.INFO, "onActivityResult data=$data")
        // A cancelled or failed scan returns here, skipping even the super call.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            scanRequestCode -> {
                val isbn = data?.getStringExtra("extra_scan_result")
                generateLog(Log.INFO, "onActivityResult isbn=$isbn")
                // A missing extra triggers no search and leaves the flag false.
                isbn?.let {
                    viewModel.searchBookByKeywords(it)
                    openEditOnResult = true
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        viewBinding = LayoutFragmentCyrilinBookSearchBinding.inflate(inflater, container, false)

        viewBinding?.bookList?.also {
            it.layoutManager = LinearLayoutManager(mActivity)
        }

        viewBinding?.also {
            // Pull-to-refresh is switched off; the layout is used only for display.
            it.refreshLayout.isEnabled = false
            it.refreshLayout.isRefreshing = false
            it.backButton.setOnClickListener(ViewActionListener(this, 5))
            it.bookInfoInput.addTextChangedListener(searchTextWatcher)
            it.bookInfoInput.imeOptions = EditorInfo.IME_ACTION_SEARCH
            it.bookInfoInput.setOnEditorActionListener(editorActionListener)
            it.bookItemCreateLayout.createButton
                .setOnClickListener { EMExcerptEditActivity.startNewExcerpt(mActivity, false) }
            it.clearButton.setOnClickListener {
                clearSearchInput()
            }
            it.scanButton.setOnClickListener {
                // Only EAN-13, the barcode format of ISBN-13, is accepted by the scanner.
                val scanTypes = arrayListOf(BarcodeFormat.EAN_13.name)
                SimpleScanActivity.startFromFragment(
                    this,
                    scanTypes,
                    scanRequestCode,
                    resources.getString(R.string.txt_hint_scan_isbn)
                )
            }
        }

        viewBinding?.also {
            // The input is focused with the keyboard raised, so typing can start at once.
            it.bookInfoInput.requestFocus()
            KeyboardUtils.showKeyboard(mActivity, it.bookInfoInput)
        }

        // Observers are tied to viewLifecycleOwner, so they stop before onDestroyView clears the
        // binding.
        viewModel.resultsLiveData
            .observe(
                viewLifecycleOwner,
                Observer {
                    onBookSearchResult(it)
                }
            )
        viewModel.loading
            .observe(
                viewLifecycleOwner,
                Observer {
                    onLoadingChanged(it)
                }
            )
        viewModel.message
            .observe(
                viewLifecycleOwner,
                BookSearchV2ToastObserver.INSTANCE
            )

        // Registers this fragment for its RxBusSubscribe methods, such as onNewExcerpt.
        EventBus.getDefault().register(this)

        return viewBinding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases view references while the fragment itself may live on.
        viewBinding = null
        bookListAdapter = null
    }

    @RxBusSubscribe
    @Keep
    fun onNewExcerpt(newExcerptEvent: NewExcerptEvent) {
        generateLog(Log.INFO, "onNewExcerpt received")
        finishActivity()
    }

    /**
     * True shows a loading dialog and false dismisses it; the observer is the only caller.
     */
    private fun onLoadingChanged(loading: Boolean) {
        if (loading) {
            generateLog(Log.DEBUG, "showLoading")
            ShareImageHelper.showLoadingDialog(mActivity, R.string.loading, true)
        } else {
            generateLog(Log.DEBUG, "hideLoading")
            ShareImageHelper.dismissLoadingDialog()
        }
    }

    /**
     * Empties the input and the list at once, then posts hiding the bottom bar, refocusing and
     * showing the keyboard to the main dispatcher.
     */
    internal fun clearSearchInput() {
        viewBinding?.also {
            it.bookInfoInput.setText("")
            it.clearButton.visibility = View.GONE
            bookListAdapter?.clearList()
            generateLog(Log.DEBUG, "hideActionBottom")
            // Runs after the current call returns, so viewBinding is read again because the view
            // may be gone by then.
            lifecycleScope.launch(Dispatchers.Main) {
                viewBinding?.actionBottomLayout?.visibility = View.GONE
                viewBinding?.bookInfoInput?.requestFocus()
                KeyboardUtils.showKeyboard(mActivity, viewBinding?.bookInfoInput)
            }
        }
    }

    inner class BookSearchV2EditorActionListener : TextView.OnEditorActionListener {

        override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The text is trimmed, so an input of " abc " searches for "abc".
                viewBinding?.bookInfoInput?.text?.toString()?.trim()?.also {
                    viewModel.searchBookByKeywords(it)
                    KeyboardUtils.hideKeyboard(mActivity, view)
                }
            }
            // Returning true consumes every editor action, not only search.
            return true
        }
    }

    private val editorActionListener = BookSearchV2EditorActionListener()

    inner class BookSearchV2TextWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(str: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // The clear button is shown only while the input holds text.
        override fun afterTextChanged(str: Editable?) {
            if (TextUtils.isEmpty(str?.toString())) {
                viewBinding?.also {
                    it.clearButton.visibility = View.GONE
                }
            } else {
                viewBinding?.also {
                    it.clearButton.visibility = View.VISIBLE
                }
            }
        }
    }

    private val searchTextWatcher = BookSearchV2TextWatcher()

    /**
     * After a scan with at least one match, the editor opens on the first book and the list is not
     * touched; for example, three matches open results[0]. A scan with no match shows the empty
     * view. Either way, the flag is reset, so only one result is treated as a scan result.
     */
    private fun onBookSearchResult(results: List<BookItemModel>?) {
        if (openEditOnResult) {
            if (results == null || results.isEmpty()) {
                bindSearchResult(results)
            } else {
                val book = results[0]
                EMExcerptEditActivity.startEditForBook(
                    mActivity,
                    book,
                    0
                )
            }
            openEditOnResult = false
        } else {
            bindSearchResult(results)
        }
    }

    /**
     * The bottom bar is shown for every result, including an empty one. A null or empty result
     * shows the empty view and hides the list, leaving the adapter's old items in place but
     * hidden. Otherwise the adapter is created on the first call and updated on later ones.
     */
    private fun bindSearchResult(result: List<BookItemModel>?) {
        generateLog(Log.DEBUG, "bindBookSearchResult")
        generateLog(Log.DEBUG, "showActionBottom")
        lifecycleScope.launch(Dispatchers.Main) {
            viewBinding?.actionBottomLayout?.visibility = View.VISIBLE
        }
        if (result == null || result.isEmpty()) {
            generateLog(Log.DEBUG, "showEmptyView")
            lifecycleScope.launch(Dispatchers.Main) {
                viewBinding?.bookListEmptyView?.visibility = View.VISIBLE
                viewBinding?.bookList?.visibility = View.GONE
            }
            return
        }
        generateLog(Log.DEBUG, "hideEmptyView")
        lifecycleScope.launch(Dispatchers.Main) {
            viewBinding?.bookListEmptyView?.visibility = View.GONE
            viewBinding?.bookList?.visibility = View.VISIBLE
        }
        val adapter = bookListAdapter
        if (adapter == null) {
            // A mutable copy is given to the adapter, so later changes never touch the LiveData's
            // list.
            bookListAdapter = EMBookListAdapterV2(mActivity, result.toMutableList())
            viewBinding?.bookList?.adapter = bookListAdapter
        } else {
            adapter.updateBookList(result)
        }
    }

    private fun generateLog(priority: Int, log: String) {
        // Only priorities that Timber reports as loggable are written, with a null tag and the
        // marker prefix.
        if (Logger.isLoggable(priority, null)) {
            Logger.log(priority, null, null, "EVER_MARKER: $logTag $log")
        }
    }

    /**
     * Static entry points that take the fragment as an argument, callable from Java.
     */
    companion object {
        /** The scan button's click: forwarded to scanButton, so its own listener opens the ISBN scanner. */
        @JvmStatic
        fun onScanIsbnClicked(fragment: EMBookSearchFragmentV2, view: android.view.View) =
            fragment.requireView().findViewById<android.view.View>(R.id.scan_button).performClick()

        /** The loading state, shown or hidden as the loading observer does (null hides it). */
        @JvmStatic
        fun onBooleanChanged(fragment: EMBookSearchFragmentV2, loading: Boolean?) = fragment.onLoadingChanged(loading == true)


        /**
         * Returned by getDialogId.
         */
        const val DIALOG_ID_NONE = 0

    }

}

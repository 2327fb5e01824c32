/*
 * Runs a book search screen where the user types a keyword or scans a barcode, sees paged results,
 * and opens the excerpt editor for a confirmed book. Typed text is stored as the view model's
 * keywords, and a refresh of the adapter reloads the paging data collected from the view model. A
 * scanned code goes to the view model's confirmBook, and the answer comes back through the
 * confirmedBook observer, which opens the editor and posts a ResultHandleEvent. LiveData observers
 * switch the loading layout, the empty-result layout and the bottom bar animation. The event bus,
 * the forever observer and the load state listener are set up in onCreateView and removed in
 * onDestroyView, so those two methods must stay paired.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.expungeuser.fragment.ExpungeClickListener
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.google.zxing.BarcodeFormat
import com.obnevio.R
import com.obnevio.databinding.LayoutFragmentCyrilinBookSearchBinding
import com.obnevio.cyrilin.camera.SimpleScanActivity
import com.obnevio.cyrilin.camera.event.ResultHandleEvent
import com.obnevio.cyrilin.camera.event.ScanResultEvent
import com.obnevio.cyrilin.excerpt.activity.EMExcerptEditActivity
import com.obnevio.cyrilin.excerpt.adapter.EMBookListAdapter
import com.obnevio.cyrilin.excerpt.adapter.FooterLoadAdapter
import com.obnevio.cyrilin.excerpt.event.NewExcerptEvent
import com.obnevio.cyrilin.excerpt.model.BookItemModel
import com.obnevio.cyrilin.excerpt.vm.EMBookSearchViewModel
import com.obnevio.rxbus.RxBusSubscribe
import app.auth.ClickThrottle as ClickUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import com.obnevio.rxbus.RxBus as EventBus

/**
 * Holds the view binding, the view model, the paging adapter and the listeners that join them, for
 * one search screen.
 */
class EMBookSearchFragment : EvernoteFragment() {

    /**
     * Set in onCreateView, and read with safe calls everywhere else, so a callback that runs
     * without a view does nothing.
     */
    var binding: LayoutFragmentCyrilinBookSearchBinding? = null
        private set

    private val tag = "EMBookSearchFragment"

    /**
     * Kept so that onDestroyView can remove exactly the listener instance that onCreateView added
     * to the adapter.
     */
    private var loadStateListener: ((CombinedLoadStates) -> Unit)? = null

    /**
     * The pending delayed hide of the empty layout; showEmptyView and hideEmptyView cancel it so
     * that only the latest request takes effect.
     */
    private var hideEmptyJob: Job? = null

    override fun getFragmentName() = ""

    override fun getDialogId() = 0

    internal val viewModel: EMBookSearchViewModel by viewModels()

    /**
     * Must stay lazy: properties are initialised in declaration order, and clickListener is
     * declared below, so an eager adapter would receive a null listener.
     */
    internal val adapter: EMBookListAdapter by lazy { EMBookListAdapter(mActivity, clickListener) }

    private val clickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.boot_item_create_layout -> {
                // Repeated taps within the throttle window are ignored, so the list is cleared at
                // most once per burst.
                if (!ClickUtils.isRapidClick()) {
                    viewModel.clearBookList()
                }
            }
        }
    }

    /**
     * Compared against requestCode in onActivityResult to pick out the scan result.
     */
    private val scanRequestCode = 999

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflated without attaching, since the fragment manager adds the returned root itself.
        binding = LayoutFragmentCyrilinBookSearchBinding.inflate(inflater, container, false)

        binding?.apply {
            bookList.layoutManager = LinearLayoutManager(mActivity)
            // Pull-to-refresh is turned off; reloads come only from adapter.refresh().
            refreshLayout.isEnabled = false
            refreshLayout.isRefreshing = false

            // 返回
            backButton.setOnClickListener { finishActivity() }
            // 输入框内容更新
            bookInfoInput.addTextChangedListener(searchTextWatcher)
            // 修改软键盘的回车键名为搜索
            bookInfoInput.imeOptions = EditorInfo.IME_ACTION_SEARCH
            bookInfoInput.setOnEditorActionListener(editorActionListener)
            // 创建
            bookItemCreateLayout.quickAddActionBottomLayout.setOnClickListener(ExpungeClickListener(this@EMBookSearchFragment, 5))
            // 清空输入
            clearButton.setOnClickListener { v ->
                bookInfoInput.setText("")
                // The text change above has already hidden this button through the text watcher;
                // setting it again keeps it hidden.
                v.visibility = View.GONE
                showKeyboard(bookInfoInput)
            }
            // 扫码
            scanButton.setOnClickListener { v ->
                openScanPage(v)
            }
            bookList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // 监听滑动事件，并在滑动开始时隐藏软键盘
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        hideKeyboard(bookInfoInput)
                    }
                }
            })

            // Focus and the keyboard are given to the input so the user can type as soon as the
            // screen opens.
            bookInfoInput.requestFocus()
            showKeyboard(bookInfoInput)

            val listener = LoadStateListener(this@EMBookSearchFragment)
            loadStateListener = listener
            // The listener is removed again in onDestroyView.
            adapter.addLoadStateListener(listener)

            // The footer adapter shows the append load state below the last result.
            bookList.adapter = adapter.withLoadStateFooter(footer = FooterLoadAdapter(mActivity))
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops an unfinished submitData when a newer PagingData arrives, and
            // the collection stops when the view lifecycle ends.
            viewModel.pagingData.collectLatest { pagingData ->
                adapter.submitData(pagingData)
            }
        }

        // observeForever is not tied to the view lifecycle, so onDestroyView must call
        // removeObserver, or this fragment keeps receiving books after its view is gone.
        viewModel.confirmedBook.observeForever(bookListObserver)

        // 加载中状态
        viewModel.loadingLiveData.observe(viewLifecycleOwner) { loading ->
            if (loading) {
                showLoading()
            } else {
                hideLoading()
            }
        }
        // 错误状态
        viewModel.message.observe(viewLifecycleOwner) { }
        // 搜索结果为空
        viewModel.emptyLiveData.observe(viewLifecycleOwner) { isEmpty ->
            if (isEmpty) {
                showEmptyView()
            } else {
                hideEmptyView()
            }
        }

        // 书本菜单展示
        viewModel.actionBottomLiveData.observe(viewLifecycleOwner) { isShow ->
            if (isShow) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "EVER_MARKER: $tag showActionBottom")
                }
                // Launched on the fragment's lifecycleScope, so the animation is dropped if the
                // fragment is destroyed first.
                lifecycleScope.launch(Dispatchers.Main) {
                    // 显示书本菜单栏
                    binding?.bookItemCreateLayout?.quickAddActionBottomLayout?.run {
                        alpha = 1F
                        // The bar starts offset by its bottom edge in the parent and slides to 0
                        // in 250 ms; alpha is reset to 1 only when it is shown.
                        val distance = bottom
                        val translation = distance.toFloat()
                        ObjectAnimator.ofFloat(this, "translationY", translation, 0F).apply {
                            duration = 250
                            start()
                        }
                    }
                }
            } else {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "EVER_MARKER: $tag hideActionBottom")
                }
                lifecycleScope.launch(Dispatchers.Main) {
                    // 隐藏书本菜单栏
                    binding?.bookItemCreateLayout?.quickAddActionBottomLayout?.run {
                        val distance = bottom
                        val translation = distance.toFloat()
                        // The reverse slide, from 0 down by the same offset; alpha is left as it
                        // is.
                        ObjectAnimator.ofFloat(this, "translationY", 0F, translation).apply {
                            duration = 250
                            start()
                        }
                    }
                }
            }
        }

        // Must come before any ScanResultEvent or NewExcerptEvent can reach this fragment; undone
        // in onDestroyView.
        EventBus.getDefault().register(this)

        return binding?.root
    }

    private val searchTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            val newKeyWord = s?.toString()?.trim()
            // TextUtils.isEmpty treats null and "" alike, so a field of only spaces is handled
            // like an empty field, clearing the results.
            if (TextUtils.isEmpty(newKeyWord)) {
                binding?.clearButton?.visibility = View.GONE
                doClear()
                return
            } else {
                binding?.clearButton?.visibility = View.VISIBLE
            }

            // Only a changed keyword starts a search: typing "abc " after "abc" trims to "abc",
            // which matches the stored keywords, so no refresh runs.
            if (newKeyWord != null &&
                !TextUtils.equals(newKeyWord, viewModel.keywords)
            ) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(
                        3, null, null,
                        "EVER_MARKER: $tag afterTextChanged last=${viewModel.keywords}, cur=$newKeyWord "
                    )
                }
                // 刷新列表
                trySearch(newKeyWord)
            }
        }
    }

    /**
     * Both branches return true, so every editor action is consumed here, not only the search
     * action.
     */
    private val editorActionListener = TextView.OnEditorActionListener { v, actionId, event ->
        // 当 actionId 为 EditorInfo.IME_ACTION_SEARCH 时，表示按下的是搜索按钮
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "EVER_MARKER: $tag IME_ACTION_SEARCH")
            }
            binding?.also {
                it.bookInfoInput.text?.toString()?.trim()?.also { input ->
                    if (!TextUtils.isEmpty(input)) {
                        // An empty or blank input is ignored, and the keyboard stays open.
                        trySearch(input)
                        hideKeyboard(binding?.bookInfoInput)
                    }
                }
            }
            // 返回 true 表示事件已经被消费
            true
        } else {
            true
        }
    }

    internal fun handleLoadStateError(s: CombinedLoadStates) {
        // Checks prepend, then append, then refresh, so when both append and refresh have failed
        // only the append error is shown.
        val error = when {
            s.prepend is LoadState.Error -> s.prepend as LoadState.Error
            s.append is LoadState.Error -> s.append as LoadState.Error
            s.refresh is LoadState.Error -> s.refresh as LoadState.Error
            else -> null
        }

        // 显示错误信息
        if (error != null) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "EVER_MARKER: $tag handleLoadStateError LoadState.Error: $error")
            }
            // The toast text is the exception's message, shown for Toast.LENGTH_LONG.
            val errorMessage = error.error.message.toString()
            ToastUtils.show(errorMessage, Toast.LENGTH_LONG)
        }
    }

    private fun doClear() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EVER_MARKER: $tag doClear")
        }
        // Clearing the keywords first means the refresh below loads with an empty keyword, and the
        // next typed word always differs from it.
        viewModel.keywords = ""
        viewModel.clearBookList()
        doRefresh()
    }

    private fun doRefresh() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EVER_MARKER: $tag doRefresh")
        }
        // refresh() makes the paging source load again from the start, so it picks up the keywords
        // just set in the view model.
        adapter.refresh()
    }

    private fun showLoading() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EVER_MARKER: $tag showLoading")
        }
        // The loading layout is shown at once, but hidden with a 500 ms delay.
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.loadingLayout?.visibility = View.VISIBLE
        }
    }

    private fun hideLoading() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EVER_MARKER: $tag hideLoading")
        }
        // Waits off the main thread and then switches back to Main to change visibility.
        lifecycleScope.launch(Dispatchers.IO) {
            delay(500)
            withContext(Dispatchers.Main) {
                binding?.loadingLayout?.visibility = View.GONE
            }
        }
    }

    private fun openScanPage(v: View) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EVER_MARKER: $tag openScanPage")
        }
        if (!ClickUtils.isRapidClick()) {
            // The scanner is limited to the EAN_13 format and given the ISBN hint text.
            SimpleScanActivity.createIntent(
                mActivity,
                arrayListOf(BarcodeFormat.EAN_13.name),
                resources.getString(R.string.txt_hint_scan_isbn)
            ).also {
                mActivity.startActivity(it)
            }
        }
    }

    /**
     * Receives the view model's answer to confirmBook, whether the code came from the event bus or
     * from onActivityResult.
     */
    private val bookListObserver = Observer<BookItemModel?> { book ->
        hideLoading()
        // A null book tells the scan side the lookup failed.
        if (book == null) {
            notifyScanResult(false)
        } else {
            if (Logger.isLoggable(3, null)) {
                Logger.log(
                    3, null, null,
                    "EVER_MARKER: $tag tryBookCreate book=${book.name}, isbn=${book.isbn}, flag=1"
                )
            }
            // 跳转到 富文本编辑详情
            EMExcerptEditActivity.startEditForBook(mActivity, book, 1)
            // The scan side is told of success only after the editor has been started with flag 1.
            notifyScanResult(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $tag onActivityResult data=$data")
        }
        // Cancelled or failed results are ignored, and then super is not called either.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            scanRequestCode -> {
                // A missing extra gives a null ISBN, and then nothing is confirmed.
                val isbn = data?.getStringExtra("extra_scan_result")
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_MARKER: $tag onActivityResult isbn=$isbn")
                }
                isbn?.also {
                    // The loading layout is hidden again by bookListObserver when the book
                    // arrives.
                    viewModel.confirmBook(it)
                    showLoading()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    @RxBusSubscribe
    @Keep
    fun onNewExcerpt(newExcerptEvent: NewExcerptEvent) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $tag onNewExcerpt received")
        }
        // Closes the host activity once a new excerpt has been made.
        finishActivity()
    }

    @RxBusSubscribe
    @Keep
    fun onScanResultEvent(resultEvent: ScanResultEvent) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $tag onScanResultEvent received")
        }
        // Passes the scanned text on unchanged; the answer comes back through bookListObserver as
        // a ResultHandleEvent.
        handleScanResult(result = resultEvent.result)
    }

    private fun handleScanResult(result: String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $tag handleScanResult result=$result")
        }
        viewModel.confirmBook(result)
    }

    private fun notifyScanResult(result: Boolean) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $tag notifyScanResult result=$result")
        }
        // Carries true when the editor was opened and false when the lookup gave no book.
        EventBus.getDefault().post(ResultHandleEvent(result))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the three registrations from onCreateView; the listener field is cleared so it
        // cannot be removed twice.
        EventBus.getDefault().unregister(this)
        viewModel.confirmedBook.removeObserver(bookListObserver)
        loadStateListener?.let { adapter.removeLoadStateListener(it) }
        loadStateListener = null
    }

    internal fun showServerErrorToast() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EVER_MARKER: $tag showServerErrorToast")
        }
        ToastUtils.show(R.string.txt_tip_service_unavailable)
    }

    internal fun showNetworkErrorToast() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EVER_MARKER: $tag showNetWorkErrorToast")
        }
        ToastUtils.show(R.string.txt_tip_network_unavailable)
    }

    // 未搜到相关 id
    internal fun showEmptyView() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EVER_MARKER: $tag showEmptyView")
        }
        // Cancels a pending delayed hide so that a hide requested 200 ms earlier cannot override
        // this show.
        hideEmptyJob?.cancel()
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.bookList?.visibility = View.GONE
            binding?.searchResultEmptyLayout?.visibility = View.VISIBLE
        }
    }
    // 隐藏 未搜到相关 id
    internal fun hideEmptyView() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EVER_MARKER: $tag hideEmptyView")
        }
        hideEmptyJob?.cancel()
        // Waits 500 ms before showing the list again; a later showEmptyView within that window
        // cancels this job.
        hideEmptyJob = lifecycleScope.launch(Dispatchers.Main) {
            delay(500)
            binding?.bookList?.visibility = View.VISIBLE
            binding?.searchResultEmptyLayout?.visibility = View.GONE
        }
    }

    private fun trySearch(keyWord: String) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EVER_MARKER: $tag initView trySearch keyWord=$keyWord")
        }
        // The view model reads these keywords when the refresh below reloads the list.
        viewModel.keywords = keyWord
        doRefresh()
    }

    private fun hideKeyboard(editText: EditText?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EVER_MARKER: $tag hideKeyBoard")
        }
        if (editText != null) {
            // Uses the field's window token; a null field leaves the keyboard as it is.
            KeyboardUtils.hideKeyboard(mActivity, editText.windowToken, 0)
        }
    }

    internal fun showKeyboard(editText: EditText?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "EVER_MARKER: $tag showKeyBoard")
        }
        // A null field is skipped, so no keyboard request is made.
        if (editText != null) {
            KeyboardUtils.showKeyboard(mActivity, editText)
        }
    }

    companion object {
        /** The view model's loading state: shows or hides the loading layout (null counts as not loading). */
        @JvmStatic
        fun onLoadingStateChanged(fragment: EMBookSearchFragment, loading: Boolean?) {
            // Only true shows the loading layout; false and null both go through the delayed hide.
            if (loading == true) {
                fragment.showLoading()
            } else {
                fragment.hideLoading()
            }
        }
    }
}

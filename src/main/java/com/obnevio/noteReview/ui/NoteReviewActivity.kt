/*
 * Runs the note review screen: a ViewPager2 with one page per NoteReviewMeta, turned only by the
 * bottom-bar buttons and never by swiping. onCreate wires the pager, the buttons and four LiveData
 * observers on the view model, then asks it to fetch data. The buttons only change
 * viewModel.selectedIndex. The PositionChangeAction observer moves the pager to that index, and
 * onPageSelected writes the index back and caches the page fragment. When the screen pauses, the
 * current note's guid is saved per user, reported to the server and announced to the home-screen
 * widget by broadcast.
 */
package com.obnevio.noteReview.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isInvisible
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.ViewPager2
import app.clicklisteners.ViewClickDispatcher
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.NewNoteActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.databinding.ActivityNoteReviewBinding
import com.obnevio.noteReview.NoteReviewPageTransformer
import com.obnevio.noteReview.adapter.NoteReviewPagerAdapter
import com.obnevio.noteReview.vm.NoteReviewCache
import com.obnevio.noteReview.vm.NoteReviewViewModel
import com.obnevio.noteReview.vm.WidgetAction
import logging3.Timber as Logger
import app.review.NoteReviewMeta

// 笔记回顾主页面
class NoteReviewActivity : EvernoteFragmentActivity()  {

    /**
     * Holds the screen state read by every handler here (selectedIndex, pagerData,
     * toolsVisibility, latestNoteGuid), so the click handlers only change values and the observers
     * redraw the views.
     */
    internal val viewModel: NoteReviewViewModel by viewModels()

    // ViewBinding对象
    internal var binding: ActivityNoteReviewBinding? = null

    // ViewPager2适配器
    private var pagerAdapter: NoteReviewPagerAdapter? = null

    // 主内容Fragment引用
    private var mainFragment: EvernoteFragment? = null

    // 空数据页
    private var emptyView: View? = null

    // 页面滑动偏移量
    private var pageOffset: Float = 0F

    // ViewPager页面滑动监听器
    private val pageChangeCallback by lazy {
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                pageOffset = positionOffset
            }

            /**
             * Copies the settled page into selectedIndex so both stay in step, and caches its
             * fragment as the fallback used by getMainFragment.
             */
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewModel.selectedIndex.value = position
                mainFragment = pagerAdapter?.getFragment(position)
            }
        }
    }

    companion object {

        const val INITIAL_POSITION = 0

        /** The catalog click: opens the catalog of the reviewed notes. */
        @JvmStatic
        fun onCatalogClick(activity: NoteReviewActivity, view: View) = activity.onCatalogClick()

        /** The next-page click. */
        @JvmStatic
        fun onNextClick(activity: NoteReviewActivity, view: View) = activity.onNextClick()

        /** The edit click: opens the note of the current page in the editor. */
        @JvmStatic
        fun onEditClick(activity: NoteReviewActivity, view: View) = activity.onEditClick()

        /**
         * Observer of selectedIndex; a null index is treated as page 0 before the pager is moved
         * and the bottom bar is recomputed.
         */
        private class PositionChangeAction(private val activity: NoteReviewActivity) : (Int?) -> Unit {
            override fun invoke(position: Int?) {
                activity.run {
                    // 翻页按钮只修改选中位置，由此同步到ViewPager
                    binding?.viewPager?.currentItem = position ?: 0
                    updateBottomBar()
                }
            }
        }

        private class ListChangeHandler(private val activity: NoteReviewActivity) : (List<NoteReviewMeta>?) -> Unit {
            override fun invoke(list: List<NoteReviewMeta>?) {
                activity.run {
                    pagerAdapter?.setCatalogItems(list.orEmpty())
                    updateBottomBar()
                    // Entries whose guid is "-1" are not counted as notes, so a list such as
                    // ["-1"] still shows the empty page; the adapter above still receives the full
                    // list.
                    if (list.isNullOrEmpty() || list.filterNot { it.guid == "-1" }.isEmpty()) {
                        // 在列表为空或不含真实笔记时展示空页面
                        showEmptyView()
                    } else {
                        hideEmptyView()
                    }
                }
            }
        }

        private class BottomBarVisibilityHandler(private val activity: NoteReviewActivity) : (Int?) -> Unit {
            // The value goes straight to View.visibility (VISIBLE, INVISIBLE or GONE).
            override fun invoke(visibility: Int?) {
                // A null value hides the bar but keeps its space, because INVISIBLE is used rather
                // than GONE.
                activity.binding?.bottomBar?.root?.visibility = visibility ?: View.INVISIBLE
            }
        }

        /**
         * Observer of latestNoteGuid: a blank guid disables the edit button and dims it to half
         * alpha, the same styling that onResume applies from hasLatestNote().
         */
        private class ButtonStateHandler(private val activity: NoteReviewActivity) : (String) -> Unit {
            override fun invoke(guid: String) = activity.run {
                val enabled = guid.isNotBlank()
                val alpha = if (enabled) 1.0F else 0.5F
                binding?.bottomBar?.actionEdit?.isEnabled = enabled
                binding?.bottomBar?.actionEdit?.alpha = alpha
            }
        }

    }

    // 切换到上一篇或下一篇笔记
    private fun movePage(forward: Boolean) {
        // Missing values count as index 0 and size 0. The tracker event below is sent on every
        // call, even when the index did not change.
        val currentPosition = viewModel.selectedIndex.value ?: 0
        var size = viewModel.pagerData.value?.size ?: 0
        // After the pre-decrement, size is the last valid index. With 5 pages at index 4, forward
        // does nothing and backward sets 3. At index 0, backward does nothing and forward sets 1.
        if (currentPosition < --size) {
            if (forward) {
                viewModel.selectedIndex.value = currentPosition + 1
            } else if (currentPosition > 0) {
                viewModel.selectedIndex.value = currentPosition - 1
            }
        } else if (!forward && currentPosition >= 0) {
            viewModel.selectedIndex.value = currentPosition - 1
        }
        if (forward) {
            Tracker.trackEvent("review_notes", "next", "", null)
        } else {
            Tracker.trackEvent("review_notes", "last", "", null)
        }
    }

    private fun onPrevClick() {
        movePage(forward = false) // 上一页
    }

    private fun onNextClick() {
        movePage(forward = true) // 下一页
    }

    // 打开当前笔记进行编辑
    private fun onEditClick() {
        Tracker.trackEvent("review_notes", "click_edit", "", null)
        val position = viewModel.selectedIndex.value ?: 0
        // The guid of the page at selectedIndex, which may be null if pagerData has not arrived.
        val guid = viewModel.pagerData.value?.get(position)?.guid
        var openEditInNoteEditorIntent: Intent? = AccountUtils.accountManager().account.uiHelper.getViewNoteIntent(guid, true)
        // When the account helper gives no intent, an explicit NewNoteActivity intent carries the
        // guid in "note_guid" and clears any activities above an existing instance.
        if (openEditInNoteEditorIntent == null) {
            openEditInNoteEditorIntent = Intent()
            openEditInNoteEditorIntent.setClass(this, NewNoteActivity::class.java)
            openEditInNoteEditorIntent.putExtra("note_guid", guid)
            openEditInNoteEditorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // Request code 102; the result returns through onActivityResult below to the fragment of
        // the current page.
        startActivityForResult(openEditInNoteEditorIntent, 102)
    }

    // 展示笔记目录
    private fun onCatalogClick() {
        Tracker.trackEvent("review_notes", "click_menu", "", null)
        val data = viewModel.pagerData.value
        if (!data.isNullOrEmpty()) {
            // Same exclusion of guid "-1" entries as ListChangeHandler, so the catalog lists only
            // real notes.
            val reportNotes = viewModel.pagerData.value?.filterNot { it.guid == "-1" }?.toList() // 排除guid为-1的条目
            NoteReviewCatalogDialog(this, reportNotes!!, TargetNoteSelectAction(this)).show()
        }
    }

    /**
     * Prefers the adapter's fragment at selectedIndex when that index is in range, otherwise the
     * one cached by onPageSelected.
     */
    override fun getMainFragment(): EvernoteFragment? {
        var mainFragment = this.mainFragment
        val currentPosition = viewModel.selectedIndex.value ?: 0
        pagerAdapter?.let {
            if (currentPosition < it.itemCount) {
                mainFragment = it.getFragment(currentPosition)
            }
        }
        return mainFragment
    }

    private fun hideEmptyView() {
        emptyView?.visibility = View.GONE
    }

    private fun showEmptyView() {
        // A ViewStub can be inflated only once and is replaced in the hierarchy by its layout, so
        // later calls only toggle the saved view's visibility.
        if (emptyView == null) {
            emptyView = binding?.emptyViewStub?.viewStub?.inflate()
        } else {
            emptyView?.visibility = View.VISIBLE
        }
    }

    private fun onToolbarBackClick() {
        finish()
    }

    /**
     * Needed because onCreate turns off decor fitting, so content draws under the system bars.
     * Bottom padding equals navigation bottom minus top, for example 48 - 0 = 48 px. The insets
     * are returned unconsumed.
     */
    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
        val navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        val bottomHeight :Int = navigationInsets.bottom - navigationInsets.top
        view.setPadding(0, 0, 0, bottomHeight)

        // 顶部适配全面屏
        binding?.toolbar?.let { toolbar ->
            val params = toolbar.layoutParams as ViewGroup.MarginLayoutParams
            // Pushes the toolbar below the status bar, which is transparent here.
            params.topMargin = statusBarInsets.top
            toolbar.layoutParams = params
        }
        return insets
    }

    override fun getTitleText(): String {
        return ""
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    // 离开页面时上报当前笔记
    override fun onPause() {
        super.onPause()
        // Runs each time the screen leaves the foreground, including when the editor opens, so the
        // note being read is recorded.
        reportLatestNote()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }


    override fun onResume() {
        super.onResume()

        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "[EVER_BUDS] - NoteReviewActivity onResume ")
        }

        viewModel.refreshSelectedIndex()

        // 更新界面底部操作条
        val hasLatestNote = viewModel.hasLatestNote()
        val alpha = if(hasLatestNote) 1.0F else 0.5F
        binding?.bottomBar?.actionEdit?.isEnabled = hasLatestNote
        binding?.bottomBar?.actionEdit?.alpha = alpha
    }

    // 初始化功能
    override fun onCreate(savedInstanceState: Bundle?) {
        // Lets the layout draw edge to edge; applyWindowInsets then adds the padding and margin
        // that keep controls clear of the bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
        Tracker.trackEvent("review_notes", "show", "", null)
        binding = ActivityNoteReviewBinding.inflate(layoutInflater)
        if (binding != null) {
            setContentView(binding!!.root)
        }

        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets -> applyWindowInsets(view, insets) }

        val windowInsetsControllerCompat = WindowInsetsControllerCompat(window, window.decorView)
        // Dark status bar icons, for contrast against the transparent status bar set in
        // setStatusBarColor.
        windowInsetsControllerCompat.isAppearanceLightStatusBars = true

        binding?.toolbarBack?.setOnClickListener { onToolbarBackClick() }
        binding?.toolbarSetting?.setOnClickListener(ViewClickDispatcher(this, 10))

        // The adapter is created only once and is bound to this activity and its pager.
        if (pagerAdapter == null) {
            pagerAdapter = NoteReviewPagerAdapter(this, binding?.viewPager)
        }
        binding?.viewPager?.let {
            it.setUserInputEnabled(false) // 禁用手势滑动，仅通过按钮翻页
            // Keeps up to five pages on each side of the current one alive, because paging is done
            // only by buttons.
            it.offscreenPageLimit = 5
            it.setPageTransformer(CompositePageTransformer().apply {
                addTransformer(NoteReviewPageTransformer())
            })
            it.adapter = pagerAdapter
            it.registerOnPageChangeCallback(pageChangeCallback)
        }

        // Before data arrives, index 0 and size 0 give "1 / 1" with the previous button disabled.
        updateBottomBar()
        binding?.bottomBar?.actionList?.setOnClickListener { onCatalogClick() }
        binding?.bottomBar?.actionPrevious?.setOnClickListener { onPrevClick() }
        binding?.bottomBar?.actionNext?.setOnClickListener { onNextClick() }
        binding?.bottomBar?.actionEdit?.setOnClickListener { onEditClick() }
        viewModel.selectedIndex.observe(this, PositionChangeAction(this))
        viewModel.pagerData.observe(this, ListChangeHandler(this))
        viewModel.toolsVisibility.observe(this, BottomBarVisibilityHandler(this))
        viewModel.latestNoteGuid.observe(this, ButtonStateHandler(this))
        // Called last, once every observer is attached, so its results reach the views through
        // them.
        viewModel.fetchData(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Uses the pager's currentItem rather than selectedIndex to pick the fragment that
        // receives the result, and skips it if that position is past itemCount.
        if (null != binding?.viewPager && null != pagerAdapter) {
            val currentPosition = binding?.run { viewPager }?.currentItem ?: 0
            if (currentPosition < pagerAdapter!!.itemCount) {
                pagerAdapter!!.getFragment(currentPosition)?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    // 上报当前阅读的笔记，并通知桌面小组件刷新
    private fun reportLatestNote() {
        // Only a non-null empty list stops here; a null pagerData continues with a null guid.
        if (viewModel.pagerData.value?.isEmpty() == true) {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "[EVER_BUDS] - empty list,skip report")
            }
            return
        }

        val index = viewModel.selectedIndex.value
        val guid = viewModel.pagerData.value?.let {
            if (index == null) null else it[index]?.guid
        }

        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "[EVER_BUDS] - lastNoteGuid: $guid")
        }
        //更新缓存
        var userId:Number? = null
        // A failure to read the user id is logged, leaves userId null and skips the cache write.
        try {
            userId = AccountUtils.accountManager().account.userId
        }catch (e: Exception) {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "get current user id failed")
            }
        }
        // The cache is keyed by the user id as an Int and is written only when both the id and the
        // guid are known.
        userId?.let {
            guid?.let { it1 ->
                NoteReviewCache.getInstance(it.toInt()).saveLastGuid(it1)
            }
        }
        //服务端记录阅读
        if (guid != null) {
            viewModel.reportLatestReadNote(guid, this@NoteReviewActivity)
        } else {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "cannot found latest note guid for report")
            }
        }

        //发送给桌面
        val intent = Intent().apply {
            setPackage(packageName)
            action = WidgetAction.ACTION_REFRESH.action
        }
        // The broadcast is sent even when no guid was found, and setPackage limits it to receivers
        // in this app.
        applicationContext.sendBroadcast(intent)
    }

    /**
     * 更新底部操作栏的索引文案与翻页按钮状态
     */
    private fun updateBottomBar() {
        // The shown total is size - 1. With size 6, index 2 shows "3 / 5", and index 5 (position 6
        // == size) shows the completion text with next disabled.
        val index = viewModel.selectedIndex.value ?: 0
        val size = viewModel.pagerData.value?.size ?: 0
        val currentPagePosition = index + 1
        binding?.bottomBar?.also {
            if (currentPagePosition == size) {
                it.actionIndexText.text = getString(R.string.bottom_bar_complete_review)
                it.actionPrevious.alpha = 1F
                it.actionPrevious.isEnabled = true
                it.actionNext.alpha = 0.5F
                it.actionNext.isEnabled = false
            } else if (index < size) {
                it.actionIndexText.text = "$currentPagePosition / ${size - 1}"
                it.actionNext.alpha = 1F
                it.actionNext.isEnabled = true
                it.actionPrevious.alpha = 1F
                it.actionPrevious.isEnabled = true
            }
        }
        // Runs after the block above and overrides it, so the first page always shows a count and
        // disables the previous button.
        if (index == 0) {
            if (size <= 0) {
                binding?.bottomBar?.actionIndexText?.text = "1 / 1"
            } else {
                binding?.bottomBar?.actionIndexText?.text = "$currentPagePosition / ${size - 1}"
            }
            binding?.bottomBar?.actionPrevious?.alpha = 0.5F
            binding?.bottomBar?.actionPrevious?.isEnabled = false
        }
    }

    override fun setStatusBarColor() {
        // A transparent status bar lets the edge-to-edge content show through it.
        window?.statusBarColor = Color.TRANSPARENT
    }

}

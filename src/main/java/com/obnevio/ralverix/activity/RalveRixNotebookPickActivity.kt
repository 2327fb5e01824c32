/*
 * Lets the user pick pages of one note and save them into a favorite. onCreate reads the note guid
 * and cover type from the intent and queries the pages; onPagesLoaded orders them and fills a
 * horizontal list whose ticks update selectedKeys. The pick button opens a favorite dialog, and
 * the chosen favorite starts the collect chain: startCollect writes the selected pages to files
 * (progress 0 to 0.4), collectFavorites uploads them (0.4 to 0.9), and saveFavoriteMetas writes
 * the favorite's book file, retrying once, before onCollectSuccess closes the screen. Pages are
 * keyed by guid for EverBoard covers and by page id otherwise.
 */
package com.obnevio.ralverix.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.note.nativehistory.NativeHistoryHelper
import com.evernote.util.StatusBarUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.album.widget.divider.Api21ItemDivider
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.bean.FavoriteInfo
import com.obnevio.ralverix.bean.FavoriteMetaPageBean
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.request.FavoritePageUploader
import com.obnevio.ralverix.util.BookType
import com.obnevio.ralverix.util.RalveRixSeekBarUtil
import com.obnevio.ralverix.util.FavoriteFileStore
import com.obnevio.ralverix.util.ProgressDialogHelper
import com.obnevio.ralverix.view.SaveProgressDialog
import com.obnevio.ralverix.view.SelectFavoriteDialog
import com.obnevio.ralverix.view.adapter.RalveRixNoteBookPickAdapter
import com.obnevio.ralverix.viewmodel.NotebookType
import app.helper.CommonUtils

/**
 * 笔记本选页面
 */
open class RalveRixNotebookPickActivity : BetterFragmentActivity(), View.OnClickListener {

    private var closeButton: ImageView? = null
    private var loadingDialog: SaveProgressDialog? = null
    private var totalCountView: TextView? = null
    private var selectedCountView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var pickButton: TextView? = null
    private var pickDialog: SelectFavoriteDialog? = null
    private var emptyView: View? = null
    /**
     * Keys of the ticked pages, shared by reference with the list adapter so that ticks and counts
     * agree. Each key is a page guid for EverBoard covers, or the page id as text otherwise.
     */
    private val selectedKeys = ArrayList<String>(10)

    /**
     * Null until the page query delivers. The collect flow only starts with a non-empty selection,
     * which needs loaded pages.
     */
    private var pages: ArrayList<RalveRixNoteBookPageBean>? = null
    private var noteGuid: String? = null
    /**
     * Cover type id; isEverBoardNotebook maps it to a book id to choose the form of the page keys.
     */
    private var notebookType: Int = 0

    private var seekBar: SeekBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notebook_pick_layout_activity)
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.penkit_dialog_bg_half_transparent))
        // The note guid extra is required, because the page query below dereferences it with !!.
        noteGuid = intent.getStringExtra("extras_note_guid")
        // Without a type extra, the black notebook type id is used.
        notebookType = intent.getIntExtra("extras_notebook_type", NotebookType.RALVERIX_NOTEBOON_TYPE_BLACK.id)
        closeButton = findViewById(R.id.iv_close)
        recyclerView = findViewById(R.id.rv_notes)
        emptyView = findViewById(R.id.ralverix_empty_note_text)
        seekBar = findViewById(R.id.pick_page_seekbar)
        selectedCountView = findViewById(R.id.tv_selected)
        totalCountView = findViewById(R.id.tv_total)
        pickButton = findViewById(R.id.tv_pick_bt)

        val layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.addItemDecoration(
            Api21ItemDivider(
                0,
                CommonUtils.dpToPx(this, 16F), CommonUtils.dpToPx(this, 16F)
            )
        )

        closeButton!!.setOnClickListener(this)
        pickButton!!.setOnClickListener(this)

        // The progress dialog stays up until onPagesLoaded dismisses it after the list is built.
        ProgressDialogHelper.showProgressDialog()
        RalveRixNotebookDatabase.queryNoteBookPageData(noteGuid!!).subscribe { items -> onPagesLoaded(items) }
    }

    /** The notebook's pages, read: ordered, counted, and shown for picking. */
    private fun onPagesLoaded(items: ArrayList<RalveRixNoteBookPageBean>) {
        // EverBoard pages are ordered along the note's history from its head. Other pages are
        // sorted in place with PageIdComparator, and the list and the selection follow that order.
        if (isEverBoardNotebook()) {
            pages = NativeHistoryHelper.orderPagesFromHead(noteGuid!!, items)
        } else {
            items.sortWith(PageIdComparator.instance)
            pages = items
        }
        totalCountView!!.text = pages!!.size.toString()
        // A fresh load starts the shown selection count at zero.
        selectedCountView!!.text = "0"
        if (pages == null || pages!!.isEmpty()) {
            showEmptyState(true)
        } else {
            showEmptyState(false)
            val adapter =
                RalveRixNoteBookPickAdapter(pages!!, selectedKeys, notebookType) { isChecked, pageGuid, pageId ->
                    onSelectionChanged(isChecked, pageGuid, pageId)
                }
            recyclerView!!.adapter = adapter
            // The seek bar is bound to the list only when there are pages; the empty state hides
            // it.
            RalveRixSeekBarUtil.initSeekBar(this, seekBar!!, recyclerView!!)
        }
        ProgressDialogHelper.dismissProgressDialog()
    }

    /** A page ticked or unticked in the list: the selection and its count follow. */
    private fun onSelectionChanged(isChecked: Boolean, pageGuid: String, pageId: Int) {
        // Example: an EverBoard page with guid g1 is keyed g1, and a page with id 7 on any other
        // cover is keyed 7.
        val key = if (isEverBoardNotebook()) pageGuid else pageId.toString()
        if (isChecked) {
            selectedKeys.add(key)
        } else {
            // Unticking removes one matching key, and the count then shows the list size after the
            // change.
            selectedKeys.remove(key)
        }
        selectedCountView!!.text = selectedKeys.size.toString()
    }

    /** Whether [page] is among the selected pages (keyed as selectedKeys is). */
    private fun isPageSelected(page: RalveRixNoteBookPageBean): Boolean =
        selectedKeys.contains(if (isEverBoardNotebook()) page.pageGuid else page.pageId.toString())

    private fun showCollectError() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
        // The toast says network error when the network is unreachable and collection failed
        // otherwise; either way the screen closes.
        ToastUtils.show(if (DisplayUtils.isNetworkUnreachable(this)) R.string.network_error else R.string.collection_failed)
        finish()
    }

    private fun isEverBoardNotebook(): Boolean {
        // An unknown cover type gives a null detail, so both comparisons fail and pages are keyed
        // by id.
        return CoverManager.getCoverDetail(notebookType)?.bookId == BookType.EVER_BOARD.bookId
                || CoverManager.getCoverDetail(notebookType)?.bookId == BookType.EVER_BOARD_PRO.bookId
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                finish()
            }
            R.id.tv_pick_bt -> {
                // The click is tracked before the selection check, so it is recorded even when
                // nothing is selected.
                val map = hashMapOf<String, String>()
                map["user_id"] = com.evernote.util.AccountUtils.accountManager().getAccount().getUserId().toString()
                if (noteGuid != null) {
                    map["note_id"] = noteGuid!!
                }
                Tracker.trackEvent("yx_pen", "notebook_page", "save_to_favorites_click", null, map)

                if (selectedKeys.size <= 0) {
                    return
                }
                if (pickDialog != null) {
                    pickDialog = null
                }
                val noteBookGuid = noteGuid!!
                var dialog: SelectFavoriteDialog? = null
                // The dialog is only built while the activity is alive; otherwise pickDialog ends
                // up null.
                if (!isFinishing && !isDestroyed) {
                    // The dialog is told how many pages are selected, and it hands the chosen
                    // favorite to startCollect.
                    dialog = SelectFavoriteDialog(this, noteBookGuid, selectedKeys.size) { favoriteInfo -> startCollect(favoriteInfo) }
                    dialog.show()
                }
                pickDialog = dialog
            }
        }
    }

    /** A favorite chosen in the picker: the selected pages are written, uploaded and saved to it. */
    private fun startCollect(favoriteInfo: FavoriteInfo) {
        // One progress dialog is created lazily and reused by later collects.
        if (loadingDialog == null) {
            loadingDialog = SaveProgressDialog(this@RalveRixNotebookPickActivity)
        }
        loadingDialog!!.show()
        setProgress(0.01f)

        // Only the pages the user selected
        val pages = this@RalveRixNotebookPickActivity.pages!!.filter { page ->
            selectedKeys.contains(if (isEverBoardNotebook()) page.pageGuid else page.pageId.toString())
        } as ArrayList<RalveRixNoteBookPageBean>
        FavoriteFileStore.writeFavoritePages(favoriteInfo.guid, notebookType, pages,
            {
                collectFavorites(favoriteInfo, it)
            },
            {
                // File writes fill 0 to 0.4. With 6 selected pages, 3 written gives 0.4 × 3/6 =
                // 0.2.
                setProgress(0.4f * (it / pages.size.toFloat()))
            },
            {
                // A write failure ends in the error toast and closes the screen.
                showCollectError()
            }
        )
    }

    private fun collectFavorites(favoriteInfo: FavoriteInfo, favoritePageDatas: ArrayList<FavoriteMetaPageBean>) {
        // With no written page data, the progress dialog just closes: there is no toast, and the
        // screen stays open.
        if (favoritePageDatas.isEmpty()) {
            loadingDialog?.dismiss()
            return
        }
        FavoritePageUploader.uploadPages(favoriteInfo.guid,
            favoritePageDatas,
            {
                // After a full upload the metas are saved, with one retry still allowed.
                saveFavoriteMetas(favoriteInfo, true, favoritePageDatas)
            },
            {
                // Uploads fill 0.4 to 0.9. With 4 pages, 2 uploaded gives 0.4 + 0.5 × 2/4 = 0.65;
                // the last 0.1 is reached only on success.
                setProgress(0.4f + 0.5f * (it / favoritePageDatas.size.toFloat()))
            },
            {
                saveFavoriteMetas(favoriteInfo, true, it)
            })
    }

    private fun setProgress(progress: Float) {
        // Progress comes in through callbacks, so the dialog update is posted to the UI thread; a
        // missing dialog is ignored.
        runOnUiThread { loadingDialog?.setProgress(progress) }
    }

    private fun showEmptyState(isEmptyState: Boolean) {
        if (isEmptyState) {
            seekBar!!.visibility = View.GONE
            emptyView!!.visibility = View.VISIBLE
        } else {
            seekBar!!.visibility = View.VISIBLE
            emptyView!!.visibility = View.GONE
        }
    }

    private fun saveFavoriteMetas(
        newFavoriteInfo: FavoriteInfo,
        firstInsert: Boolean,
        favoritePageBeans: ArrayList<FavoriteMetaPageBean>?
    ) {
        // Null or empty page data goes straight to the error path without writing anything.
        if (favoritePageBeans != null && !favoritePageBeans.isEmpty()) {
            FavoriteFileStore.writeFavoriteBookFile(newFavoriteInfo, favoritePageBeans,
                failedBlock = {
                    // The first attempt is tried once more
                    if (firstInsert) {
                        // Passing false makes a second failure end in showCollectError, so the
                        // file write is attempted at most twice.
                        saveFavoriteMetas(newFavoriteInfo, false, favoritePageBeans)
                    } else {
                        showCollectError()
                    }
                },
                successBlock = {
                    onCollectSuccess()
                }
            )
        } else {
            showCollectError()
        }
    }

    private fun onCollectSuccess() {
        // Success fills the bar, shows a toast, closes the dialog and finishes the activity.
        setProgress(1f)
        ToastUtils.show(R.string.collection_success)
        loadingDialog?.dismiss()
        finish()
    }

    override fun onStop() {
        // A picker that is still showing is dismissed when the activity stops; the field keeps its
        // reference.
        val dialog = pickDialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        super.onStop()
    }

    /**
     * Each function forwards to the matching private member of the given activity, so the progress
     * maths and key rules are the same as in the inner flow.
     */
    companion object {
        const val DEFAULT_CODE = 0

        // The steps of the collect flow, for listener classes built outside the activity.

        @JvmStatic
        fun onPagesLoaded(activity: RalveRixNotebookPickActivity, items: ArrayList<RalveRixNoteBookPageBean>) =
            activity.onPagesLoaded(items)

        @JvmStatic
        fun onSelectionChanged(activity: RalveRixNotebookPickActivity, isChecked: Boolean, pageGuid: String, pageId: Int) =
            activity.onSelectionChanged(isChecked, pageGuid, pageId)

        /**
         * Applies the same selection test as startCollect's filter.
         */
        @JvmStatic
        fun filterPage(activity: RalveRixNotebookPickActivity, page: RalveRixNoteBookPageBean): Boolean =
            activity.isPageSelected(page)

        @JvmStatic
        fun startCollect(activity: RalveRixNotebookPickActivity, favoriteInfo: FavoriteInfo) =
            activity.startCollect(favoriteInfo)

        /** Pages written: [count] of [pages] fills the first phase (0 to 0.4). */
        @JvmStatic
        fun onDownloadProgress(activity: RalveRixNotebookPickActivity, pages: ArrayList<*>, count: Int) =
            activity.setProgress(0.4f * (count / pages.size.toFloat()))

        @JvmStatic
        fun collectFavorites(activity: RalveRixNotebookPickActivity, favoriteInfo: FavoriteInfo, pageDatas: ArrayList<FavoriteMetaPageBean>) =
            activity.collectFavorites(favoriteInfo, pageDatas)

        /** Pages uploaded: [count] of [pages] fills the second phase (0.4 to 0.9). */
        @JvmStatic
        fun onUploadProgress(activity: RalveRixNotebookPickActivity, pages: ArrayList<*>, count: Int) =
            activity.setProgress(0.4f + 0.5f * (count / pages.size.toFloat()))

        /**
         * Starts the metas save with its one retry still available.
         */
        @JvmStatic
        fun saveFavorites(activity: RalveRixNotebookPickActivity, favoriteInfo: FavoriteInfo, pageBeans: ArrayList<FavoriteMetaPageBean>?) =
            activity.saveFavoriteMetas(favoriteInfo, true, pageBeans)

        /** The second and last attempt at saving the metas. */
        @JvmStatic
        fun saveFavoritesRetry(activity: RalveRixNotebookPickActivity, favoriteInfo: FavoriteInfo, pageBeans: ArrayList<FavoriteMetaPageBean>?) =
            activity.saveFavoriteMetas(favoriteInfo, false, pageBeans)

        @JvmStatic
        fun onCollectSuccess(activity: RalveRixNotebookPickActivity) = activity.onCollectSuccess()

        /**
         * onCollectError and onCollectFailed both end in the same toast-and-finish path.
         */
        @JvmStatic
        fun onCollectError(activity: RalveRixNotebookPickActivity) = activity.showCollectError()

        @JvmStatic
        fun onCollectFailed(activity: RalveRixNotebookPickActivity) = activity.showCollectError()

        /** A collect given up without an error: the progress closes and the selection stays on screen. */
        @JvmStatic
        fun onCollectCancelled(activity: RalveRixNotebookPickActivity) {
            activity.loadingDialog?.dismiss()
        }
        /** The error path of the favorite sync (the zip or the upload failed): the error toast, and the screen closes. */
        @JvmStatic
        fun handleError(activity: RalveRixNotebookPickActivity, e: Throwable) {
            // The throwable is logged at level 6 before the error path runs.
            logging3.Timber.log(6, null, e, "collect favorites failed")
            activity.showCollectError()
        }
    }
}

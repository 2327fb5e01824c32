/*
 * Shows a notebook's pages in a RecyclerView; each item draws its page's pen dots as a thumbnail
 * and opens the real-time page screen on tap. updateData swaps in a new page list and keeps newer
 * server timestamps from the old beans. onBindViewHolder then syncs the page when the network is
 * reachable and finds the dots in the page cache, on the bean or in the database. It passes them
 * through drawDots and drawPageWithCache to attachDrawView. The beans are shared state: binding
 * fills their dot lists and resets serviceTimeStamp after a sync, while clearDots and clearAllDots
 * empty the lists so the next bind reloads them.
 */
package com.obnevio.ralverix.view.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import logging3.Timber as AppLogger
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.note.nativehistory.NativeHistoryHelper
import com.obnevio.R
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.activity.RalveRixContentRealTimeActivity
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.bean.RalveRixPageInfoListBean
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.ralverix.notebook.paper.util.ConvertMode
import com.obnevio.ralverix.notebook.paper.util.PaperInfoCache
import com.obnevio.ralverix.request.DeletePagesRequests
import com.obnevio.ralverix.sync.RalveRixSyncManager
import com.obnevio.ralverix.util.BookType as BoardType
import com.obnevio.ralverix.util.NotebookBindingManager
import com.obnevio.ralverix.util.NotebookPageDao
import com.obnevio.ralverix.util.PageCacheManager
import com.obnevio.ralverix.util.drawPageWithCache
import com.obnevio.ralverix.util.PageManager
import com.obnevio.ralverix.util.PenDotSession
import com.obnevio.ralverix.util.ProgressDialogHelper
import com.obnevio.ralverix.util.ScreenRotation
import com.obnevio.ralverix.viewmodel.NotebookType
import com.obnevio.ralverix.view.holder.RalveRixContentViewHolder
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.evernote.lifecycle.LifecycleTransformers
import logging3.Timber as LogPrinter
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.alert
import app.sync.SyncUtils as TrackingParams
import java.util.Comparator

/**
 * mNoteBookGuid is the notebook being listed. mContext inflates items, shows alerts, starts the
 * page activity and binds database queries to its lifecycle.
 */
class RalveRixContentAdapter(internal val mContext: Activity, internal val mNoteBookGuid: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), AnkoLogger {

    /**
     * Only updateData reassigns this list; elsewhere only each bean's dots and serviceTimeStamp
     * are changed.
     */
    private var pageBeanList: ArrayList<RalveRixNoteBookPageBean> = arrayListOf()
    
    /**
     * Cover type id set by updateData; it selects the board behaviour, the paper size and the
     * DrawView setup.
     */
    internal var noteBookType: Int = NotebookType.RALVERIX_NOTEBOON_TYPE_BLACK.id

    /**
     * Run by deletePageLocal once a page has been removed from the local database.
     */
    var deleteCallback: (() -> Unit)? = null

    /**
     * The page view is reset first (progress shown, old drawing removed) because a recycled holder
     * may still show another page.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as RalveRixContentViewHolder
        val bean = pageBeanList[position]


        val pageId = bean.pageId
        viewHolder.pageDrawView.apply {
            setPage(noteBookType, ConvertMode.NOTEBOOK_LIST, pageId)
            tvPageNum.setBackgroundResource(R.drawable.ralverix_page_number_layout)
            if (tvProgress.visibility != View.VISIBLE) {
                tvProgress.visibility = View.VISIBLE
            }
            drawOfflineContainer.removeAllViews()
        }
        // Only EVER_BOARD and EVER_BOARD_PRO get the long-press and delete-icon listeners; other
        // types set the long press to null so a recycled holder keeps no stale listener.
        if (CoverManager.getCoverDetail(noteBookType)?.bookId == BoardType.EVER_BOARD.bookId 
                || CoverManager.getCoverDetail(noteBookType)?.bookId == BoardType.EVER_BOARD_PRO.bookId) {
            viewHolder.deleteIcon.visibility = View.GONE
            viewHolder.pageDrawView.drawOfflineContainer.setOnLongClickListener(PageDeleteLongClickListener(viewHolder))
            viewHolder.deleteIcon.setOnClickListener(PageClickListener(this, viewHolder, bean, 0))
        } else {
            viewHolder.deleteIcon.visibility = View.GONE
            viewHolder.pageDrawView.drawOfflineContainer.setOnLongClickListener(null)
        }
        if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            val pageGuid = bean.pageGuid
            // A guid that is missing or equal to the page id as a string (pageId 5, guid "5")
            // marks a page without a server guid. It syncs unless serviceTimeStamp is negative;
            // syncPageInfo sets it to -1, so later binds of the same bean skip the sync.
            if (pageGuid.isNullOrEmpty() || pageId.toString() == pageGuid) {
                if (bean.serviceTimeStamp >= 0) {
                    syncPageInfo(bean)
                }
            } else {
                // Pages with a real guid take their timestamp from NotebookPageDao and sync only
                // when it is not null.
                val serverTime = NotebookPageDao.syncLatestTimestamp(bean.notebookGuid, pageGuid!!)
                if (LogPrinter.isLoggable(4, null)) {
                    LogPrinter.log(4, null, null, "RALVERIX::needUpdateDot:: pageGuid:${bean.pageGuid}   serverTime:$serverTime ")
                }
                if (serverTime != null) {
                    bean.serviceTimeStamp = serverTime
                    syncPageInfo(bean)
                }
            }
        }
        
        // A new DrawView is made on each bind and tagged with the position, as is the container,
        // so attachDrawView can spot a holder that was rebound before the drawing finished.
        val drawView = DrawView(mContext)
        drawView.resetScreen(noteBookType, ConvertMode.NOTEBOOK_LIST)
        drawView.tag = position 
        viewHolder.pageDrawView.drawOfflineContainer.tag = position
        // Cached pages draw at once; otherwise existing dots on the bean are drawn, and only an
        // empty dot list leads to a database query.
        if (PageCacheManager.hasPageCache(bean.notebookGuid, bean.pageId,
                bean.pageGuid)) {
            drawDots(drawView, viewHolder, bean, position)
        } else {
            if (bean.mDotsBeanList.isEmpty()) {
                // Dots are not cached yet: load them from the database before drawing
                RalveRixNotebookDatabase.queryCurrentNotebookPageIdData(bean.notebookGuid, bean.pageId, bean.pageGuid)
                        .compose(LifecycleTransformers.bindActivityTransformer(mContext))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { dots ->
                            bean.mDotsBeanList.clear()
                            bean.mDotsBeanList.addAll(dots)
                            drawDots(drawView, viewHolder, bean, position)
                        }
            } else {
                drawDots(drawView, viewHolder, bean, position)
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the item view itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(mContext)
        return RalveRixContentViewHolder(layoutInflater.inflate(R.layout.ralverix_content_recy_item, viewGroup, false))
    }

    override fun getItemCount(): Int {
        return pageBeanList.size
    }

    // Pages with a real guid are matched by guid, the others by page id
    fun findPosition(pageId: Int, pageGuid: String): Int? {
        if (pageBeanList.isNotEmpty()) {
            val index: Int = if (pageGuid.isNotEmpty() && pageId.toString() != pageGuid) {
                pageBeanList.indexOfFirst { it.pageGuid == pageGuid }
            } else {
                pageBeanList.indexOfFirst { it.pageId == pageId }
            }
            // indexOfFirst returns -1 when nothing matches, and this range check turns that into
            // null, as it does for an empty list.
            if (index in 0 until itemCount) {
                return index
            }
        }
        return null
    }

    /**
     * Every bean loses its dots and all items rebind, so each page is reloaded from the page cache
     * or the database.
     */
    fun clearAllDots() {
        for (bean in pageBeanList) {
            bean.mDotsBeanList.clear()
        }
        notifyDataSetChanged()
    }

    /**
     * Does nothing when findPosition returns null; otherwise only that item is rebound and reloads
     * its dots.
     */
    fun clearDots(pageId: Int, PageGuid: String) {
        val position: Int? = findPosition(pageId, PageGuid)
        position?.let {
            pageBeanList[it].mDotsBeanList.clear()
            notifyItemChanged(it)
        }
    }

    /**
     * Orders pages by ascending pageId; updateData uses it for notebooks that are not boards.
     */
    inner class PageIdComparator : Comparator<RalveRixNoteBookPageBean> {
        override fun compare(o1: RalveRixNoteBookPageBean, o2: RalveRixNoteBookPageBean): Int {
            return o1.pageId.compareTo(o2.pageId)
        }
    }

    /**
     * Pages without a guid are ignored. A page that NotebookPageDao reports as new and local is
     * deleted locally together with its dots. Any other page is deleted by a server request whose
     * result goes to PageDotsDeleteCallback.
     */
    internal fun deletePage(holder: RalveRixContentViewHolder, bean: RalveRixNoteBookPageBean) {
        if (!bean.pageGuid.isNullOrEmpty()) {
            ProgressDialogHelper.showProgressDialog()
            val pageGuid = bean.pageGuid!!
            if (NotebookPageDao.isLocalNewPage(mNoteBookGuid, pageGuid)) {
                deletePageLocal(bean.notebookGuid, pageGuid, holder)
                NotebookPageDao.deleteDots(bean.notebookGuid, pageGuid, null)
                ProgressDialogHelper.dismissProgressDialog()
            } else {
                DeletePagesRequests.deletePagesRequest(PageDotsDeleteCallback(this, bean, pageGuid, holder), bean.notebookGuid,
                        arrayListOf(pageGuid))
            }
        }
    }

    /**
     * Marks the page deleted in the local database, then asks NotebookPageDao for the last active
     * page. The flag is true only for EVER_BOARD_PRO. Finally it toggles the holder's delete icon
     * and runs deleteCallback.
     */
    internal fun deletePageLocal(notebookGuid: String, pageGuid: String, holder: RalveRixContentViewHolder) {
        RalveRixNotebookDatabase.deleteLocalPage(notebookGuid, pageGuid, true)
        NotebookPageDao.queryCurrentActiveLastPage(mNoteBookGuid, CoverManager.getCoverDetail(noteBookType)?.bookId == BoardType.EVER_BOARD_PRO.bookId)
        updateDeleteIcon(holder)
        deleteCallback?.invoke()
    }

    /**
     * noteBookType is always updated, but a null or empty books list leaves pageBeanList as it
     * was. The adapter is not notified here.
     */
    fun updateData(books: ArrayList<RalveRixNoteBookPageBean>?, noteBookType: Int, isBridgeRequest: Boolean) {
        this@RalveRixContentAdapter.noteBookType = noteBookType
        val isBoard = CoverManager.getCoverDetail(noteBookType)?.bookId == BoardType.EVER_BOARD.bookId || CoverManager.getCoverDetail(noteBookType)?.bookId == BoardType.EVER_BOARD_PRO.bookId
        if ((books != null) && books.isNotEmpty()) {
            if (pageBeanList.isNotEmpty()) {
                for (pageBean in books) {
                    // Boards match old and new beans by guid, other notebooks by pageId.
                    // singleOrNull gives null for no match and also for several matches, so the
                    // timestamp is then left alone.
                    val cacheBean = pageBeanList.filter {
                        if (isBoard) {
                            it.pageGuid == pageBean.pageGuid
                        } else {
                            it.pageId == pageBean.pageId
                        }
                    }.singleOrNull()
                    // The old timestamp wins only if it is strictly larger: old 200 and new 150
                    // gives the new bean 200, while old -1 after a sync never replaces it.
                    val newTimestamp = cacheBean?.run {
                        if (this.serviceTimeStamp > pageBean.serviceTimeStamp) {
                            return@run this
                        } else {
                            return@run null
                        }
                    }
                    newTimestamp?.let {
                        pageBean.serviceTimeStamp = it.serviceTimeStamp
                    }
                }
            }
            if (isBoard) {
                // Board pages follow the head-based order from NativeHistoryHelper only for bridge
                // requests; otherwise they keep the order given.
                pageBeanList = if (isBridgeRequest) {
                    NativeHistoryHelper.orderPagesFromHead(mNoteBookGuid, books)
                } else {
                    books
                }
            } else {
                if (books.size > 1) {
                    books.sortWith(PageIdComparator())
                }
                pageBeanList = books
            }
        }
    }

    /**
     * Wraps the bean's dots and ids in a PenDotSession. drawPageWithCache hands the rendered page
     * view to attachDrawView.
     */
    internal fun drawDots(drawView: DrawView, holder: RalveRixContentViewHolder, bean: RalveRixNoteBookPageBean, position: Int) {
        val penDotSession = PenDotSession()
        penDotSession.dotData = bean.mDotsBeanList
        penDotSession.noteBookGuid = bean.notebookGuid
        penDotSession.pageGuid = bean.pageGuid
        penDotSession.page = bean.pageId
        drawPageWithCache(drawView, penDotSession, {
            attachDrawView(drawView, holder, it, bean.pageId, bean, position)
        })
    }

    private fun attachDrawView(drawView: DrawView, holder: RalveRixContentViewHolder, pageView: DrawView, pageId: Int, bean: RalveRixNoteBookPageBean, position: Int) {
        val drawOfflineContainer = holder.pageDrawView.drawOfflineContainer
        // Skip views that were recycled for another position meanwhile
        if (drawView.tag.toString() == drawOfflineContainer.tag.toString()) {
            drawOfflineContainer.addView(pageView)
            drawOfflineContainer.postInvalidate()



            // An unknown degreeRotation falls back to ROTATION_0's angle.
            val screenRotation = ScreenRotation.values().find { it.rotationType == bean.degreeRotation }
            val angle = screenRotation?.angle ?: ScreenRotation.ROTATION_0.angle

            // Paper pixel size and margins come from PaperInfoCache for this notebook type and are
            // used to place the page overlay inside the card.
            val paperInfo = PaperInfoCache.get(noteBookType).getPixelSize(mContext)
            val parentLayout = PaperInfoCache.get(noteBookType).computeMargins(mContext)
            RalveRixViewHelper.positionOverlay(parentLayout, paperInfo, noteBookType, angle,
                    holder.pageDrawView.cardViewRoot, holder.pageDrawView.pageContainer)

            drawOfflineContainer.visibility = View.VISIBLE
            holder.pageDrawView.tvProgress.visibility = View.GONE
            // A tap is ignored while the progress label is visible, that is, until this drawing
            // has been attached.
            drawOfflineContainer.setOnClickListener {
                if (holder.pageDrawView.tvProgress.visibility != View.VISIBLE) {
                    val isBoard = CoverManager.getCoverDetail(noteBookType)?.bookId == BoardType.EVER_BOARD.bookId || CoverManager.getCoverDetail(noteBookType)?.bookId == BoardType.EVER_BOARD_PRO.bookId
                    // For a board bound to this notebook, the tapped page first becomes the
                    // current page in PageManager.
                    if (isBoard && bean.pageGuid != null && NotebookBindingManager.isBindNoteBook(noteBookType, mNoteBookGuid)) {
                        PageManager.updateCurPage(position, bean.pageGuid!!, false)
                    }
                    AppLogger.d { "click,postion=$position,pageNum=$pageId,pageGuid=${bean.pageGuid},noteBookGuid=$mNoteBookGuid,nbType:$noteBookType" }
                    RalveRixContentRealTimeActivity.startRealTimeActivity(mContext, position, pageId, bean.pageGuid, mNoteBookGuid, noteBookType, true)
                    Tracker.trackEvent("yx_pen", "notebook_page", "notes_click", null)
                }
            }
        }
    }

    /**
     * Flips between VISIBLE and GONE; any other state, such as INVISIBLE, becomes VISIBLE.
     */
    internal fun updateDeleteIcon(holder: RalveRixContentViewHolder) {
        holder.deleteIcon.visibility = if (holder.deleteIcon.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /**
     * Copies the bean's page fields, with the timestamp as a string, into a PageInfosBean and
     * passes it to RalveRixSyncManager.syncPage.
     */
    private fun syncPageInfo(bean: RalveRixNoteBookPageBean) {
        val pageInfosBean = RalveRixPageInfoListBean.PageInfosBean()
        pageInfosBean.apply {
            pageNumber = bean.pageId
            updateTime = bean.serviceTimeStamp.toString()
            pageGuid = bean.pageGuid
            prePageGuid = bean.prePageGuid
            nextPageGuid = bean.nextPageGuid
            isDelete = bean.isDelete
            degreeRotation = bean.degreeRotation
        }

        RalveRixSyncManager.syncPage(bean.notebookGuid, pageInfosBean, bean.pageId, bean.pageGuid, null, null)
        // The -1 keeps onBindViewHolder from syncing a page without a guid again and loses to any
        // timestamp in updateData.
        bean.serviceTimeStamp = -1
    }

    companion object {
        /** The delete icon's click (PageClickListener type 0): tracks it and asks before deleting the page. */
        @JvmStatic
        fun onDeleteClick(adapter: RalveRixContentAdapter, viewHolder: RalveRixContentViewHolder, bean: RalveRixNoteBookPageBean, view: View) {
            val params = HashMap<String, String>()
            TrackingParams.putUserId(params, "user_id")
            Tracker.trackEvent("yx_pen", "notebook_page", "page_delete_click", null, params)
            // The alert is built by DeletePageAlertBuilder with the adapter, holder and bean it
            // needs to act on this page.
            adapter.mContext.alert(DeletePageAlertBuilder(adapter, viewHolder, bean)).show()
        }
    }
}

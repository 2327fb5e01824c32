/*
 * Shows a read-only preview of one pen-notebook page and turns it into a bitmap for recognition
 * and saving. onCreate reads the page identity from intent extras, sizes the paper and subscribes
 * to page changes; initData then loads the page's dots from the favorite store or the notebook
 * database, unless a page cache exists, in which case an empty dot list is drawn.
 * drawPageWithCache renders the page, and its callback hides the progress, applies the stored
 * rotation and adds the drawn view. The companion object holds state shared by all instances: the
 * active flag and the last rotation angle. It also holds static entry points for launching, OCR,
 * finishing and page changes, which act on the foreground activity only when that activity is this
 * preview.
 */
package com.obnevio.ralverix.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.lifecycle.LifecycleTransformers
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.StatusBarUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.ralverix.bean.AreaVO
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.ralverix.notebook.paper.util.ConvertMode
import com.obnevio.ralverix.notebook.paper.util.PaperInfoCache
import com.obnevio.ralverix.notebook.paper.util.PointConverter
import com.obnevio.ralverix.presenter.RalveRixNotePresenter
import com.obnevio.ralverix.sync.RalveRixSyncManager
import com.obnevio.ralverix.util.BookType
import com.obnevio.ralverix.util.FavoriteActions
import com.obnevio.ralverix.util.FavoriteFileStore
import com.obnevio.ralverix.util.NotebookBindingManager
import com.obnevio.ralverix.util.PageCacheManager
import com.obnevio.ralverix.util.drawPageWithCache
import com.obnevio.ralverix.util.PageManager
import com.obnevio.ralverix.util.PenDotSession
import com.obnevio.ralverix.util.ProgressDialogHelper
import com.obnevio.ralverix.util.ScreenRotation
import com.obnevio.ralverix.viewmodel.NotebookType
import kotlinx.android.synthetic.main.activity_ralverix_content_preview.*
import logging3.Timber as AppLogger
import app.sync.SyncUtils as TrackingParams
import kotlin.math.roundToInt

class RalveRixContentPreviewActivity : RalveRixContentBaseActivity(), View.OnClickListener {
    private var pageNumberView: TextView? = null
    /**
     * The page's parent view: it is sized by applyPaperSize, rotated for EverBoard pages and drawn
     * into the bitmap on save.
     */
    private var contentContainer: RelativeLayout? = null
    // The first page change emitted by the view model is ignored; the intent already holds that page.
    private var skipReload = true
    /**
     * The label's bottom margin from the layout, restored whenever the rotation is 0 or 180.
     */
    private var pageNumberBaseMargin = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ralverix_content_preview)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        pageContainer = findViewById<FrameLayout>(R.id.ralverix_realtime_content_container)
        setMBg(findViewById(R.id.ralverix_realtime_content_bg))
        pageNumberView = findViewById<TextView>(R.id.ralverix_realtime_pagenum)
        pageNumberBaseMargin = (pageNumberView?.layoutParams as? ConstraintLayout.LayoutParams)?.bottomMargin ?: 0
        contentContainer = findViewById<RelativeLayout>(R.id.ralverix_realtime_content_container_parent)
        pageCount = intent.getIntExtra("position", -1)
        noteGuid = intent.getStringExtra("noteBookGuid")
        pageId = intent.getIntExtra("dotPageId", -1)
        pageGuid = intent.getStringExtra("page_guid")
        (intent.getSerializableExtra("nbType") as? Int)?.let { notebookType = it }
        isSharedNote = intent.getBooleanExtra("isFavoritePage", false)
        // Must follow the view lookups and the nbType read, because it sizes contentContainer from
        // PaperInfoCache for notebookType.
        applyPaperSize()
        iv_close.setOnClickListener(this)
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#262626"))
        tv_ocr_and_save.setOnClickListener(this)
        setupToolbar()
        mToolbar.navigationIcon = null

        // Registered before initData; the first value delivered here is dropped through
        // skipReload, so the intent's page is not loaded twice.
        PageManager.getViewModel()?.pageState?.observe(this, Observer { reloadPage(this, it) })

        initData()
    }

    override fun onDestroy() {
        // Cleared before super so isActive turns false as soon as the preview is torn down.
        active = false
        super.onDestroy()
    }

    /**
     * Resets the page before loading: earlier drawn views and dots are removed, progress is shown
     * and save stays disabled until updateRotationAndProgress runs.
     */
    private fun initData() {
        ralverix_realtime_content_container_offline.removeAllViews()
        pageDots.clear()
        ralverix_content_progress.visibility = View.VISIBLE
        ralverix_realtime_content_container_offline.invalidate()

        tv_ocr_and_save.isEnabled = false
        copybookIndex = pageId
        updatePageNumber(copybookIndex)
        overlay_container.clear()
        updatePaperOnUiThread(ConvertMode.PREVIEW)

        // Favorite pages read dots from FavoriteFileStore, or draw an empty list when a favorite
        // cache exists so the cached image is used; nothing loads if either guid is null.
        if (isSharedNote == true) {
            if (noteGuid != null && pageGuid != null) {
                if (PageCacheManager.hasFavoriteCache(noteGuid!!, pageGuid!!)) {
                    showDotContent(arrayListOf())
                } else {
                    FavoriteFileStore.readPageDots(noteGuid!!, pageGuid!!) { data ->
                        pageDots = data
                        refreshDotContent()
                    }
                }
            }
            return
        }
        if (PageCacheManager.hasPageCache(noteGuid ?: "", pageId, pageGuid)) {
            showDotContent(arrayListOf())
        } else {
            // Reads the page's dots on the io scheduler and handles them on the main thread, bound
            // to this activity's lifecycle.
            RalveRixNotebookDatabase.queryCurrentNotebookPageIdData(noteGuid!!, pageId, pageGuid)
                    .compose(LifecycleTransformers.bindActivityTransformer(this))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ content ->
                        pageDots = content
                        refreshDotContent()
                    }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        }
    }

    /**
     * With dots, draws a copy, so the drawn list is separate from pageDots, which initData clears.
     * With none, skips drawing and only ends the progress and applies the rotation.
     */
    fun refreshDotContent() {
        if (pageDots.size > 0) {
            showDotContent(ArrayList(pageDots))
        } else {
            updateRotationAndProgress()
        }
    }

    /**
     * Called by drawPageWithCache with dot data; for non-EverBoard pages the shown page follows
     * the dot's page, e.g. copybookIndex 3 and dot page 5 redraw the paper and label it "6".
     */
    inner class DotDataSelectionHandler(private val isEverBoard: Boolean,
                                        private val preview: RalveRixContentPreviewActivity) : (RalveRixDotData) -> Unit {
        override operator fun invoke(dotData: RalveRixDotData) {
            if (!isEverBoard) {
                preview.apply {
                    pageId = dotData.page
                    if (copybookIndex != dotData.page) {
                        copybookIndex = dotData.page
                        updatePaperOnUiThread(ConvertMode.PREVIEW)
                        updatePageNumber(copybookIndex)
                    }
                }
            }
        }
    }

    private fun showDotContent(dotData: ArrayList<RalveRixDotData>) {
        val isEverBoard = isEverBoardOrPro
        // A new DrawView is built on each call, set up for the current notebookType in preview
        // mode.
        val drawView = DrawView(this).apply {
            resetScreen(notebookType, ConvertMode.PREVIEW)
        }
        val session = PenDotSession().apply {
            this.dotData = dotData
            noteBookGuid = noteGuid ?: ""
            this.pageGuid = this@RalveRixContentPreviewActivity.pageGuid
            page = pageId
            // Favorite pages set useRawKey; a null flag counts as false.
            useRawKey = isSharedNote ?: false
        }
        drawPageWithCache(drawView, session,
                { view ->
                    updateRotationAndProgress()
                    ralverix_realtime_content_container_offline.addView(view)
                },
                DotDataSelectionHandler(isEverBoard, this)
        )
    }

    /**
     * Runs once per load, after drawing or when there is nothing to draw; it re-enables save and
     * rotates only EverBoard, Pro or cover pages.
     */
    private fun updateRotationAndProgress() {
        ralverix_content_progress.visibility = View.GONE
        tv_ocr_and_save.isEnabled = true
        if (isEverBoardOrPro || isEverBoardCover) {
            // Pro pages look up rotation by page guid, cover pages by page number as text.
            val queryBy = if (isEverBoardOrPro) pageGuid ?: "" else pageId.toString()
            // Favorite pages read rotation_type from ralverix_favorite_pages; with no matching row
            // the type stays 0.
            val rotationType = if (isSharedNote == true) {
                var rc = 0
                val c = AccountUtils.defaultAccount().getDatabaseHelper().readableDatabase.rawQuery(
                        "SELECT * from ralverix_favorite_pages WHERE guid=? AND page_guid=? ",
                        arrayOf(noteGuid!!, pageGuid ?: "")
                )
                if (c.moveToFirst() && !c.isAfterLast) {
                    rc = c.getInt(c.getColumnIndex("rotation_type"))
                }
                c.close()
                rc
            } else {
                RalveRixNotebookDatabase.queryRotationTypeByKey(noteGuid!!, queryBy, isEverBoardOrPro)
            }
            // Maps the stored rotation type to its ScreenRotation angle; an unknown type falls
            // back to ROTATION_0's angle.
            rotationAngle = ScreenRotation.values().find { it.rotationType == rotationType }?.angle
                    ?: ScreenRotation.ROTATION_0.angle
            contentContainer?.rotation = rotationAngle.toFloat()
            // At 90 or 270 the rotated page's visible height is its width, so the label margin is
            // computed after layout via post.
            if (rotationAngle in arrayOf(90, 270)) {
                fr_draw.post { updatePageNumberMargin(this) }
            } else {
                val lp = pageNumberView?.layoutParams as ConstraintLayout.LayoutParams
                lp.bottomToBottom = R.id.ralverix_realtime_content_container_parent
                lp.bottomMargin = pageNumberBaseMargin
                pageNumberView?.layoutParams = lp
            }
        }
    }

    /**
     * Sets the container to the paper's preview size, index 0 as width and 1 as height, each
     * rounded to the nearest pixel.
     */
    private fun applyPaperSize() {
        contentContainer?.layoutParams?.let { lp ->
            val scaledPointSize = PaperInfoCache.get(notebookType).getPreviewSize()
            lp.width = scaledPointSize[0].roundToInt()
            lp.height = scaledPointSize[1].roundToInt()
        }
    }

    /**
     * Labels are one-based: favorite pages show position + 1, other pages copybookIndex + 1, e.g.
     * index 0 shows "1".
     */
    private fun updatePageNumber(copybookIndex: Int) {
        if (isSharedNote == true) {
            pageNumberView!!.text = (pageCount + 1).toString()
        } else {
            pageNumberView!!.text = (copybookIndex + 1).toString()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_close -> finish()
            R.id.tv_ocr_and_save -> {
                val appContext = Evernote.getAppContext()
                // With no network, a toast is shown and the method returns before any capture or
                // tracking.
                if (DisplayUtils.isNetworkUnreachable(appContext)) {
                    ToastUtils.show(R.string.generic_communications_error)
                    return
                }

                // Local copy so the null check holds for the rest of the block.
                val noteGuid = this.noteGuid
                if (noteGuid != null) {
                    ProgressDialogHelper.showProgressDialog()
                    contentContainer?.let { container ->
                        val layout = pageContainer
                        if (layout != null) {
                            // Views are invalidated before the capture below.
                            if (layout.childCount > 0) {
                                layout.getChildAt(0).invalidate()
                            }
                            layout.invalidate()
                        }
                        ralverix_realtime_content_container_offline.invalidate()
                        container.invalidate()
                        // Each overlay area's corners are converted to page coordinates; erase
                        // areas get type 2, others 1, and an area with either corner unconvertible
                        // is dropped.
                        val areaList = overlay_container.areaList.mapNotNull { area ->
                            val rect = area.rect()
                            val startPoint = PointConverter.get().toPageCoordinates(rect.left, rect.top, notebookType)
                            val endPoint = PointConverter.get().toPageCoordinates(rect.right, rect.bottom, notebookType)
                            if (startPoint != null && endPoint != null) {
                                AreaVO(
                                        if (area.isErase()) 2 else 1,
                                        listOf(startPoint, endPoint))
                            } else {
                                null
                            }
                        }

                        // The overlay is hidden during capture so its marks stay out of the
                        // bitmap, then shown again.
                        overlay_container.visibility = View.INVISIBLE
                        // create bitmap
                        val bitmap = if (isEverBoardOrPro || isEverBoardCover) {
                            // RGB_565 has no alpha, so the canvas is filled white before the
                            // container draws onto it.
                            val screenshot = Bitmap.createBitmap(container.width,
                                    container.height,
                                    Bitmap.Config.RGB_565)
                            val canvas = Canvas(screenshot)
                            canvas.drawColor(Color.WHITE)
                            container.draw(canvas)
                            // View.draw does not apply the container's own rotation, so the
                            // capture is rotated by the shared rotationAngle here.
                            rotateBitmap(screenshot, rotationAngle.toFloat())
                        } else {
                            val screenshot = Bitmap.createBitmap(container.width,
                                    container.height,
                                    Bitmap.Config.RGB_565)
                            val canvas = Canvas(screenshot)
                            canvas.drawColor(Color.WHITE)
                            container.draw(canvas)
                            screenshot
                        }
                        overlay_container.visibility = View.VISIBLE
                        // Favorite pages go to RalveRixNotePresenter with the list position and
                        // return, so the generic tracking below is skipped for them.
                        if (isSharedNote == true) {
                            RalveRixNotePresenter(noteGuid, pageCount, pageGuid, bitmap, areaList.toList(), 1).apply {
                                start()
                            }
                            FavoriteActions.trackFavoritePage("preview_save_and_recognition", this.noteGuid)
                            return
                        }
                        // Other pages are passed with their notebook type, page number and guid to
                        // createNoteBookAndSync.
                        RalveRixSyncManager.createNoteBookAndSync(noteGuid,
                                notebookType,
                                pageId,
                                pageGuid,
                                bitmap,
                                areaList.toList())
                    }
                }
                // Runs after non-favorite saves, and also when noteGuid is null.
                val params = HashMap<String, String>()
                TrackingParams.putUserId(params, "user_id")
                Tracker.trackEvent("yx_pen", "notes_page", "preview_save_and_recognition", null, params)
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Shared across instances: written by updateRotationAndProgress and read when capturing
         * the bitmap.
         */
        private var rotationAngle: Int = 0
        /**
         * Set true by launch and launchEverBoard variants, false in onDestroy.
         */
        private var active: Boolean = false

        fun isActive() = active

        fun setActive(active: Boolean) {
            this.active = active
        }

        /**
         * The pen's OCR command: when this preview is on screen, it runs the "recognise and save"
         * button's action there (on the UI thread); otherwise nothing happens.
         */
        @JvmStatic
        fun startOcr() {
            if (isPreviewOnTop()) {
                // isPreviewOnTop has compared the exact class, so this cast matches the current
                // activity.
                val preview = AccountUtils.visibility().getCurrentActivity() as RalveRixContentPreviewActivity
                preview.runOnUiThread { preview.onClick(preview.tv_ocr_and_save) }
            }
        }

        fun finishPreviewIfActive() {
            if (isPreviewOnTop()) {
                AccountUtils.visibility().getCurrentActivity()?.finish()
            }
        }

        /**
         * True only for a live foreground activity whose class is exactly this one; subclasses do
         * not count.
         */
        private fun isPreviewOnTop(): Boolean {
            val activity = AccountUtils.visibility().getCurrentActivity()
            return activity != null &&
                    !activity.isFinishing &&
                    !activity.isDestroyed &&
                    activity::class.java == RalveRixContentPreviewActivity::class.java
        }

        /**
         * If a preview is already on top, it is only marked active; otherwise the EverBoard
         * preview opens for the current pen page, using its number as both position and dotPageId.
         */
        fun launchEverBoard() {
            val activity = AccountUtils.visibility().getCurrentActivity()
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                if (isPreviewOnTop()) {
                    setActive(true)
                } else {
                    launch(activity,
                            PageManager.getCurPageNum(),
                            NotebookBindingManager.getBindNoteBookGuid(BookType.EVER_BOARD.bookId),
                            PageManager.getCurPageNum(),
                            PageManager.getCurPageGuid(),
                            NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_BOARD.id)
                }
            }
        }

        /**
         * Same as launchEverBoard, but for the EverBoard Pro notebook and type.
         */
        fun launchEverBoardPro() {
            val activity = AccountUtils.visibility().getCurrentActivity()
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                if (isPreviewOnTop()) {
                    setActive(true)
                } else {
                    launch(activity,
                            PageManager.getCurPageNum(),
                            NotebookBindingManager.getBindNoteBookGuid(BookType.EVER_BOARD_PRO.bookId),
                            PageManager.getCurPageNum(),
                            PageManager.getCurPageGuid(),
                            NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_BOARD_PRO.id)
                }
            }
        }

        /**
         * Returns without starting anything when the package name is null or empty; the extra keys
         * here are the ones onCreate reads.
         */
        fun launch(context: Context, position: Int, noteBookGuid: String?, dotPageId: Int, pageGuid: String?, nbType: Int) {
            if (context.packageName == null || TextUtils.isEmpty(context.packageName)) {
                return
            }
            // Active is set before startActivity, so isActive is already true while the activity
            // is starting.
            RalveRixContentPreviewActivity.setActive(true)
            val intent = Intent()
            intent.setClass(context, RalveRixContentPreviewActivity::class.java)
            intent.putExtra("position", position)
            intent.putExtra("noteBookGuid", noteBookGuid)
            intent.putExtra("dotPageId", dotPageId)
            intent.putExtra("page_guid", pageGuid)
            intent.putExtra("nbType", nbType)
            context.startActivity(intent)
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null,
                        "RALVERIX::: start  preview activity dotPageId::" + dotPageId + " dotPageGuid::" + pageGuid + "  noteBookGuid::" + noteBookGuid)
            }
        }

        /**
         * Anchors the label to fr_draw and sets its margin to half of fr_draw's height minus the
         * page's width, e.g. (1600 − 1200) / 2 = 200.
         */
        fun updatePageNumberMargin(activity: RalveRixContentPreviewActivity) {
            val v = activity.pageNumberView?.layoutParams as ConstraintLayout.LayoutParams
            v.bottomToBottom = R.id.fr_draw
            v.bottomMargin = (activity.fr_draw.height - activity.contentContainer!!.width) / 2
            activity.pageNumberView?.layoutParams = v
        }

        /** A new page (number and guid) from the pen, reloaded as the pageState observer does. */
        @JvmStatic
        fun onPairChanged(activity: RalveRixContentPreviewActivity, pageNumber: Pair<Int, String?>) = reloadPage(activity, pageNumber)

        /**
         * The first call only clears skipReload; every later call switches to the new page and
         * reloads it through initData.
         */
        fun reloadPage(activity: RalveRixContentPreviewActivity, pageNumber: Pair<Int, String?>) {
            if (activity.skipReload) {
                activity.skipReload = false
                return
            }
            // Any later page change rebinds the activity to the EVER_BOARD_PRO notebook when it
            // shows that type, otherwise to the EVER_BOARD notebook; paper size and paper are
            // redone only when the type actually changes.
            val isPro = activity.notebookType == NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_BOARD_PRO.id
            val bookId = if (isPro) BookType.EVER_BOARD_PRO.bookId else BookType.EVER_BOARD.bookId
            val bookType = if (isPro) NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_BOARD_PRO.id else NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_BOARD.id
            val boundGuid = NotebookBindingManager.getBindNoteBookGuid(bookId)
            // Rebinding happens only when the bound guid differs from the current one.
            if (activity.noteGuid != boundGuid) {
                activity.noteGuid = boundGuid
                if (activity.notebookType != bookType) {
                    activity.notebookType = bookType
                    activity.applyPaperSize()
                    activity.updatePaperOnUiThread(ConvertMode.PREVIEW)
                }
            }

            // The new page number and guid are set before initData, which reads them to choose the
            // data source.
            activity.pageId = pageNumber.first
            activity.pageGuid = pageNumber.second
            activity.initData()
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null,
                        "RALVERIX::Page::  initObservable:: reloadPage  page :${pageNumber.first} pageGuid:${pageNumber.second}  ")
            }
        }
    }

}

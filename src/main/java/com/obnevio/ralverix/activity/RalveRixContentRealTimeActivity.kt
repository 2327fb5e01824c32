/*
 * Shows a pen notebook page live while the pen writes. onCreate reads the page identity from the
 * intent, sizes a card around a DrawView, loads the stored dots and draws them off the main
 * thread, then listens for RxBus pen dots and for notebook and page LiveData. Page switches from
 * those sources and from sendPageTurnMessage become main-looper messages; their handlers cancel
 * running work, rebuild the DrawView and reload the dots. All paths share the base-class page
 * fields (noteGuid, pageId2, pageGuid2, pageCount, notebookType). saveCacheIfDirty must run before
 * those fields change, so the cached bitmap is keyed to the page being left.
 */
package com.obnevio.ralverix.activity

import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.obnevio.rxbus.RxBus
import com.alibaba.fastjson.JSON
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker as EventTracker
import com.evernote.ui.helper.UiHelper
import com.evernote.ui.note.nativehistory.NativeHistoryHelper as PageListSorter
import com.evernote.util.AccountUtils
import com.evernote.util.ViewUtil2 as ViewCaptureUtil
import com.midera.tqlpencomm.bean.PenDot as Dot
import com.obnevio.R
import com.obnevio.ralverix.CoverManager as RalveRixCoverManager
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.bean.RalveRixRxBusBean
import com.obnevio.ralverix.bean.RalveRixRxBusOfflineDataBean
import com.obnevio.ralverix.bean.FavoriteInfo
import com.obnevio.ralverix.bean.FavoriteMetaBean
import com.obnevio.ralverix.bean.FavoritePageBean
import com.obnevio.ralverix.bean.PageRotationDegreesInfo
import com.obnevio.ralverix.bean.UpdatePageRotationDegreesRequest
import com.obnevio.ralverix.database.FavoriteDatabase
import com.obnevio.ralverix.database.RalveRixNotebookDatabase as RalveRixPageDao
import com.obnevio.ralverix.feedback.RalveRixFeedbackManager
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.ralverix.notebook.paper.util.ConvertMode as PaperMode
import com.obnevio.ralverix.notebook.paper.util.PaperInfoCache
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.ralverix.sync.RalveRixSyncManager
import com.obnevio.ralverix.util.PageManager as EverBoardPageManager
import com.obnevio.ralverix.util.EverBoardPageViewModel
import com.obnevio.ralverix.util.NotebookBindingManager as RalveRixBookManager
import com.obnevio.ralverix.util.BookType as RalveRixBookType
import com.obnevio.ralverix.util.NotebookPageDao as RalveRixNotebookUtil
import com.obnevio.ralverix.util.FavoriteActions
import com.obnevio.ralverix.util.FavoriteFileStore as FavoriteUtil
import com.obnevio.ralverix.util.PenDotSession as PageCacheInfo
import com.obnevio.ralverix.util.PageCacheManager
import com.obnevio.ralverix.util.ScreenRotation as PageRotation
import com.obnevio.ralverix.util.DotDrawer
import com.obnevio.ralverix.view.RalveRixZoomView
import androidx.cardview.widget.CardView
import com.obnevio.ralverix.view.penstyle.PenStyleDialog
import com.obnevio.ralverix.view.penstyle.PenStyleManager
import com.obnevio.ralverix.viewmodel.NotebookType
import com.obnevio.rxbus.RxBusSubscribe
import com.evernote.util.ToastUtils as ToastUtil
import app.config2.ConfigManager as AppConfig
import com.evernote.ui.helper.DisplayUtils as DensityUtil
import app.helper.CommonUtils as CommonUtilsHolder
import interceptor.AppEventBusHolder as HttpManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import rx.android.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import logging3.Timber as FileLogger
import com.evernote.lifecycle.LifecycleTransformers
import shadow.CardShadowConfig
import app.sync.SyncUtils as TrackParamUtil
import java.io.ByteArrayOutputStream
import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt

/**
 * 笔记本点阵笔预览实时
 */
class RalveRixContentRealTimeActivity : RalveRixContentBaseActivity(), View.OnClickListener {
    /**
     * Forces the first dot after each reload or page turn to be drawn as PEN_DOWN, so a stroke
     * never continues one from the previous page. handleReloadMessage and handlePageTurn set it
     * back to true.
     */
    private var mFirstPenDown = true
    /**
     * Counts the dots received since the last sync trigger in rxBusPenData. It is reset only when
     * a sync check fires on a pen-up.
     */
    private var mDotCount: Int = 0

    /**
     * True while refreshDotsView has a draw running, and a second refresh is skipped until it
     * clears. doFinally, the no-dots branch and cancelDisposables clear it. Helper classes also
     * read it through getDrawing.
     */
    private val mDrawing = AtomicBoolean(false)
    /**
     * Created on first use and bound to the main looper, so both handlers run on the UI thread and
     * may touch views. onDestroy removes every pending message.
     */
    private val mHandler by lazy {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MESSAGE_TYPE_RELOAD_PAGE -> handleReloadMessage(msg)
                    MESSAGE_TYPE_TURN_PAGE -> handlePageTurn(msg)
                }
            }
        }
    }

    private var mPlayContainer: FrameLayout? = null
    private var mSaveContainer: FrameLayout? = null
    private var mAngleView: ImageView? = null

    private var mPageNumView: TextView? = null
    private var mContainerParent: RelativeLayout? = null

    private var mZoomView: RalveRixZoomView? = null

    /**
     * Page list of the notebook in the order set by setFavoritePageList. It is filled only when a
     * non-shared note is opened from the content page, and helpers read it through getPageList.
     */
    private var mPageList: ArrayList<RalveRixNoteBookPageBean>? = null
    /**
     * Favorite pages in the order of the favorite meta. For shared notes, onCreate fills this
     * asynchronously through filterFavoritePages.
     */
    private var mFavoritePages: List<FavoritePageBean>? = null
    private var mIsFromContent: Boolean = false
    private var mFavoriteInfo: FavoriteInfo? = null
    private var mFavoriteMeta: FavoriteMetaBean? = null


    // LiveData 首次注册时会回调当前值，跳过这一次
    private var mSkipFirstReload: Boolean = true
    /**
     * The same one-time skip, applied to the bound-notebook LiveData that feeds
     * onPageGuidReceived.
     */
    private var mSkipFirstGuidReload: Boolean = true
    /**
     * Card size for an unrotated page, computed in layoutCardView. updateCardViewSize derives the
     * rotated size from these values, so layoutCardView must have run first.
     */
    private var mCardViewWidth: Int = 0
    private var mCardViewHeight: Int = 0

    /**
     * Disposables for the stored-dot query and the background draw. cancelDisposables disposes
     * both before any reload or page turn.
     */
    private var mInitDisposable: Disposable? = null
    private var mReloadDisposable: Disposable? = null

    /**
     * Set by every incoming pen dot. saveCacheIfDirty snapshots the page only while this is true.
     */
    private var mCacheDirty: Boolean = false

    companion object {

        /**
         * Dialog id that buildDialog answers with the rotation progress dialog. The rotate click
         * removes this dialog before sending a new request.
         */
        private const val DIALOG_ROTATE = 6464

        /**
         * Message kinds for mHandler. Both carry a ReloadParam under "reload_param", and
         * sendReloadMessage drops any pending message of the same kind first.
         */
        private const val MESSAGE_TYPE_RELOAD_PAGE = 1
        private const val MESSAGE_TYPE_TURN_PAGE = 2

        // Accessors for the screen's helper classes (PageNavigator, DrawViewReadyHandler,
        // InitErrorHandler), which read its private state.
        fun getPageList(activity: RalveRixContentRealTimeActivity) = activity.mPageList

        /** The observers' steps (DispatchObserver, FragmentObserver); a null value or one of other types is skipped. */
        @JvmStatic
        fun onReloadPage(activity: RalveRixContentRealTimeActivity, value: Pair<*, *>?) {
            val page = value?.first as? Int ?: return
            val pageGuid = value.second as? String ?: return
            activity.onReloadPage(Pair(page, pageGuid))
        }

        @JvmStatic
        fun onPageGuidReceived(activity: RalveRixContentRealTimeActivity, noteBookGuid: String?) {
            // A null guid from the observer is dropped here, so the instance method always
            // receives a value.
            if (noteBookGuid != null) activity.onPageGuidReceived(noteBookGuid)
        }

        fun getFavoritePages(activity: RalveRixContentRealTimeActivity) = activity.mFavoritePages

        fun isFromContent(activity: RalveRixContentRealTimeActivity) = activity.mIsFromContent

        fun getDrawing(activity: RalveRixContentRealTimeActivity) = activity.mDrawing

        // The card takes the page's rotation (DrawViewReadyHandler, as the reload path does)
        fun applyRotation(activity: RalveRixContentRealTimeActivity, angle: Int) = activity.updateCardViewSize(angle)

        fun captureContainer(activity: RalveRixContentRealTimeActivity, drawView: DrawView) = activity.captureContainer(drawView)

        fun logError(activity: RalveRixContentRealTimeActivity, type: String, throwable: Throwable? = null) =
            activity.logMessage(type, throwable)

        fun sendPageTurnMessage(activity: RalveRixContentRealTimeActivity, noteBookGuid: String, pageId: Int, pageGuid: String?) =
            activity.sendPageTurnMessage(noteBookGuid, pageId, pageGuid)

        // The notebook type the live screen shows, read by the pen service (RalveRixBLService).
        fun getCurrentNotebookType() = sCurrentNotebookType

        /**
         * True only when the activity AccountUtils reports as current is exactly this class and is
         * neither finishing nor destroyed. A subclass instance does not count.
         */
        fun isRealTimeActivityVisible(): Boolean {
            val top: Activity? =
                AccountUtils.visibility()
                    .getCurrentActivity()

            return top != null && !top.isFinishing && !top.isDestroyed
                    && top.javaClass == RalveRixContentRealTimeActivity::class.java
        }

        /**
         * Launches the live screen with the page identity as extras. It returns without launching
         * when a launch is already pending, the context or its package name is missing or empty,
         * or no pen is connected. isLaunching stays true until the launched activity's onDestroy,
         * so later calls are ignored until then.
         */
        fun startRealTimeActivity(
            context: Context?,
            position: Int,
            dotPageId: Int,
            dotPageGuid: String?,
            noteBookGuid: String,
            nbType: Int,
            isFromContent: Boolean
        ) {
            if (isLaunching) {
                return
            }
            if (context == null) {
                return
            }
            val packageName: String = context.packageName ?: return
            if (TextUtils.isEmpty(packageName)) {
                return
            }
            if (!RalveRixOfflineController.isPenConnected) return
            isLaunching = true
            val intent = Intent()
            intent.setClass(context, RalveRixContentRealTimeActivity::class.java)


            // These keys must match what onCreate reads: the guid goes under "page_guid", and
            // onCreate reads nbType back with getSerializableExtra and casts it to Int.
            intent.putExtra("position", position)
            intent.putExtra("noteBookGuid", noteBookGuid)
            intent.putExtra("dotPageId", dotPageId)
            intent.putExtra("nbType", nbType)
            intent.putExtra("page_guid", dotPageGuid)
            intent.putExtra("isFromContent", isFromContent)

            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(
                    Log.DEBUG, null, null,
                    "RALVERIX::: start relatime activity dotPageId::$dotPageId dotPageGuid::$dotPageGuid  noteBookGuid::$noteBookGuid"
                )
            }


            context.startActivity(intent)
        }

        /**
         * Opens the live screen on top of the current activity for the EverBoard book. It does
         * nothing if that activity is gone or the live screen is already showing. The page
         * manager's current page number is passed as both position and dotPageId.
         */
        fun startFromTopEverBoard() {
            val top = AccountUtils.visibility().getCurrentActivity()
            if (top == null
                || top.isFinishing || top.isDestroyed
            ) {
                return
            }
            if (isRealTimeActivityVisible()) return
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(
                    Log.INFO, null, null,
                    "RALVERIX::Page::  startFromTop:: getCurGuid:" + EverBoardPageManager.getCurPageGuid()
                )
            }
            val instance = EverBoardPageManager
            startRealTimeActivity(
                top,
                instance.getCurPageNum(),
                instance.getCurPageNum(),
                instance.getCurPageGuid(),
                RalveRixBookManager.getBindNoteBookGuid(RalveRixBookType.EVER_BOARD.bookId),
                NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_BOARD.id,
                false
            )
        }

        /**
         * Same steps as startFromTopEverBoard, but binds the EverBoard Pro book and notebook type.
         */
        fun startFromTopEverBoardPro() {
            val top = AccountUtils.visibility().getCurrentActivity()
            if (top == null
                || top.isFinishing || top.isDestroyed
            ) {
                return
            }
            if (isRealTimeActivityVisible()) return
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(
                    Log.INFO, null, null,
                    "RALVERIX::Page::  startFromTop:: getCurGuid:" + EverBoardPageManager.getCurPageGuid()
                )
            }
            val instance = EverBoardPageManager
            startRealTimeActivity(
                top,
                instance.getCurPageNum(),
                instance.getCurPageNum(),
                instance.getCurPageGuid(),
                RalveRixBookManager.getBindNoteBookGuid(RalveRixBookType.EVER_BOARD_PRO.bookId),
                NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_BOARD_PRO.id,
                false
            )
        }

        /**
         * Guards against double launches. startRealTimeActivity sets it and onDestroy clears it.
         */
        @JvmStatic
        var isLaunching: Boolean = false


        /**
         * Notebook type of the latest live screen, updated in onCreate and onPageGuidReceived. It
         * holds the black notebook type until a screen opens.
         */
        private var sCurrentNotebookType: Int = NotebookType.RALVERIX_NOTEBOON_TYPE_BLACK.id

    }




    /**
     * Sizes the card for a rotation, then rotates the inner container. For 90 or 270 the paper's
     * width and height swap while the padding stays. Example: a 300x400 paper in a 340x430 card
     * becomes 340-300+400=440 wide and 430-400+300=330 high. Any other value, including 180,
     * restores the stored size.
     */
    private fun updateCardViewSize(rotation: Int) {
        val cardView: CardView? = findViewById(R.id.ralverix_realtime_card_view)
        val cardViewParams = cardView?.layoutParams
        if (rotation == 90 || rotation == 270) {
            // 旋转90/270度时，卡片宽高按屏幕区域的宽高互换
            val realTimeScreenSize =
                PaperInfoCache.get(
                    notebookType
                )
                    .getRealTimeSize()
            val screenWidth = realTimeScreenSize[0].roundToInt()
            val screenHeight = realTimeScreenSize[1].roundToInt()

            cardViewParams?.width = mCardViewWidth - screenWidth +
                    screenHeight
            cardViewParams?.height = mCardViewHeight - screenHeight +
                    screenWidth

            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(
                    Log.DEBUG, null, null,
                    "!!!!!! 90 cardViewParams realTimeScreenSize width = " +
                            cardViewParams?.width +
                            ",,," +
                            "height = " + cardViewParams?.height
                )
            }
        } else {
            cardViewParams?.width = mCardViewWidth
            cardViewParams?.height = mCardViewHeight
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(
                    Log.DEBUG, null, null,
                    "!!!!!! 0 cardViewParams realTimeScreenSize width = " +
                            cardViewParams?.width +
                            ",,," +
                            "height = " + cardViewParams?.height
                )
            }
        }
        // Reassigning layoutParams makes the card request a new layout. Changing the width and
        // height fields alone does not.
        cardView?.layoutParams = cardViewParams
        changeScreenRotate(rotation)
    }

    private fun changeScreenRotate(rotation: Int) {
        // Rotates the whole parent about its center by the same value the card was sized for.
        mContainerParent?.rotation = rotation.toFloat()
    }

    /**
     * mDrawing is reset first so the refresh from the next initData is not taken as a draw in
     * progress. Any exception while disposing is swallowed.
     */
    private fun cancelDisposables() {
        try {
            mDrawing.set(false)
            mInitDisposable?.dispose()
            mReloadDisposable?.dispose()
        } catch (t: Throwable) {
        }
    }

    /**
     * Saves a merged bitmap of the current page to PageCacheManager, keyed by noteGuid (empty when
     * null), pageGuid2 and pageId2. The offline container is the background, and the first child
     * of pageContainer is drawn over it; with no page view nothing is saved. It does nothing
     * unless a dot arrived since the last save and the offline container has a child. Once past
     * those checks the dirty flag is cleared after success or failure alike.
     */
    private fun saveCacheIfDirty() {
        if (!mCacheDirty) return

        val container: FrameLayout? =
            findViewById(R.id.ralverix_realtime_content_container_offline)
        if ((container?.childCount ?: 0) <= 0) return

        try {
            val pageInfo = PageCacheInfo()
            pageInfo.noteBookGuid = noteGuid ?: ""
            pageInfo.pageGuid = pageGuid2
            pageInfo.page = pageId2

            val background: Bitmap? = ViewCaptureUtil.captureView(
                findViewById(R.id.ralverix_realtime_content_container_offline)
            )
            val pageContainer: FrameLayout? = this.pageContainer
            if (pageContainer != null && pageContainer.childCount > 0) {
                val pageView: Bitmap? = ViewCaptureUtil.captureView(pageContainer.getChildAt(0))
                PageCacheManager.savePageBitmap(
                    UiHelper.mergeBitmaps(pageView, background),
                    pageInfo
                )
            }
            FileLogger.i { "generate new cache " + pageInfo.buildKey() }
        } catch (t: Throwable) {
            FileLogger.e(t) { "generate new cache onFailure" }
        }
        mCacheDirty = false
    }

    // Board books (EverBoard, EverBoard Pro) key their pages by page guid; basic books by page id.
    private fun isNotBasic(): Boolean = isEverBoardOrPro

    /**
     * Favorite pages read rotation_type from ralverix_favorite_pages, defaulting to 0 when no row
     * matches. Other pages are keyed by page guid for non-basic books and by page id text for
     * basic ones. Unlike queryRotation, this throws if noteGuid is null.
     */
    private fun getRotationType(): Int {
        val pageGuid: String = if (isNotBasic()) {
            pageGuid2 ?: ""
        } else {
            pageId2.toString()
        }
        if (isSharedNote == true) {
            val noteGuid = noteGuid!!
            val pageGuid2 = pageGuid2 ?: ""
            val db = AccountUtils.defaultAccount().databaseHelper.readableDatabase
            val favoritePages = db.rawQuery(
                "SELECT * from ralverix_favorite_pages " +
                        "WHERE guid=? AND page_guid=? ",
                arrayOf(noteGuid, pageGuid2)
            )
            var type = 0
            if (favoritePages.moveToFirst() && !favoritePages.isAfterLast) {
                type = favoritePages.getInt(favoritePages.getColumnIndex("rotation_type"))
            }
            favoritePages.close()
            return type
        } else {
            return RalveRixPageDao.queryRotationTypeByKey(
                noteGuid!!,
                pageGuid,
                isNotBasic()
            )
        }
    }

    /**
     * Shared notes get no pen-style control, so both the button and its background are hidden.
     * Other notes leave them as they are.
     */
    private fun hideStyleViews() {
        if (isSharedNote == true) {
            findViewById<LinearLayout>(R.id.container_ralverix_style).visibility =
                View.INVISIBLE
        }
        if (isSharedNote == true) {
            findViewById<View>(R.id.bg_container_ralverix_style).visibility =
                View.INVISIBLE
        }
    }


    /**
     * Shows the rotate button only for non-shared board books and turns the icon to the stored
     * rotation. The stored rotation type is matched against the PageRotation values. Any exception
     * is printed and leaves the icon as it was.
     */
    private fun updateAngleView() {
        try {
            mAngleView?.visibility =
                if (isSharedNote == false && (isNotBasic() || isEverBoardOrPro)) View.VISIBLE
                else View.GONE

            if (!(isNotBasic() || isEverBoardOrPro)) {
                return
            }
            val queryRotation = queryRotation()
            // Used when no PageRotation value has the stored rotation type.
            var angleOfDegree = PageRotation.ROTATION_0
            for (degree in PageRotation.values()) {
                if (degree.rotationType == queryRotation) {
                    angleOfDegree = degree
                    break
                }
            }

            mAngleView?.rotation = angleOfDegree.angle.toFloat()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Rebuilds the page area. It computes the unrotated card size from the paper's real-time size
     * plus shadow padding and sizes mContainerParent to the paper alone. It then replaces
     * pageContainer's child with a fresh DrawView, applies the stored rotation and raises the
     * toolbar and buttons. onCreate and both message handlers call it, so every reload starts on a
     * blank DrawView.
     */
    private fun layoutCardView() {
        val marginSize = CommonUtilsHolder.dpToPx(
            this,
            18f
        )
        val adapt = CommonUtilsHolder.dpToPx(
            this,
            8f
        )

        val realTimeScreenSize =
            PaperInfoCache.get(
                notebookType
            )
                .getRealTimeSize()
        val screenWidth = realTimeScreenSize[0].roundToInt()
        val screenHeight = realTimeScreenSize[1].roundToInt()
        // Worked example: with marginSize 18px, adapt 8px, paddingRatio 0.5 and marginRatio 0.5,
        // horizontalPadding is 4, verticalMargin is 9 and verticalPadding is 13. A 300x400 paper
        // then gives a card of (4+18)*2+300=344 by 26+400=426.
        val horizontalPadding = (1 - CardShadowConfig.paddingRatio()) * adapt
        val verticalMargin = CardShadowConfig.marginRatio() * marginSize
        val verticalPadding = (1 - CardShadowConfig.paddingRatio()) * adapt + verticalMargin
        mCardViewWidth = ((horizontalPadding + marginSize) * 2 + screenWidth).toInt()
        mCardViewHeight = (2 * verticalPadding + screenHeight).toInt()

        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(
                Log.DEBUG, null, null,
                "!!!!! cardViewWidth = " + mCardViewWidth + ",,,,,,," +
                        "cardViewHeight = " + mCardViewHeight + " "
            )
        }

        // The parent gets exactly the paper size with no padding, so it matches the DrawView area
        // that it rotates.
        mContainerParent?.let {
            val cardViewParams = it.layoutParams
            if (cardViewParams != null) {
                val containerSize = PaperInfoCache.get(notebookType).getRealTimeSize()
                cardViewParams.width = containerSize[0].roundToInt()
                cardViewParams.height = containerSize[1].roundToInt()
            }

        }

        // onCreate sets pageContainer before the first call, and the !! throws if that view is
        // missing from the layout.
        pageContainer!!.removeAllViews()
        val drawView = DrawView(this)

        drawView.resetScreen(
            notebookType,
            PaperMode.REAL_TIME_OR_PLAY
        )

        // -1 is MATCH_PARENT for both width and height.
        val rl = RelativeLayout.LayoutParams(
            -1,
            -1
        )
        pageContainer?.addView(
            drawView,
            rl
        )


        // Without a notebook guid no rotation is looked up, and the card's layout params are left
        // untouched here.
        if (noteGuid != null) {
            updateCardViewSize(getRotationType())
        }
        // Raises the toolbar and the four button containers above their sibling views.
        mToolbar?.bringToFront()
        findViewById<FrameLayout>(R.id.container_play).bringToFront()
        findViewById<LinearLayout>(R.id.container_ralverix_style).bringToFront()
        findViewById<FrameLayout>(R.id.container_gallery).bringToFront()
        findViewById<FrameLayout>(R.id.container_save_to_note).bringToFront()
    }

    /**
     * A page turn keeps the page id as given. Unlike a reload, handlePageTurn does not look the
     * guid up in the page list.
     */
    private fun sendPageTurnMessage(noteBookGuid: String, pageId: Int, pageGuid: String?) {
        sendReloadMessage(
            MESSAGE_TYPE_TURN_PAGE,
            noteBookGuid,
            pageId,
            pageGuid
        )
    }

    /**
     * Posts a reload or turn request to the main looper. Any unhandled message of the same type is
     * removed first. So if changes to pages A, B and C arrive before the looper reaches A, only C
     * is handled. The parameters travel as a Serializable ReloadParam.
     */
    private fun sendReloadMessage(
        messageType: Int,
        noteBookGuid: String,
        pageId: Int,
        pageGuid: String?
    ) {
        mHandler.removeMessages(messageType)
        val message = mHandler.obtainMessage()
        message.what = messageType
        val data = Bundle()
        data.putSerializable(
            "reload_param",
            ReloadParam(noteBookGuid, pageId, pageGuid)
        )
        message.data = data
        mHandler.sendMessage(message)
    }

    /**
     * Shows or hides the toolbar and every button container with its background. INVISIBLE is used
     * instead of GONE, so the layout does not shift. On shared notes the pen-style button and its
     * background stay invisible whatever is asked.
     */
    private fun setToolbarVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE

        mToolbar?.visibility = visibility

        findViewById<FrameLayout>(R.id.container_play).visibility = visibility

        findViewById<LinearLayout>(R.id.container_ralverix_style).visibility =
            if (isSharedNote == true) View.INVISIBLE else visibility
        findViewById<FrameLayout>(R.id.container_gallery).visibility = visibility
        findViewById<FrameLayout>(R.id.container_save_to_note).visibility = visibility

        findViewById<View>(R.id.bg_container_play).visibility = visibility
        findViewById<View>(R.id.bg_container_ralverix_style).visibility =
            if (isSharedNote == true) View.INVISIBLE else visibility
        findViewById<View>(R.id.bg_container_gallery).visibility = visibility
        findViewById<View>(R.id.bg_container_save_to_note).visibility = visibility
    }

    /**
     * Can be called from any thread, because the title update is always posted to the UI thread.
     */
    private fun refreshLayout() {
        runOnUiThread { updatePageTitle() }
    }

    /**
     * Payload of both message kinds. pageGuid may be null or empty for basic books, and
     * handleReloadMessage then uses pageId directly.
     */
    private data class ReloadParam(
        val noteBookGuid: String,
        val pageId: Int,
        val pageGuid: String?
    ) : Serializable

    /**
     * Loads the stored dots of the current page and hands them to refreshDotsView. First it clears
     * old dots and the offline container's children and shows the progress text. Shared notes give
     * the toolbar a 13dp end margin and read dots from FavoriteUtil's store, only when noteGuid
     * and pageGuid2 are both set. Other notes query RalveRixPageDao on the io scheduler and
     * deliver on the main thread, bound to the activity lifecycle; noteGuid must be non-null.
     */
    private fun initData() {
        if (isSharedNote == true) {
            mToolbar?.let {
                val cardViewParams = it.layoutParams
                if (cardViewParams != null && cardViewParams is ConstraintLayout.LayoutParams) {
                    val pxMargin = DensityUtil.dpToPx(
                        this, 13
                    )
                    cardViewParams.setMargins(0, 0, pxMargin, 0)
                    it.layoutParams = cardViewParams
                }
            }
        }
        pageDots.clear()
        val tvProgress =
            findViewById<TextView>(R.id.ralverix_content_progress)
        tvProgress.visibility = View.VISIBLE
        val offlinteContainer: FrameLayout =
            findViewById(R.id.ralverix_realtime_content_container_offline)
        offlinteContainer.removeAllViews()


        if (isSharedNote == true) {
            if (noteGuid != null && pageGuid2 != null) {
                FavoriteUtil.readPageDots(noteGuid!!, pageGuid2!!) { dots ->
                    pageDots = dots
                    refreshDotsView()
                }
            }
            return
        }

        logMessage("初始化数据", null)
        mInitDisposable = RalveRixPageDao.queryPageIdData(
            noteGuid!!,
            pageId2,
            pageGuid2
        )
            .compose(LifecycleTransformers.bindActivityTransformer(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { throwable: Throwable? ->
                logMessage(
                    "初始化数据异常",
                    throwable
                )
            }
            .subscribe { content: ArrayList<RalveRixDotData> ->
                pageDots = content
                refreshDotsView()
            }
    }


    /**
     * Draws the dots in pageDots into the page's DrawView, returning at once if a draw is already
     * running. The list is copied first, so later changes to pageDots do not reach this draw. The
     * rotation is read on the main thread before the work moves to io. Drawing runs in
     * drawPagedDots, and the main thread then hides the progress, resizes the card and captures
     * the container. With no dots the progress is hidden and the flag is released at once.
     */
    private fun refreshDotsView() {
        if (mDrawing.get()) {
            logMessage("初始化视图ing", null)
            return
        }
        logMessage("初始化视图", null)
        mDrawing.set(true)
        val pagedDots = ArrayList(pageDots)
        val isNotBasic = isNotBasic()
        // The title and paper first follow pageId2. For basic books, drawPagedDots may move them
        // to the page of the dots.
        pageCount = pageId2
        updatePaperOnUiThread(PaperMode.REAL_TIME_OR_PLAY)
        refreshLayout()
        if (pagedDots.size > 0) {
            val rotation = getRotationType()
            // Reuses the DrawView placed by layoutCardView. A newly made view is not attached, so
            // captureContainer returns early for it because its width is 0.
            val drawView = pageContainer?.getChildAt(0) as? DrawView ?: DrawView(this)
            drawView.resetScreen(notebookType, PaperMode.REAL_TIME_OR_PLAY)
            // 在后台线程绘制点阵，完成后在主线程更新视图
            mReloadDisposable = Observable.create<DrawView> { emitter ->
                drawPagedDots(pagedDots, drawView, isNotBasic, emitter)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { mDrawing.set(false) }
                .doOnError { throwable: Throwable? ->
                    logMessage("draw failed", throwable)
                }
                .subscribe { view: DrawView ->
                    findViewById<TextView>(R.id.ralverix_content_progress).visibility = View.GONE
                    updateCardViewSize(rotation)
                    captureContainer(view)
                }
        } else {
            findViewById<TextView>(R.id.ralverix_content_progress).visibility = View.GONE
            logMessage("没有可绘制点阵", null)
            mDrawing.set(false)
        }
    }

    /**
     * Handles page-state LiveData from EverBoardPageManager. It skips the first callback, saves
     * the cache while the old page fields are still set, and queues a reload for the bound board
     * book with the new page number and guid. The book is EverBoard Pro when isEverBoardPro is
     * set, otherwise EverBoard.
     */
    private fun onReloadPage(value: Pair<Int, String>) {
        if (mSkipFirstReload) {
            mSkipFirstReload = false
            return
        }

        saveCacheIfDirty()

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(
                Log.INFO, null, null,
                "RALVERIX::Page::  initObservable:: reloadPage  page :" + value.first + " pageGuid:" + value.second + "  "
            )
        }
        sendReloadMessage(
            MESSAGE_TYPE_RELOAD_PAGE,
            if (isEverBoardPro) RalveRixBookManager.getBindNoteBookGuid(RalveRixBookType.EVER_BOARD_PRO.bookId)
            else RalveRixBookManager.getBindNoteBookGuid(RalveRixBookType.EVER_BOARD.bookId),
            value.first,
            value.second
        )
    }

    /**
     * Handles a change of the bound notebook. After the skipped first callback it saves the
     * current page and switches noteGuid and notebookType to the view model's values. Board books
     * then call queryCurrentActiveLastPage and reload at the page manager's current number and
     * guid. Basic books reload at the view model's page with an empty guid, which
     * handleReloadMessage treats as "use the id".
     */
    private fun onPageGuidReceived(noteBookGuid: String) {
        if (mSkipFirstGuidReload) {
            mSkipFirstGuidReload = false
            return
        }
        saveCacheIfDirty()
        noteGuid = noteBookGuid
        val curPage = RalveRixBookManager.getBindNoteBookViewModel()
        val curPageId = curPage.page

        // notebookType and sCurrentNotebookType change before updatePaperOnUiThread, so the paper
        // matches the new book and the pen service reads the new type.
        notebookType = RalveRixBookManager.getBindNoteBookViewModel().style

        sCurrentNotebookType = notebookType
        updatePaperOnUiThread(PaperMode.REAL_TIME_OR_PLAY)

        if (isNotBasic()) {
            RalveRixNotebookUtil.queryCurrentActiveLastPage(
                noteGuid,
                isEverBoardPro
            )
            val penPageManager = EverBoardPageManager
            sendReloadMessage(
                MESSAGE_TYPE_RELOAD_PAGE,
                noteBookGuid,
                penPageManager.getCurPageNum(),
                penPageManager.getCurPageGuid()
            )
        } else {
            sendReloadMessage(
                MESSAGE_TYPE_RELOAD_PAGE,
                noteBookGuid,
                curPageId,
                ""
            )
        }

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(
                Log.INFO, null, null,
                "RALVERIX::notebook::  initObservable:: reloadPage  mNoteBookGuid :$noteGuid "
            )
        }
    }

    /**
     * Page titles are 1-based, so a pageCount of 4 shows page 5. Shared notes number by
     * copybookIndex, the position from the intent, instead. supportActionBar and mPageNumView must
     * be non-null here.
     */
    private fun updatePageTitle() {
        if (isSharedNote == true) {
            supportActionBar!!.setTitle(
                getString(
                    R.string.ever_pen_page,
                    (copybookIndex + 1).toString()
                )
            )
            mPageNumView!!.text = (copybookIndex + 1).toString() + ""
        } else {
            supportActionBar!!.setTitle(
                getString(
                    R.string.ever_pen_page,
                    (pageCount + 1).toString()
                )
            )
            mPageNumView!!.text = (pageCount + 1).toString() + ""
        }
    }

    /**
     * Runs after an image save and does nothing when canSaveVideo is false or mContainerParent is
     * missing. It forces a redraw of the DrawView, pageContainer, the offline container and the
     * parent, then reapplies the card size. Basic books always get rotation 0. Shared notes read
     * rotation_type from the favorite table, with 0 when no row matches, and other board books use
     * queryRotation.
     */
    override fun onImageSaved() {
        if (!canSaveVideo()) {
            return
        }
        val y0 = mContainerParent ?: return

        val pageContainer: FrameLayout? = this.pageContainer
        if (pageContainer != null) {
            if (pageContainer.childCount > 0) {
                pageContainer.getChildAt(0).invalidate()
            }
            pageContainer.invalidate()
        }

        findViewById<FrameLayout?>(R.id.ralverix_realtime_content_container_offline)!!.invalidate()

        y0.invalidate()
        if (!isNotBasic() && !isEverBoardOrPro) {
            updateCardViewSize(
                0
            )
            return
        }
        var rotationType = 0

        if (isSharedNote == true) {
            val noteGuid = noteGuid!!
            val pageGuid = pageGuid2!!
            val db = AccountUtils.defaultAccount().databaseHelper.readableDatabase
            val cursor = db.rawQuery(
                "SELECT * from ralverix_favorite_pages " +
                        "WHERE guid=? AND page_guid=? ",
                arrayOf(noteGuid, pageGuid)
            )
            if (cursor.moveToFirst() && !cursor.isAfterLast) {
                rotationType = cursor.getInt(cursor.getColumnIndex("rotation_type"))
            }
            cursor.close()
        } else {

            rotationType = queryRotation()
        }

        updateCardViewSize(
            rotationType
        )
    }

    /**
     * 设置排序后的页面列表
     */
    fun setFavoritePageList(
        list: ArrayList<RalveRixNoteBookPageBean>?,
        mNoteBookGuid: String,
        notebookType: Int
    ) {
        // A book counts as a board book when its cover detail has the EverBoard or EverBoard Pro
        // bookId. The Pro check fetches the cover detail a second time.
        var isHd = false
        val curPage = RalveRixCoverManager.getCoverDetail(notebookType)
        if (curPage != null && curPage.bookId == RalveRixBookType.EVER_BOARD.bookId) {
            isHd = true
        } else {
            val curPage = RalveRixCoverManager
                .getCoverDetail(notebookType)
            if (curPage != null && curPage.bookId == RalveRixBookType.EVER_BOARD_PRO.bookId) {
                isHd = true
            }
        }
        // A null or empty list returns before the assignment, so any earlier mPageList stays in
        // place.
        if (list == null || list.isEmpty()) {
            return
        }
        if (isHd) {
            // Board books take PageListSorter's order from the head of the book with this guid.
            mPageList = PageListSorter.orderPagesFromHead(mNoteBookGuid, list)
        } else {
            if (list.size > 1) {
                // Other books sort the caller's list in place by pageNumber, so pages 3,1,2 become
                // 1,2,3. mPageList then refers to that same list.
                list.sortBy { it.pageNumber }
            }
            mPageList = list
        }
    }

    /**
     * The rotation progress dialog is built only for DIALOG_ROTATE, and only when the base class
     * has no dialog for that id. Every other case returns super.onCreateDialog, which is then
     * called a second time.
     */
    public override fun buildDialog(id: Int): Dialog? {
        if (super.onCreateDialog(id) == null && id == DIALOG_ROTATE) {
            return buildProgressDialog(
                getString(R.string.upgrad_rotation_ralverix),
                false
            )
        }

        return super.onCreateDialog(id)
    }

    /**
     * Runs on an io thread inside Observable.create; the isEverBoard parameter receives
     * isNotBasic(). Only dots with is_render set are drawn, each with its list index and
     * tempProcessBean. For basic books each drawn dot posts a UI task that moves pageId2 to the
     * dot's page, and updates the paper and title when pageCount differs. The emitter receives the
     * DrawView only after the loop, and a disposed emitter drops both the UI tasks and the result.
     */
    private fun drawPagedDots(
        dots: java.util.ArrayList<RalveRixDotData>,
        drawView: DrawView,
        isEverBoard: Boolean,
        emitter: ObservableEmitter<DrawView>
    ) {

        dots.forEachIndexed { index, dotData ->
            if (dotData.is_render) {
                if (!isEverBoard) {
                    val dotPage = dotData.page
                    runOnUiThread {
                        if (!emitter.isDisposed) {
                            pageId2 = dotPage
                            if (pageCount != dotPage) {
                                pageCount = dotPage
                                updatePaperOnUiThread(PaperMode.REAL_TIME_OR_PLAY)
                                refreshLayout()
                            }
                        }
                    }
                }
                drawDotData(dotData, index, tempProcessBean, drawView)
            }
        }
        logMessage("异步完成绘制", null)
        emitter.onNext(drawView)
    }

    /**
     * Logs through FileLogger with the current book, page id, pageCount and page guid appended. It
     * logs at info level without a throwable and at error level with one.
     */
    private fun logMessage(type: String, throwable: Throwable? = null) {
        val message =
            "【加载页】【" + type + "】Book=" + noteGuid + ",DotPage=" + pageId2 + ",Page=" + pageCount + ",PageGuid=" + pageGuid2
        if (throwable == null) {
            FileLogger.i { message }
        } else {
            FileLogger.e(throwable) { message }
        }

    }

    /**
     * Returns the stored rotation type of the current page. It returns 0 when noteGuid is null, a
     * board page has no guid or the lookup throws; all of these are caught and printed.
     */
    private fun queryRotation(): Int {
        var rotationType = 0
        try {
            val noteGuid = noteGuid!!
            val pageGuid: String = if (isNotBasic()) {
                pageGuid2!!
            } else {
                pageId2.toString()
            }
            rotationType = RalveRixPageDao.queryRotationTypeByKey(noteGuid, pageGuid, isNotBasic())
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return rotationType
    }


    /**
     * Any offline-data RxBus event reloads the current page's stored dots, whatever page it names.
     */
    @RxBusSubscribe
    @Keep
    fun onRxBusDataRequestSuccess(bus: RalveRixRxBusOfflineDataBean) {
        initData()
    }

    /**
     * Reloads stored dots only for a "ralverix_sync_download_done" message about this notebook and
     * this page. Board books compare page guids and basic books compare page ids. All other
     * messages are ignored.
     */
    @RxBusSubscribe
    @Keep
    fun ralveRixRx(ralveRixRxBusBean: RalveRixRxBusBean?) {
        if (ralveRixRxBusBean == null || TextUtils.isEmpty(ralveRixRxBusBean.msg)) {
            return
        }
        val msg: String? = ralveRixRxBusBean.msg
        if (msg != "ralverix_sync_download_done") {
            return
        }
        if (ralveRixRxBusBean.notebookGuid != this.noteGuid) {
            return
        }
        if (this.isNotBasic()) {
            if (pageGuid2 != ralveRixRxBusBean.pageGuid) {
                return
            }
        } else {
            if (pageId2 != ralveRixRxBusBean.pageId) {
                return
            }
        }
        initData()
    }

    /**
     * Handles each live pen dot from RxBus. A dot counts as a board dot when its BookID is
     * EverBoard or EverBoard Pro, or when RalveRixBookManager says so. The method marks the cache
     * dirty, may trigger a sync and detects a page change. It then draws the dot into the current
     * DrawView with the current pen color and thickness.
     */
    @RxBusSubscribe
    @Keep
    fun rxBusPenData(dot: Dot) {
        val isEverBoard = dot.BookID == RalveRixBookType.EVER_BOARD.bookId ||
                dot.BookID == RalveRixBookType.EVER_BOARD_PRO.bookId ||
                RalveRixBookManager.isEverBoardDot(dot)
        mCacheDirty = true
        // 每写入一定数量的点，在抬笔时触发一次同步
        if (++mDotCount > 5000 && dot.type == Dot.DotType.PEN_UP) {
            if (noteGuid != null) {
                RalveRixSyncManager.triggerSync()
            }
            mDotCount = 0
        }
        // A board page has changed when the page manager's current guid differs from pageGuid2. A
        // basic page has changed when the dot's PageID differs from pageCount.
        val pageChanged = if (isEverBoard) {
            pageGuid2 != EverBoardPageManager.getCurPageGuid()
        } else {
            pageCount != dot.PageID
        }
        // For basic books the cache is saved before pageCount moves, so its key still names the
        // page being left. Board books are not saved here.
        if (!isEverBoard && pageChanged) {
            saveCacheIfDirty()
            pageCount = dot.PageID
            updatePaperOnUiThread(PaperMode.REAL_TIME_OR_PLAY)
            refreshLayout()
        }
        if (pageContainer != null) {
            if (pageContainer!!.childCount > 0) {
                // A page change also queues a full reload under the notebook guid bound to the
                // dot's book. The guid passed is the page manager's for board books and the page
                // id as text for basic ones, which handleReloadMessage treats as "use the id".
                if (pageChanged) {
                    val dotPageId = dot.PageID
                    sendReloadMessage(
                        MESSAGE_TYPE_RELOAD_PAGE,
                        RalveRixBookManager.getBindNoteBookGuid(dot.BookID),
                        dotPageId,
                        if (isEverBoard) EverBoardPageManager.getCurPageGuid() else dotPageId.toString()
                    )
                }
                if (mFirstPenDown) {
                    dot.type = Dot.DotType.PEN_DOWN
                    mFirstPenDown = false
                }
                // processBean is refreshed for each dot with the current page and pen style before
                // DotDrawer draws. The cast expects the first child to be the DrawView added by
                // layoutCardView.
                processBean.gCurPageGuid = pageGuid2
                processBean.gCurPageID = pageId2
                val bean = processBean
                bean.color = PenStyleManager.currentColor(true)
                processBean.thickness = PenStyleManager.currentThickness(true)
                DotDrawer.handleRealtimeDot(
                    processBean,
                    pageContainer!!.getChildAt(0) as DrawView,
                    dot,
                    notebookType
                )
            }
        }
    }

    /**
     * 工具栏手势点击
     */
    override fun onClick(v: View) {
        when (v.id) {
            // The pen-style button hides itself while PenStyleDialog is open and shows again on
            // dismiss. The dialog opens only if the activity is neither finishing nor destroyed.
            R.id.bg_container_ralverix_style, R.id.container_ralverix_style -> {
                val params = HashMap<String, String>()
                TrackParamUtil.putUserId(params, "user_id")
                EventTracker.trackEvent(
                    "yx_pen",
                    "notes_page",
                    "handwriting_click",
                    null,
                    params
                )
                findViewById<LinearLayout>(R.id.container_ralverix_style).visibility = View.INVISIBLE
                val onDismiss = {
                    findViewById<LinearLayout>(R.id.container_ralverix_style).visibility = View.VISIBLE
                }
                if (!isFinishing && !isDestroyed) {
                    val dialog: Dialog = PenStyleDialog(this)
                    dialog.setOnDismissListener { onDismiss() }
                    dialog.show()
                }
            }

            // Play redraws the page and snapshots mContainerParent into an RGB_565 bitmap,
            // compressed to JPEG at quality 80. The bytes go to RalveRixContentPlayActivity as
            // "snapshoot", with the page identity; the guid travels under "dotPageGuid", not
            // "page_guid". noteGuid and mContainerParent must be non-null.
            R.id.container_play, R.id.bg_container_play -> {
                if (!canSaveVideo()) {
                    return
                }

                val y0 = mContainerParent
                if (y0 != null) {
                    val pageContainer: FrameLayout? = this.pageContainer
                    if (pageContainer != null) {
                        if (pageContainer.childCount > 0) {
                            pageContainer.getChildAt(0).invalidate()
                        }
                        pageContainer.invalidate()
                    }

                    findViewById<FrameLayout?>(R.id.ralverix_realtime_content_container_offline)!!.invalidate()

                    y0.invalidate()
                }

                val position = copybookIndex
                val noteBookGuid = noteGuid!!
                val dotPageId = pageId2
                val dotPageGuid = pageGuid2
                val nbType: Int = notebookType

                val snapshotView: View = mContainerParent!!
                // The bitmap takes the parent's current size, so the parent must already be laid
                // out; createBitmap throws for a zero width or height.
                val bitmap = Bitmap.createBitmap(
                    snapshotView.width, snapshotView.height, Bitmap.Config.RGB_565
                )
                val canvas = Canvas(bitmap)
                canvas.drawColor(-0x1)
                snapshotView.draw(canvas)

                // 获取字节数组
                val baos = ByteArrayOutputStream()
                // 第一步：将Bitmap压缩至字节数组输出流ByteArrayOutputStream
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)

                val imageInByte = baos.toByteArray()

                val intent = Intent()

                intent.setClass(this, RalveRixContentPlayActivity::class.java)
                intent.putExtra("position", position)
                intent.putExtra("noteBookGuid", noteBookGuid)
                intent.putExtra("dotPageId", dotPageId)
                intent.putExtra("dotPageGuid", dotPageGuid)
                intent.putExtra("nbType", nbType)
                intent.putExtra("snapshoot", imageInByte)


                if (isSharedNote == true) {
                    intent.putExtra("isFavoritePage", true)
                }

                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(
                        Log.DEBUG, null, null,
                        "RALVERIX::: start content play activity dotPageId::$dotPageId dotPageGuid::$dotPageGuid  noteBookGuid::$noteBookGuid"
                    )
                }

                startActivity(intent)

                if (isSharedNote == true) {
                    FavoriteActions.trackFavoritePage("track_play", noteGuid)
                } else {
                    EventTracker.trackEvent(
                        "yx_pen",
                        "notes_page",
                        "track_play",
                        null
                    )
                }
            }

            // Save-to-note marks RalveRixContentPreviewActivity active and opens it with the page
            // identity. Shared notes also pass isFavoritePage and then track through
            // FavoriteActions. Other notes track first, and skip the launch when packageName is
            // empty.
            R.id.container_save_to_note, R.id.bg_container_save_to_note -> {
                if (isSharedNote == true) {
                    val position = copybookIndex
                    val noteBookGuid = noteGuid
                    val dotPageId = pageId2
                    val dotPageGuid = pageGuid2
                    val nbType: Int = notebookType
                    val isFavoritePage = isSharedNote!!

                    if (packageName != null && !TextUtils.isEmpty(packageName)) {
                        RalveRixContentPreviewActivity.setActive(true)

                        val intent = Intent()

                        intent.setClass(this, RalveRixContentPreviewActivity::class.java)
                        intent.putExtra("position", position)
                        intent.putExtra("noteBookGuid", noteBookGuid)
                        intent.putExtra("dotPageId", dotPageId)
                        intent.putExtra("page_guid", dotPageGuid)
                        intent.putExtra("nbType", nbType)
                        intent.putExtra("isFavoritePage", isFavoritePage)


                        startActivity(intent)

                        if (Logger.isLoggable(Log.DEBUG, null)) {
                            Logger.log(
                                Log.DEBUG, null, null,
                                "RALVERIX::: start  preview activity dotPageId::$dotPageId dotPageGuid::$dotPageGuid  noteBookGuid::$noteBookGuid"
                            )
                        }
                    }
                    FavoriteActions.trackFavoritePage("save_to_notes", noteGuid)
                } else {
                    EventTracker.trackEvent(
                        "yx_pen",
                        "notes_page",
                        "save_to_notes", null
                    )

                    val position = copybookIndex
                    val noteBookGuid = noteGuid
                    val dotPageId = pageId2
                    val dotPageGuid = pageGuid2

                    val nbType: Int = notebookType

                    if (packageName == null || TextUtils.isEmpty(packageName)) {
                        return
                    }

                    RalveRixContentPreviewActivity.setActive(true)

                    val intent = Intent()

                    intent.setClass(this, RalveRixContentPreviewActivity::class.java)
                    intent.putExtra("position", position)
                    intent.putExtra("noteBookGuid", noteBookGuid)
                    intent.putExtra("dotPageId", dotPageId)
                    intent.putExtra("page_guid", dotPageGuid)
                    intent.putExtra("nbType", nbType)

                    startActivity(intent)

                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(
                            Log.DEBUG, null, null,
                            "RALVERIX::: start  preview activity dotPageId::$dotPageId dotPageGuid::$dotPageGuid  noteBookGuid::$noteBookGuid"
                        )
                    }
                }
            }

            // Tapping the page toggles the toolbar. captureContainer sets this listener only after
            // a draw with a laid-out DrawView.
            R.id.ralverix_realtime_content_container_parent -> {
                if (mToolbar?.visibility == View.VISIBLE) {
                    setToolbarVisible(false)
                } else {
                    setToolbarVisible(true)
                }
            }

            // Rotate subtracts 90 from the stored value and wraps it into 0..359, so 0 becomes 270
            // and 90 becomes 0. The new value is sent to the server.
            R.id.iv_ever_board_angle -> {
                EventTracker.trackEvent(
                    "yx_pen",
                    "notes_page",
                    "click_rotate",
                    null
                )

                var angle = queryRotation()
                angle -= 90
                if (angle < 0) {
                    angle += 360
                }
                // Any earlier rotation dialog is removed before the new request.
                betterRemoveDialog(DIALOG_ROTATE)

                val pageGuid = if (isNotBasic()) pageGuid2!! else pageId2.toString()
                val noteGuid = noteGuid!!
                val notebookType = notebookType

                val observer = CommonResponseHandler(this, angle)
                // A basic page's id text is never empty, so only a board page with an empty guid
                // gets here. It is reported to the handler as 404 with an empty message.
                if (pageGuid.isEmpty()) {
                    observer.onFailure(404, "")
                    return
                }
                // The request covers a single page, and needCompareUpdateTime is sent as false.
                val needCompareUpdateTime = false
                val pageRotationDegreesInfo = PageRotationDegreesInfo(
                    noteGuid, pageGuid, angle, notebookType
                )
                val pageRotationRequest = UpdatePageRotationDegreesRequest(
                    arrayListOf(pageRotationDegreesInfo),
                    needCompareUpdateTime
                )


                val payload: String = JSON.toJSONString(pageRotationRequest)
                val httpClient = HttpManager.getInstance().newRequest()
                val url = StringBuilder()
                // When the network is unreachable or the account lookup throws, serviceUrl is
                // empty and the request URL is just the path.
                val serviceUrl: String =
                    if (!DensityUtil.isNetworkUnreachable(
                            Evernote.getAppContext()
                        )
                    ) {
                        try {
                            AccountUtils.defaultAccount()
                                .info().serviceUrl()
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            ""
                        }
                    } else {
                        ""
                    }
                httpClient.url(
                    url.append(serviceUrl).append("/third/pen/updatePageRotationDegrees").toString()
                )


                // The account's auth token goes in the "auth" header. It stays empty when offline
                // or when reading it throws.
                var shardKey = ""
                if (!DensityUtil.isNetworkUnreachable(
                        Evernote.getAppContext()
                    )
                ) {
                    try {
                        shardKey = AccountUtils.defaultAccount()
                            .info().authToken()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                httpClient.addHeader("auth", shardKey)
                httpClient.body(payload.toString())

                // CommonResponseHandler, built with this activity and the new angle, receives the
                // result.
                httpClient.execute(observer)
            }
        }
    }

    /**
     * Order matters here. Views, including pageContainer and mContainerParent, are looked up
     * before layoutCardView uses them. The page identity from the intent is stored before
     * updateAngleView and layoutCardView read it. initData runs only after the DrawView exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = getIntent()
        setContentView(R.layout.activity_ralverix_realtime_content)


        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val pageContainer: FrameLayout? = findViewById(R.id.ralverix_realtime_content_container)

        this.pageContainer = pageContainer
        val unlockContainer = findViewById<FrameLayout?>(R.id.page_container)

        mAngleView = findViewById(R.id.iv_ever_board_angle)

        setMBg(findViewById(R.id.ralverix_realtime_content_bg))
        mPlayContainer = findViewById(R.id.container_play)
        mSaveContainer = findViewById(R.id.container_save_to_note)
        mPageNumView = findViewById(R.id.ralverix_realtime_pagenum)
        mContainerParent = findViewById(R.id.ralverix_realtime_content_container_parent)
        mZoomView = findViewById(R.id.ever_pen_zoom_view)

        val position = intent.getIntExtra("position", -1)
        copybookIndex = position

        val noteBookGuid: String? = intent.getStringExtra("noteBookGuid")
        noteGuid = noteBookGuid

        val dotPageId: Int = intent.getIntExtra("dotPageId", -1)
        pageId2 = dotPageId

        val dotPageGuid: String? = intent.getStringExtra("page_guid")
        pageGuid2 = dotPageGuid

        // startRealTimeActivity always puts nbType. The cast throws for an intent without it.
        notebookType =
            intent.getSerializableExtra("nbType") as Int
        sCurrentNotebookType = notebookType

        isSharedNote = intent.getBooleanExtra("isFavoritePage", false)
        mIsFromContent = intent.getBooleanExtra("isFromContent", false)
        val dataObj = intent.getSerializableExtra("favoriteData")
        if (dataObj is FavoriteInfo) {
            mFavoriteInfo = dataObj
        }

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(
                Log.INFO, null, null,
                "realtime--mPostion=$copybookIndex,mNoteBookGuid:$noteGuid,mDotPageId:$pageId2,mNbType=$notebookType,currentNBtype=$sCurrentNotebookType,mIsFavoritePage=$isSharedNote, mIsFromContentPage=$mIsFromContent"
            )
        }

        // Non-shared notes opened from the content page load the notebook's pages and order them
        // through setFavoritePageList. Shared notes load their favorite pages and reorder them
        // through filterFavoritePages.
        if (isSharedNote == false) {
            if (mIsFromContent) {
                if (!(noteGuid == null || noteGuid!!.isEmpty())) {
                    val queryBook = noteGuid!!
                    val bookType: Int = notebookType
                    RalveRixPageDao.queryNoteBookPageData(queryBook)
                        .subscribe { pageFiles ->
                            setFavoritePageList(
                                pageFiles,
                                queryBook,
                                bookType
                            )
                        }
                }
            }
        } else {
            val guid = mFavoriteInfo?.guid
            if (!(guid == null || guid.isEmpty())) {
                FavoriteDatabase.getFavoritePageList(guid)
                    .subscribe { favoritePageList ->
                        mFavoritePages = filterFavoritePages(favoritePageList)
                    }
            }
        }


        hideStyleViews()


        updateAngleView()

        layoutCardView()

        // Only non-shared notes listen for pen dots and pen style. A change of color or thickness
        // redraws the paper.
        if (isSharedNote == false) {
            RxBus.getDefault().register(this)
            PenStyleManager.getOnlineViewModel().colorLiveData().observe(this, Observer { v ->
                logMessage(
                    "画笔颜色UI观察：$v-$this",
                    null
                )
                updatePaperOnUiThread(PaperMode.REAL_TIME_OR_PLAY)
            })
            PenStyleManager.getOnlineViewModel().thicknessLiveData().observe(this, Observer { v ->
                logMessage("画笔粗细UI观察：$v-$this", null)
                updatePaperOnUiThread(PaperMode.REAL_TIME_OR_PLAY)
            })
        }

        setupToolbar()

        mPlayContainer?.setOnClickListener(this)
        findViewById<View>(R.id.bg_container_play)?.setOnClickListener(this)
        mSaveContainer?.setOnClickListener(this)
        findViewById<View>(R.id.bg_container_save_to_note)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.container_ralverix_style).setOnClickListener(this)
        findViewById<View>(R.id.bg_container_ralverix_style).setOnClickListener(this)
        mAngleView?.setOnClickListener(this)
        // The zoom view reports page navigation to PageNavigator, which reads this activity's
        // state through the companion accessors.
        mZoomView?.setZoomViewPageListener(PageNavigator(this))



        initData()
        // Both observers below get their first callback absorbed by the skip flags, so initData
        // above stays the only initial load.
        if (isSharedNote == false) {
            RalveRixBookManager
                .getBindNoteBookViewModel()
                .noteBookLiveData
                .observe(
                    this,
                    Observer { onPageGuidReceived(it) }
                )

            val everBoardPageViewModel: EverBoardPageViewModel? =
                EverBoardPageManager.getViewModel()
            everBoardPageViewModel?.pageState?.observe(
                this,
                Observer { value: Pair<Int, String> -> onReloadPage(value) }
            )
            EventTracker.trackEvent(
                "yx_pen",
                "notes_page",
                "first_write",
                "yx_pen_notebook_number=" + pageId2 + ",yx_pen_notebook_id=" + noteGuid
            )
        }

    }


    /**
     * Clears isLaunching so the next startRealTimeActivity can launch. It also drops pending
     * reload and turn messages so none runs after destroy. RxBus unregistration runs for every
     * note, including shared ones that never registered.
     */
    override fun onDestroy() {
        isLaunching = false
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
        RxBus.getDefault().unregister(this)
    }

    /**
     * Handles MESSAGE_TYPE_RELOAD_PAGE on the main thread, after cancelling running work. A guid
     * that is empty or equal to the page id text means the id is used directly. Otherwise the guid
     * is looked up in the bound board book's non-deleted pages, ordered from the head; the third
     * page gives 2, and an absent guid gives -1. pageId2 and pageCount take that number, pageGuid2
     * takes the given guid, and the page is rebuilt and reloaded.
     */
    fun handleReloadMessage(message: Message) {
        cancelDisposables()

        val data = message.data
        val reloadParam: ReloadParam =
            data.getSerializable("reload_param") as ReloadParam
        noteGuid = reloadParam.noteBookGuid

        val dotPageId = reloadParam.pageId
        val dotPageGuid = reloadParam.pageGuid
        val dotPageNum =
            if (TextUtils.isEmpty(dotPageGuid) || dotPageId.toString() == dotPageGuid) reloadParam.pageId else {
                val guid =
                    if (isEverBoardPro) RalveRixBookManager
                        .getBindNoteBookGuid(RalveRixBookType.EVER_BOARD_PRO.bookId) else RalveRixBookManager
                        .getBindNoteBookGuid(RalveRixBookType.EVER_BOARD.bookId)

                val pageGuid = reloadParam.pageGuid ?: pageGuid2.toString()

                // The page list is queried and sorted synchronously on the main thread.
                val pageList = PageListSorter.orderPagesFromHead(
                    guid,
                    RalveRixPageDao.queryPageList(guid, "AND is_delete = 0")
                )
                var dotPageNum = -1
                for (i in pageList.indices) {
                    if (pageList[i].pageGuid == pageGuid) {
                        dotPageNum = i
                        break
                    }
                }
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(
                        Log.INFO, null, null,
                        "RALVERIX::Page::  queryPageNum:: pageGuid:$pageGuid;num:$dotPageNum"
                    )
                }
                dotPageNum
            }

        pageId2 = dotPageNum
        pageCount = pageId2

        pageGuid2 = reloadParam.pageGuid
        mFirstPenDown = true

        logMessage("重新加载", null)
        updateAngleView()
        // layoutCardView puts in a fresh DrawView, so the cleared pageDots and the initData below
        // draw the new page on a blank view.
        layoutCardView()

        refreshLayout()
        pageDots.clear()
        initData()
        EventTracker.trackEvent(
            "yx_pen",
            "notes_page",
            "first_write",
            "yx_pen_notebook_number=" + pageId2 + ",yx_pen_notebook_id=" + noteGuid
        )
    }

    /**
     * Sync sends the current page to RalveRixSyncManager and shows a toast, only when noteGuid is
     * set. Feedback opens the dialog for the current page and needs noteGuid to be non-null.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.ralverix_content_sync -> {
                val curNoteBookGuid: String? = noteGuid
                if (curNoteBookGuid != null) {
                    RalveRixSyncManager.syncPage(
                        curNoteBookGuid, notebookType,
                        pageId2, pageGuid2, null, null
                    )
                    ToastUtil.show(R.string.ever_pen_sync_start)
                    EventTracker.trackEvent(
                        "yx_pen", "note_page",
                        "click_more_sync", null
                    )
                }
            }

            R.id.ralverix_feedback -> {
                RalveRixFeedbackManager.getInstance().showFeedbackDialog(
                    noteGuid!!,
                    pageId2, pageGuid2
                )
                EventTracker.trackEvent(
                    "yx_pen",
                    "note_page",
                    "click_more_feedback", null
                )
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Reorders pages only when the favorite meta lists as many pages as were loaded. If a meta
     * page matches none or several pages, the loaded order is kept. The meta updateTime only
     * moves forward.
     */
    fun filterFavoritePages(pagedFiles: java.util.ArrayList<FavoritePageBean>): List<FavoritePageBean> {
        val favoritePages = java.util.ArrayList<FavoritePageBean>()
        // mFavoriteInfo and its guid must be non-null. The meta read from FavoriteUtil's store is
        // kept in mFavoriteMeta.
        mFavoriteMeta =
            FavoriteUtil.readBookMeta(mFavoriteInfo?.guid!!)
        // sortOperationTime is copied from the favorite info, or 0 when it has none.
        mFavoriteMeta?.sortOperationTime = mFavoriteInfo?.sortOperationTime ?: 0L
        if (null != mFavoriteInfo?.updateTime) {
            val dataUpdateTime = mFavoriteInfo?.updateTime as Long
            if (null != mFavoriteMeta && mFavoriteMeta!!.updateTime < dataUpdateTime) {
                mFavoriteMeta?.updateTime = (dataUpdateTime)
            }
        }
        if (null != mFavoriteMeta?.pages && mFavoriteMeta?.pages?.size ==
            pagedFiles.size
        ) {
            // 按收藏元数据中的页面顺序重新排列
            for (pageInfo in mFavoriteMeta?.pages!!) {
                // Example: meta pages g2,g1 over loaded pages g1,g2 give g2,g1. A duplicate g1
                // among the loaded pages makes singleOrNull null, and the loaded order is
                // returned.
                val page = pagedFiles.singleOrNull { page -> page.pageGuid == FavoriteUtil.getPageGuid(pageInfo) }
                    ?: return pagedFiles
                favoritePages.add(page)
            }
            return favoritePages
        }

        return pagedFiles
    }

    /**
     * Handles MESSAGE_TYPE_TURN_PAGE with the same rebuild as handleReloadMessage. Here pageId2
     * and pageCount take the given page id directly, with no guid lookup.
     */
    fun handlePageTurn(message: Message) {
        cancelDisposables()

        val data = message.data
        val reloadParam: ReloadParam =
            data.getSerializable("reload_param") as ReloadParam
        noteGuid = reloadParam.noteBookGuid

        pageId2 = reloadParam.pageId
        pageCount = pageId2

        pageGuid2 = reloadParam.pageGuid
        mFirstPenDown = true

        logMessage("翻页", null)

        updateAngleView()
        layoutCardView()

        refreshLayout()
        pageDots.clear()
        initData()
        EventTracker.trackEvent(
            "yx_pen",
            "notes_page",
            "first_write",
            "yx_pen_notebook_number=" + pageId2 + ",yx_pen_notebook_id=" + noteGuid
        )
    }

    /**
     * Favorite pages hide both sync and feedback. Otherwise feedback follows the
     * ralverix_feedback_show config flag, which defaults to false.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            if (isSharedNote == true) {
                for (i in 0 until menu.size()) {
                    val item = menu.getItem(i)
                    if (item!!.itemId == R.id.ralverix_feedback) {
                        item.isVisible = false
                        continue
                    }
                    if (item.itemId == R.id.ralverix_content_sync) {
                        item.isVisible = false
                        continue
                    }
                }
            } else {
                for (i in 0 until menu.size()) {
                    val item = menu.getItem(i)
                    if (item!!.itemId == R.id.ralverix_feedback) {
                        val visible: Boolean = AppConfig.getInstance().getValue("ralverix_feedback_show", false)
                        item.isVisible = visible
                        continue
                    }
                    if (item.itemId == R.id.ralverix_content_sync) {
                        // Non-shared notes always show sync.
                        item.isVisible = true
                    }
                }
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }


    /**
     * Saves the page cache on leaving, while the page fields still describe the page on screen.
     */
    override fun onPause() {
        saveCacheIfDirty()
        super.onPause()
    }

    /**
     * Triggers a sync on every resume, then reapplies the style-button hiding and the rotate icon,
     * which may have changed while away.
     */
    override fun onResume() {
        super.onResume()
        RalveRixSyncManager.triggerSync()
        hideStyleViews()
        updateAngleView()
    }

    /**
     * Stores a new rotation for the current page and applies it. The icon turns at once. Then
     * rotation_type is written to the ralverix_notebook_page row matching this page and notebook,
     * and the card is resized.
     */
    fun updatePageRotation(rotation: Int) {
        mAngleView?.rotation = rotation.toFloat()
        val pageGuid: String
        if (isNotBasic()) {
            pageGuid = pageGuid2!!
        } else {
            pageGuid = pageId2.toString()
        }
        val notebookGuid =
            noteGuid!!
        val isBasic = isNotBasic()
        val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase

        db.beginTransaction()
        // isBasic holds isNotBasic(), so true matches pageGuid2 against page_guid. False matches
        // the page id text against page_id.
        val column = if (isBasic) "page_guid" else "page_id"
        val value = ContentValues()
        value.clear()
        value.put("rotation_type", rotation)
        db.update(
            "ralverix_notebook_page",
            value,
            "$column=? AND notebook_guid=? ",
            arrayOf(
                pageGuid,
                notebookGuid
            )
        )

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(
                Log.INFO, null, null,
                "RALVERIX::CRUD:: updateAngleLoalPage ：$notebookGuid ;pageGuid:$pageGuid"
            )
        }

        db.setTransactionSuccessful()
        db.endTransaction()

        updateCardViewSize(rotation)
    }

    /**
     * Returns early while drawView has no laid-out size. Otherwise it makes the parent clickable
     * for toolbar toggling and turns on its high-quality drawing cache with a white background. It
     * then draws the parent onto a white ARGB_8888 bitmap the size of drawView and destroys the
     * drawing cache.
     */
    private fun captureContainer(drawView: DrawView) {
        if (drawView.width <= 0 || drawView.height <= 0) {
            return
        }
        mContainerParent?.let { y0 ->
            y0.setOnClickListener(this)
            y0.invalidate()
            y0.isDrawingCacheEnabled = true
            y0.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
            y0.setDrawingCacheBackgroundColor(Color.WHITE)
            val bitmap = Bitmap.createBitmap(
                drawView.width,
                drawView.height, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)

            y0.draw(canvas)

            y0.destroyDrawingCache()
        }
    }

}

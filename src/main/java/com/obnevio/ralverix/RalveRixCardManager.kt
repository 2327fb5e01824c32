/*
 * Shows at most one offline-sync card in the given container at a time, driven by (event, extra)
 * pairs that the offline controller posts to its LiveData. Each pair goes through onOfflineState.
 * It drops the pair unless the clipper card is hidden and the card on screen is not one waiting
 * for a tap. Otherwise CardViews.updateForState picks the card and its progress value.
 * currentViewMode records which card is attached, and each show method adds its view only when the
 * mode changes, so repeated progress events just update the bar and text. Taps that restart work
 * set the mode back to PAGE_I so that the next state can replace the card, and card views are
 * inflated on first use and kept.
 */
package com.obnevio.ralverix

import android.app.Activity
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.payment.DispatchClickListener
import com.evernote.task.ui.fragment.ActionClickListener
import com.evernote.ui.GenericViewClickHandler
import com.obnevio.R
import com.obnevio.ralverix.connect.OfflineCreateNoteManager
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.ralverix.offlinesync.OfflineCacheInfo
import com.obnevio.ralverix.util.OfflineFileStore as DotFileManager
import com.obnevio.ralverix.util.SyncOfflineDotDataManager
import offline.OfflineEventType
import logging3.Timber as Logger
import logging3.Timber as AppLogger

/**
 * Shows one offline-sync card at a time inside container and keeps currentViewMode matching the
 * card on screen; a retry or generate-note tap resets it to PAGE_I, so that the next state replaces
 * the card.
 */
class RalveRixCardManager(
    private val activity: Activity,
    private val lifecycleOwner: LifecycleOwner,
    private val container: ViewGroup
) {
    /**
     * Backing field for cardViews; the getter creates CardViews on first access and returns that
     * same instance afterwards, so inflated card views and their listeners live as long as the
     * manager.
     */
    private var cardViewsField: CardViews? = null
    val cardViews: CardViews
        get() {
            if (cardViewsField == null) {
                cardViewsField = CardViews()
            }
            return cardViewsField!!
        }

    /**
     * Last offline-data progress shown, in 0..100. It is kept so the close-tips continue button
     * can reopen the progress card at the same value, and it goes back to 0 whenever the cards are
     * cleared or the clipper card is shown.
     */
    private var progress = 0

    // clipper 带回的卡片展示状态
    private var clipperHidden = false

    // 当前页面
    private var currentViewMode = PAGE_COUNT_NONE

    /**
     * Kept in a field so that the very same instance can be removed on ON_DESTROY.
     */
    private val stateObserver = Observer<Pair<OfflineEventType, Int>> { onOfflineState(it) }

    /**
     * Runs after the field initializers, so clipperHidden and currentViewMode start as true and
     * PAGE_I rather than their declared values.
     */
    init {
        RalveRixOfflineController.viewModel.stateLiveData.observeForever(stateObserver)
        clipperHidden = true
        currentViewMode = PAGE_I
        // The LiveData is watched with observeForever, which is not tied to lifecycleOwner, so
        // removal is hooked to the owner's ON_DESTROY here; without it the controller's LiveData
        // would keep this manager, and through it the activity, referenced.
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                RalveRixOfflineController.viewModel.stateLiveData.removeObserver(stateObserver)
            }
        })
    }

    /** One offline-sync state from the controller: picks the card to show. */
    private fun onOfflineState(it: Pair<OfflineEventType, Int>) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "state change -> first ${it.first}  second -> ${it.second}")
        }
        // CLOSE_CARD clears the container whatever the clipper or page state.
        if (it.first == OfflineEventType.CLOSE_CARD) {
            cardViews.hideCards()
        } else {
            // States are shown only while the clipper card is hidden and the current page is
            // PAGE_I, PAGE_COUNT, PAGE_COUNT_SYNC or PAGE_COUNT_NONE. The close-tips, error,
            // generate-note and note-done cards stay until something resets the mode.
            if (clipperHidden && currentViewMode != PAGE_CLOSE && currentViewMode != PAGE_COUNT_GA
                && currentViewMode != PAGE_COUNT_CREAT_NOTE && currentViewMode != PAGE_COUNT_SYNC_ERROR
                && currentViewMode != PAGE_COUNT_NOTE_DONE
            ) {
                // A state gets a card if it is one of these four or there is offline data to act
                // on, either a cached file name or files in the offline store. For example,
                // SYNC_DOT_TO_SERVER_PROGRESS with an empty cache name and no offline files is
                // only logged.
                if (it.first == OfflineEventType.SYNC_OFFLINE_DATA_START
                    || it.first == OfflineEventType.SYNC_OFFLINE_DATA_PROGRESS
                    || it.first == OfflineEventType.SYNC_OFFLINE_DATA_ERROR
                    || it.first == OfflineEventType.CREATE_NOTE_END
                    || RalveRixOfflineController.cacheInfo.fileName.isNotEmpty()
                    || DotFileManager.listOfflineFiles().isNotEmpty()
                ) {
                    cardViews.updateForState(it.first, it.second)
                } else {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(
                            Log.INFO, null, null,
                            "json file is not exist currentViewMode  ->$currentViewMode"
                        )
                    }
                }
            } else {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(
                        Log.INFO, null, null,
                        "isClipperHide  -> $clipperHidden   currentViewMode  ->$currentViewMode"
                    )
                }
            }
        }
    }

    /**
     * Hiding the clipper card lets this manager show cards again, and showing it clears them;
     * nothing happens when the value does not change.
     */
    fun setClipperHidden(isHide: Boolean) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "setClipperCardStatus isHide -> $isHide")
        }
        if (clipperHidden != isHide) {
            // Clipper shown: the card is removed and the saved progress dropped, but
            // currentViewMode is left as it is, so on a later hide the PAGE_CLOSE check below can
            // still tell whether close tips were up.
            if (!isHide) {
                progress = 0
                container.removeAllViews()
            } else {
                // The page resets to PAGE_I. If the close-tips card was up, it is shown again;
                // otherwise the cache is checked again.
                if (currentViewMode == PAGE_CLOSE) {
                    // Set first because showCloseTipsCard only attaches its view when the mode is
                    // not already PAGE_CLOSE.
                    currentViewMode = PAGE_I
                    cardViews.showCloseTipsCard()
                } else {
                    currentViewMode = PAGE_I
                    RalveRixOfflineController.checkCache()
                }
            }
            clipperHidden = isHide
        }
    }

    /**
     * Holds every card view and the methods that show them. Each show method inflates its layout
     * on first use, sets currentViewMode, and replaces the container's content only when the mode
     * actually changes.
     */
    inner class CardViews {

        private var offlineCardView : View? = null
        private var offlineProgressBar: ProgressBar? = null
        private var offlineProgressText: TextView? = null

        private var closeTipsView: View? = null

        private var generateNoteView: View? = null // 生成note

        private var syncProgressView: View? = null // 同步note 或 同步导出的bitmap
        private var syncProgressBar: ProgressBar? = null
        private var syncProgressText: TextView? = null

        private var createNoteSuccessView: View? = null // 生产笔记成功

        private var offlineErrorView : View? = null //离线数据加载失败

        private var syncErrorView: View? = null // 同步或生成笔记失败

        /**
         * 弹窗点继续
         */
        private val onCloseContinueClick: View.OnClickListener = View.OnClickListener {
            // Reads the controller's state at tap time. SYNC_OFFLINE_DATA_PROGRESS reopens the
            // offline progress card at the saved progress, any other state opens the generate-note
            // card, and a null state leaves the close tips up.
            val state = RalveRixOfflineController.viewModel.currentState
            if (state != null) {
                when (state) {
                    OfflineEventType.SYNC_OFFLINE_DATA_PROGRESS -> {
                        showOfflineProgressCard(progress)
                    }//样式1
                    else -> {
                        showGenerateNoteCard()//样式2
                    }
                }
            }
        }

        /**
         * Resetting to PAGE_I lets the next accepted state attach its card afresh; the cancel and
         * close buttons of several cards end here.
         */
        fun hideCards() {
            progress = 0
            currentViewMode = PAGE_I
            container.removeAllViews()
        }

        /**
         * 展示关闭弹窗
         */
        fun showCloseTipsCard() {
            // The view and its listeners are created once; later calls only reattach the same
            // view.
            if (closeTipsView == null) {
                closeTipsView = View.inflate(activity, R.layout.ralverix_card_close_tips_layout, null)
                closeTipsView?.findViewById<View>(R.id.ralverix_card_close_cancel)?.setOnClickListener(GenericViewClickHandler(this, 4))
                closeTipsView?.findViewById<View>(R.id.ralverix_card_close_continue)?.setOnClickListener { view ->
                    onCloseContinueClick.onClick(view)
                }
            }
            // PAGE_CLOSE is one of the modes onOfflineState treats as blocking, so no incoming
            // state replaces this card until a button changes the mode.
            if (currentViewMode != PAGE_CLOSE) {
                currentViewMode = PAGE_CLOSE
                container.removeAllViews()
                container.addView(closeTipsView)
            }
        }


        /**
         * 展示同步错误卡片 离线页面或生成note
         */
        private fun showSyncErrorCard() {
            // The event is sent on every call, including repeats while the error card is already
            // on screen.
            Tracker.trackEvent("yx_pen", "homepage_page", "undone", null)
            if (syncErrorView == null) {
                syncErrorView = View.inflate(activity, R.layout.ralverix_card_sync_or_create_note_error_layout, null)
                // PAGE_I is set before restarting the upload because PAGE_COUNT_SYNC_ERROR blocks
                // states in onOfflineState, and the new progress states could not replace this
                // card otherwise.
                syncErrorView?.findViewById<View>(R.id.ralverix_card_error_continue)?.setOnClickListener {
                    currentViewMode = PAGE_I
                    RalveRixOfflineController.startDotSync()
                }
                syncErrorView?.findViewById<View>(R.id.ralverix_card_error_cancel)?.setOnClickListener {
                    // Stops the sync in the controller before clearing the cards.
                    RalveRixOfflineController.cancelSync()
                    hideCards()
                }
            }
            if (currentViewMode != PAGE_COUNT_SYNC_ERROR) {
                currentViewMode = PAGE_COUNT_SYNC_ERROR
                container.removeAllViews()
                container.addView(syncErrorView)
            }
        }

        /**
         * 展示同步进度页面 同步note 或 同步导出的bitmap
         */
        private fun showSyncProgressCard(progress: Int) {
            // Out-of-range values leave the card as it was. For example, CREATE_NOTE_PROGRESS with
            // extra 60 maps to 110 and is dropped.
            if (progress > 100 || progress < 0) {
                return
            }
            if (syncProgressView == null) {
                syncProgressView = View.inflate(activity, R.layout.ralverix_card_sync_bitmap_progress_layout, null)
                syncProgressBar = syncProgressView?.findViewById(R.id.ralverix_card_sync_bitmap_progressbar)
                syncProgressText = syncProgressView?.findViewById(R.id.ralverix_card_sync_bitmap_progress)
            }
            // Bar and text are refreshed on each call, even when the card is already attached.
            syncProgressBar?.progress = progress
            syncProgressText?.text = activity.getString(R.string.ralverix_card_progress, progress)

            if (currentViewMode != PAGE_COUNT_SYNC) {
                currentViewMode = PAGE_COUNT_SYNC
                container.removeAllViews()
                container.addView(syncProgressView)
            }
        }

        /**
         * 展示生成笔记卡片页面
         */
        private fun showGenerateNoteCard() {
            // Built only when no view is kept; each failed build below sets the field back to
            // null, so the next call tries again.
            if (generateNoteView == null) {
                generateNoteView = View.inflate(activity, R.layout.ralverix_card_generate_note_layout, null)
                try {
                    // The number of keys in the map read from the cached file becomes the count
                    // shown in the title.
                    val bookMap =
                        SyncOfflineDotDataManager.readOfflineDotDataFromFile(RalveRixOfflineController.cacheInfo.fileName)
                    val bookSize = if (!bookMap.isEmpty()) bookMap.keys.size else 0
                    // With no keys, the view is dropped and SYNC_OFFLINE_DATA_ERROR is posted.
                    // That state shows the load error card only while the offline progress card is
                    // on screen.
                    if (bookSize == 0) {
                        AppLogger.i { "updateCreateNoteUI bookSize == 0" }
                        generateNoteView = null
                        RalveRixOfflineController.viewModel.updateOfflineState(OfflineEventType.SYNC_OFFLINE_DATA_ERROR)
                        return
                    }
                    val title = Evernote.getAppContext().resources.getString(R.string.ralverix_card_generate_note_title, bookSize)
                    // If the count text is missing from the title, indexOf gives -1 and setSpan
                    // throws. The catch below then drops the view, and nothing is shown.
                    val index = title.indexOf(bookSize.toString())
                    val spannableString = SpannableStringBuilder(title)
                    val colorSpan = ForegroundColorSpan(Color.parseColor("#00bf66"))
                    // Colors the whole count at the first place it appears, e.g. 12 in a title
                    // containing "12".
                    spannableString.setSpan(colorSpan, index, index + bookSize.toString().length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    generateNoteView?.findViewById<TextView>(R.id.ralverix_card_generate_note_title)?.text = spannableString
                } catch (exception: Exception) {
                    AppLogger.i { "updateCreateNoteUI exception = " + exception.message }
                    // As in the empty case, the view is discarded so a later call reads the file
                    // again, but here no error state is posted.
                    generateNoteView = null
                    return
                }

                // Listeners are attached only after the title succeeded. A tap resets to PAGE_I
                // because this card's mode blocks incoming states, and the upload states must be
                // able to replace it.
                generateNoteView?.findViewById<View>(R.id.ralverix_card_generate_note)?.setOnClickListener { view ->
                    currentViewMode = PAGE_I
                    RalveRixOfflineController.startDotSync()
                }
                generateNoteView?.findViewById<View>(R.id.ralverix_generate_note_close)
                    ?.setOnClickListener { hideCards() }
            }
            if (currentViewMode != PAGE_COUNT_CREAT_NOTE) {
                currentViewMode = PAGE_COUNT_CREAT_NOTE
                container.removeAllViews()
                container.addView(generateNoteView)
            }
        }

        /**
         * 展示离线数据页面
         */
        private fun showOfflineProgressCard(progress: Int) {
            // Out-of-range values return before the saved progress is touched, so the last valid
            // value stays.
            if (progress > 100 || progress < 0) {
                return
            }
            // Saved in the outer field for the close-tips continue button.
            this@RalveRixCardManager.progress = progress
            if (offlineCardView == null) {
                offlineCardView = View.inflate(activity, R.layout.ralverix_card_offline_data_layout, null)
                offlineProgressBar = offlineCardView?.findViewById(R.id.ralverix_card_offline_progressbar)
                offlineProgressText = offlineCardView?.findViewById(R.id.ralverix_card_offline_progress)
                offlineCardView?.findViewById<View>(R.id.ralverix_offline_data_close)?.setOnClickListener(DispatchClickListener(this, 9))
            }
            // Refreshed on every call; the tips line is visible only while the controller reports
            // isDataFetchDone.
            offlineCardView?.findViewById<View>(R.id.ralverix_card_offline_tips)?.visibility =  if (RalveRixOfflineController.isDataFetchDone) View.VISIBLE else View.GONE
            offlineProgressBar?.progress = progress
            offlineProgressText?.text = activity.getString(R.string.ralverix_card_progress, progress)

            if (currentViewMode != PAGE_COUNT) {
                currentViewMode = PAGE_COUNT
                container.removeAllViews()
                container.addView(offlineCardView)
            }
        }

        /**
         * Maps one state to a card. The sync card uses one 0..100 scale: the dot upload shows
         * extra as is, and note creation starts at 50 and adds extra. For example,
         * CREATE_NOTE_PROGRESS with extra 20 shows 70.
         */
        fun updateForState(state: OfflineEventType, extra: Int) {
            when (state) {
                OfflineEventType.CREATE_NOTE_START -> showSyncProgressCard(50)
                OfflineEventType.CREATE_NOTE_PROGRESS -> showSyncProgressCard(extra + 50)

                OfflineEventType.CREATE_NOTE_END -> {
                    if (createNoteSuccessView == null) {
                        createNoteSuccessView = View.inflate(activity, R.layout.ralverix_card_generate_note_success_layout, null)
                        createNoteSuccessView?.findViewById<View>(R.id.ralverix_generate_note_success_close)
                            ?.setOnClickListener(ActionClickListener(this, 3))
                    }
                    // PAGE_COUNT_NOTE_DONE is a blocking mode, so later states are dropped in
                    // onOfflineState until it is reset.
                    if (currentViewMode != PAGE_COUNT_NOTE_DONE) {
                        currentViewMode = PAGE_COUNT_NOTE_DONE
                        container.removeAllViews()
                        container.addView(createNoteSuccessView)
                    }
                }
                OfflineEventType.CREATE_NOTE_ERROR -> showSyncErrorCard()

                OfflineEventType.SYNC_DOT_TO_SERVER_START -> showSyncProgressCard(0)
                OfflineEventType.SYNC_DOT_TO_SERVER_PROGRESS -> showSyncProgressCard(extra)

                OfflineEventType.SYNC_DOT_TO_SERVER_ERROR -> showSyncErrorCard()
                OfflineEventType.SYNC_DOT_TO_SERVER_END -> {
                    // 点数据上传完成后，用缓存文件生成笔记
                    val cacheInfo: OfflineCacheInfo = RalveRixOfflineController.cacheInfo
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "generateNote cacheInfo ->$cacheInfo")
                    }
                    // Note creation starts only if the controller still reports this same state
                    // and a cache file is named. Otherwise CREATE_NOTE_ERROR is posted, which maps
                    // to the sync error card if onOfflineState accepts it.
                    if (RalveRixOfflineController.viewModel.currentState == OfflineEventType.SYNC_DOT_TO_SERVER_END
                        && cacheInfo.fileName.isNotEmpty()
                    ) {
                        OfflineCreateNoteManager.startCreateNote(activity, cacheInfo.fileName)
                    } else {
                        RalveRixOfflineController.viewModel.updateOfflineState(OfflineEventType.CREATE_NOTE_ERROR)
                    }
                }

                OfflineEventType.SYNC_OFFLINE_DATA_START -> {
                    Tracker.trackEvent("yx_pen", "homepage_page", "sync_offline_data", null)
                    showOfflineProgressCard(0)
                }
                OfflineEventType.SYNC_OFFLINE_DATA_PROGRESS -> showOfflineProgressCard(extra)
                OfflineEventType.SYNC_OFFLINE_DATA_ERROR -> {
                    // The load error card only replaces the offline progress card. This state
                    // arriving on any other page, such as PAGE_I or PAGE_CLOSE, is ignored.
                    if (currentViewMode != PAGE_COUNT) return
                    if (offlineErrorView == null) {
                        offlineErrorView = View.inflate(activity, R.layout.ralverix_offline_card_error_layout, null)
                        offlineErrorView?.findViewById<View>(R.id.ralverix_card_error_get_it)?.setOnClickListener {
                            hideCards()
                        }
                        offlineErrorView?.findViewById<View>(R.id.ralverix_offline_data_error_close)?.setOnClickListener {
                            // The close button also cancels the controller's sync, while the
                            // get-it button above only clears the cards.
                            RalveRixOfflineController.cancelSync()
                            hideCards()
                        }
                    }
                    if (currentViewMode != PAGE_COUNT_GA) {
                        currentViewMode = PAGE_COUNT_GA
                        container.removeAllViews()
                        container.addView(offlineErrorView)
                    }
                }

                // When the offline load ends, the manager moves on to the generate-note card.
                OfflineEventType.SYNC_OFFLINE_DATA_END -> showGenerateNoteCard()

                else -> Unit
            }
        }
    }

    /**
     * Static entry points for callers outside this class, plus the page constants.
     */
    companion object {
        /** Sets which card page the manager is on; PAGE_I makes the next state add its card again. */
        @JvmStatic
        fun setCurrentMode(manager: RalveRixCardManager, mode: Int) {
            manager.currentViewMode = mode
        }

        /** A state posted by the offline controller (a Pair of OfflineEventType and its extra); null is ignored. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun onStateChanged(manager: RalveRixCardManager, state: Pair<*, *>?) {
            state?.let { manager.onOfflineState(it as Pair<OfflineEventType, Int>) }
        }

        /**
         * The page values are distinct but do not follow declaration order: PAGE_COUNT_SYNC is 4
         * and PAGE_COUNT_CREAT_NOTE is 3. Code compares them only by equality. PAGE_COUNT_NONE is
         * just the declared start value, and init replaces it with PAGE_I.
         */
        const val PAGE_COUNT_NONE = 0
        //进度
        const val PAGE_COUNT = 1
        // 关闭提示
        const val PAGE_CLOSE = 2
        // 生成 Evernote 中
        const val PAGE_COUNT_SYNC = 4
        //生成 Evernote
        const val PAGE_COUNT_CREAT_NOTE = 3
        // 创建笔记成功
        const val PAGE_COUNT_NOTE_DONE = 5
        //错误页
        const val PAGE_COUNT_GA = 6
        //同步发生错误
        const val PAGE_COUNT_SYNC_ERROR = 7
        // 初始化
        const val PAGE_I = 8
    }
}

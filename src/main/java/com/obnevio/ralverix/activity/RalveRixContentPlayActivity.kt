/*
 * Plays back the pen strokes of one notebook page in a DrawView, with speed change, pause, resume
 * and saving of a snapshot image. onCreate reads the page identity and the snapshot bytes from the
 * intent and sizes the page container from PaperInfoCache. It then loads the page's dots, from
 * FavoriteFileStore for shared pages, or from RalveRixNotebookDatabase on an IO thread with the
 * result observed on the main thread. updatePlayButton draws the rendered dots from pageDots, then
 * attaches the click listeners and starts a replay. Playback runs on threads started with
 * PostRunnable, and isPlaying and isPaused decide what a play tap does.
 */
package com.obnevio.ralverix.activity

import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.ralverix.notebook.paper.util.ConvertMode
import com.obnevio.ralverix.notebook.paper.util.PaperInfoCache
import com.obnevio.ralverix.sync.RalveRixSyncManager
import com.obnevio.ralverix.util.FavoriteActions
import com.obnevio.ralverix.util.FavoriteFileStore
import app.print.ToastUtils2
import com.evernote.ui.helper.DisplayUtils
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.concurrent.thread
import kotlin.math.roundToInt
import com.evernote.lifecycle.LifecycleTransformers

class RalveRixContentPlayActivity : com.obnevio.ralverix.activity.RalveRixContentBaseActivity(), View.OnClickListener {

    /**
     * Leaving the activity goes through onPlayStart, so isPaused is true and the continue icon is
     * shown when the user comes back.
     */
    override fun onPause() {
        super.onPause()
        onPlayStart()
    }

    /**
     * Shared pages report the pause through FavoriteActions with the note guid, other pages
     * through Tracker. playButton is dereferenced with !!, so this must not run before onCreate
     * sets it.
     */
    override fun onPlayStart() {
        if (isSharedNote == true) {
            FavoriteActions.trackFavoritePage("pause_play", noteGuid)
        } else {
            Tracker.trackEvent("yx_pen", "notes_page", "pause_play", null)
        }
        isPaused = true
        playButton!!.setImageResource(R.drawable.pen_play_continue)
    }

    private var contentContainerParent: RelativeLayout? = null

    private var pageNumView: TextView? = null

    private var loadingView: View? = null

    /**
     * Snapshot image bytes from the "snapshoot" extra; onImageSaved decodes them into the bitmap
     * it saves.
     */
    private var snapshotBytes: ByteArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ralverix_play)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        /**
         * 初始化ui
         */
        pageContainer = this.findViewById(R.id.ralverix_realtime_content_container)
        setMBg(this.findViewById(R.id.ralverix_realtime_content_bg))
        titleView = this.findViewById(R.id.ralverix_speed)
        progressBar = this.findViewById(R.id.ralverix_speed_seekbar)
        loadingView = findViewById(R.id.tv_loading)
        progressBar!!.isClickable = false
        progressBar!!.isEnabled = false
        progressBar!!.isSelected = false
        progressBar!!.isFocusable = false
        playButton = this.findViewById(R.id.container_play)
        contentContainerParent = this.findViewById(R.id.ralverix_realtime_content_container_parent)
        pageNumView = this.findViewById(R.id.ralverix_realtime_pagenum)

        // nbType must be present as an Int, or the cast throws. The position and dotPageId extras
        // fall back to 0 when absent.
        notebookType = intent.getSerializableExtra("nbType") as Int
        snapshotBytes = intent.getByteArrayExtra("snapshoot")
        pageCount = intent.getIntExtra("position", DEFAULT_ZERO)
        pageId2 = intent.getIntExtra("dotPageId", DEFAULT_ZERO)
        pageGuid2 = intent.getStringExtra("dotPageGuid")
        isSharedNote = intent.getBooleanExtra("isFavoritePage", false)
        pageContainer!!.removeAllViews()
        // Each DrawView is reset to the notebook type in REAL_TIME_OR_PLAY mode before it fills
        // the container.
        val paperView: DrawView = DrawView(this).apply {
            resetScreen(notebookType, ConvertMode.REAL_TIME_OR_PLAY)
        }
        pageContainer!!.addView(paperView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))

        // 设置页面拉伸
        contentContainerParent?.layoutParams?.apply {
            // The real-time size is rounded to whole pixels. For example, 1023.6 by 1447.2 becomes
            // 1024 by 1447.
            val visualSize = PaperInfoCache.get(notebookType).getRealTimeSize()
            this.width = visualSize[0].roundToInt()
            this.height = visualSize[1].roundToInt()
        }
        setupToolbar()
        pageDots.clear()
        noteGuid = intent.getStringExtra("noteBookGuid")

        pageDots.clear()
        // copybookIndex starts at the dot page id, so a non-shared page with dotPageId 2 is titled
        // page 3.
        copybookIndex = pageId2
        updatePageTitle()

        if (isSharedNote == true) {
            // 如果是分享过来，调整toolbar的右边距
            mToolbar?.let { toolbar ->
                val lp = toolbar.layoutParams
                // The right margin is applied only when the toolbar sits in a RelativeLayout;
                // other layout params are left alone.
                if (lp != null && lp is RelativeLayout.LayoutParams) {
                    lp.setMargins(0, 0, DisplayUtils.dpToPx(this, 12), 0)
                    mToolbar.layoutParams = lp
                }
            }

            // 如果是分享过来，直接读取page，更新ui
            if (this.noteGuid == null || this.pageGuid2 == null) {
                return
            }
            FavoriteFileStore.readPageDots(this.noteGuid!!, this.pageGuid2!!, PlayDotsSetHandler(this))
        } else {
            loadingView?.visibility = View.VISIBLE
            // 读取page的笔迹点阵
            RalveRixNotebookDatabase.queryCurrentNotebookPageIdData(this.noteGuid!!, this.pageId2, pageGuid2)
                    .compose(LifecycleTransformers.bindActivityTransformer(this))
                    // subscribe切换到Io线程
                    .subscribeOn(Schedulers.io())
                    // observe切换到主线程
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { PlayDotsLoadedHandler(this)(it) }

        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Only shared pages change the menu: the feedback and sync items are hidden, and other
        // pages keep every item.
        if (menu == null || isSharedNote != true) {
            return super.onPrepareOptionsMenu(menu)
        }
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (item.itemId == R.id.ralverix_feedback) {
                item.isVisible = false
            } else if (item.itemId == R.id.ralverix_content_sync) {
                item.isVisible = false
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.ralverix_content_sync) {
            // 重新启动笔记同步
            RalveRixSyncManager.restartSync()
            ToastUtils.show(R.string.ever_pen_sync_start)
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.container_play -> {
                // When nothing is playing, a tap restarts from pageState 0 on a fresh DrawView.
                // During playback it toggles: a paused run resumes on a new PostRunnable thread,
                // and a running one pauses through onPlayStart.
                if (!isPlaying) {
                    pageState = 0
                    isPaused = false
                    playButton!!.setImageResource(R.drawable.pen_play_pause)
                    resetDrawView()
                } else {
                    if (isPaused) {
                        isPaused = false
                        playButton!!.setImageResource(R.drawable.pen_play_pause)
                        thread(start = true, block = PostRunnable(this))
                    } else {
                        onPlayStart()
                    }
                }
            }
            R.id.ralverix_speed -> {
                if (isSharedNote == true) {
                    FavoriteActions.trackFavoritePage("speed_play", noteGuid)
                } else {
                    Tracker.trackEvent("yx_pen", "notes_page", "speed_play", null)
                }
                // The label drives a four-step cycle, 1X to 2X to 4X to 10X and back to 1X,
                // setting gSpeed to 15, 7, 3 and then 30, so gSpeed falls as the label rises. Any
                // other label text leaves both the label and gSpeed unchanged.
                when (titleView!!.text) {
                    "1X" -> {
                        titleView!!.text = "2X"
                        processBean.apply {
                            this.gSpeed = 15
                        }
                    }
                    "2X" -> {
                        titleView!!.text = "4X"
                        processBean.apply {
                            this.gSpeed = 7
                        }
                    }
                    "4X" -> {
                        titleView!!.text = "10X"
                        processBean.apply {
                            this.gSpeed = 3
                        }
                    }
                    "10X" -> {
                        titleView!!.text = "1X"
                        processBean.apply {
                            this.gSpeed = 30
                        }
                    }
                }
            }

        }
    }

    override fun onImageSaved() {
        // Without storage permission the method returns and nothing is saved.
        if (!checkStoragePermission()) {
            return
        }
        try {
            val bytes = snapshotBytes!!
            // Null or empty bytes, or bytes BitmapFactory cannot decode, throw here. The catch
            // below then shows a toast only when the throwable carries a message.
            var imageBitmap = (if (bytes.isNotEmpty()) BitmapFactory.decodeByteArray(bytes, 0, bytes.size) else null)!!
            // The bitmap is rotated only when isEverBoardOrPro is true; non-shared pages read
            // rotation_type through RalveRixNotebookDatabase.
            if (isEverBoardOrPro) {
                val rotationType = if (isSharedNote == true) {
                    val guid = noteGuid!!
                    val pageGuid = pageGuid2!!
                    val db = AccountUtils.defaultAccount().databaseHelper.readableDatabase
                    // Shared pages read rotation from ralverix_favorite_pages. Without a matching
                    // row the rotation stays 0.
                    val cursor = db.rawQuery("SELECT * from ralverix_favorite_pages WHERE guid=? AND page_guid=? ", arrayOf(guid, pageGuid))
                    var rotation = 0
                    if (cursor.moveToFirst() && !cursor.isAfterLast) {
                        rotation = cursor.getInt(cursor.getColumnIndex("rotation_type"))
                    }
                    cursor.close()
                    rotation
                } else {
                    RalveRixNotebookDatabase.queryRotationType(noteGuid!!, pageGuid2!!)
                }
                imageBitmap = rotateBitmap(imageBitmap, rotationType.toFloat())
            }
            // Before Android 10 (Q) the bitmap is saved with saveBitmapToCamera; from Q on it goes
            // through saveBitmapToMediaStore.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                saveBitmapToCamera(imageBitmap)
            } else {
                saveBitmapToMediaStore(imageBitmap)
            }
        } catch (throwable: Throwable) {
            // A throwable with a null message is dropped with no toast.
            throwable.message?.let { it1 -> ToastUtils2.showToastMessage(it1) }
        }
    }

    /**
     * Swaps in a new blank DrawView before starting a playback thread, so each replay draws on an
     * empty page and not over earlier strokes.
     */
    private fun resetDrawView() {
        pageContainer!!.removeAllViews()
        val paperView: DrawView = DrawView(this).apply {
            resetScreen(notebookType, ConvertMode.REAL_TIME_OR_PLAY)
        }
        pageContainer!!.addView(paperView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        thread(start = true, block = PostRunnable(this))
    }
    /**
     * Shared pages are numbered from the intent position, others from copybookIndex, both shown
     * 1-based: position 0 is shown as page 1.
     */
    private fun updatePageTitle(){
        if (isSharedNote == true) {
            supportActionBar?.title = getString(R.string.ever_pen_page, (pageCount + 1).toString())
            pageNumView?.text = (pageCount + 1).toString()
        } else {
            supportActionBar?.title = getString(R.string.ever_pen_page, (copybookIndex + 1).toString())
            pageNumView?.text = (copybookIndex + 1).toString()
        }
    }

    companion object {
        const val DEFAULT_ZERO = 0

        @JvmStatic
        fun updatePlayButton(activity: RalveRixContentPlayActivity) = with(activity){
            // With no dots, only the continue icon is set, and no listeners are attached here.
            if (pageDots.isNullOrEmpty()) {
                this.playButton!!.setImageResource(R.drawable.pen_play_continue)
            } else {
                // Drawing and listener setup happen only if at least one dot has is_render set;
                // otherwise the page is treated as having nothing to play.
                if (pageDots.any { it.is_render }) {
                    // 存在渲染过的数据
                    val dotList = pageDots
                    val isEverBoard = isEverBoardOrPro
                    updatePaperOnUiThread(ConvertMode.REAL_TIME_OR_PLAY)
                    if (dotList.size > 0) {
                        for (index in 0 until dotList.size) {
                            val data = dotList[index]
                            if (data.is_render) {
                                // For boards where isEverBoardOrPro is false, each rendered dot
                                // may move the page. pageId2 follows data.page, and a page
                                // different from copybookIndex updates it and redraws the paper
                                // before the dot is drawn.
                                if (!isEverBoard) {
                                    pageId2 = data.page
                                    if (copybookIndex != data.page) { //处理跳页后页码错乱
                                        copybookIndex = data.page
                                        updatePaperOnUiThread(ConvertMode.REAL_TIME_OR_PLAY)
                                    }
                                }
                                // Each rendered dot is drawn with its list index and the shared
                                // processBean onto the DrawView that is the container's first
                                // child.
                                drawDotData(
                                        data, index, processBean, pageContainer!!.getChildAt(0) as DrawView
                                )
                            }
                        }
                    }
                    // The title is refreshed for any page change above. resetDrawView then clears
                    // the static drawing and starts playback on a new thread.
                    updatePageTitle()
                    resetDrawView()
                    // Listeners for the speed label and the play button are attached only here,
                    // after rendered dots exist.
                    this.galleryContainerView!!.isClickable = true
                    this.titleView!!.setOnClickListener(this)
                    this.playButton!!.setOnClickListener(this)
                } else {
                    // 页面无笔迹数据，无法播放
                    this.playButton!!.setImageResource(R.drawable.pen_play_continue)
                }
            }

        }

        @JvmStatic
        fun getLoadingView(activity: RalveRixContentPlayActivity): View? = activity.loadingView
    }
}

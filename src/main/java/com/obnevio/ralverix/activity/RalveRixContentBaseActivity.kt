/*
 * Drives the content screens for pen notebook pages. It holds the current note and page, the
 * page's dots and the views that subclasses supply, and keeps a pen-connection icon in the toolbar
 * updated from pen and Bluetooth broadcasts received between onResume and onPause. The gallery
 * button leads either to a paywall or to a save dialog, whose SaveOptionsHandler calls back into
 * onImageSaved or startVideoExport. Video export loads the page's dots into pageDotsCopy and
 * passes the activity as listener to createVideoSource. Each next() call replays batchSize dots
 * onto the drawing view and returns a snapshot, and the finished file is copied into MediaStore by
 * saveVideoToGallery. updatePaperOnUiThread picks the paper background and margins from
 * notebookType and copybookIndex, and captureView saves a snapshot of a view as a PNG.
 */
package com.obnevio.ralverix.activity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.client.tracker.Tracker
import com.evernote.task.ui.fragment.DelegatingObservableOnSubscribe
import com.evernote.ui.ViewClickHandler
import com.evernote.ui.note.nativehistory.NativeHistoryHelper
import com.evernote.util.AccountUtils
import com.evernote.util.StatusBarUtils
import com.midera.tqlpencomm.bean.PenDot
import com.obnevio.R
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.RalveRixPayWallHelper
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixProcessBean
import com.obnevio.ralverix.connect.RalveRixConnectPresenter
import com.obnevio.ralverix.connect.guide.RalveRixAssets
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.database.FavoriteDatabase
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.ralverix.notebook.PenBindingManager
import com.obnevio.ralverix.notebook.paper.info.PaperInfoLarge
import com.obnevio.ralverix.notebook.paper.info.PaperInfoWithMargins
import com.obnevio.ralverix.notebook.paper.util.ConvertMode
import com.obnevio.ralverix.notebook.paper.util.PaperInfoCache
import com.obnevio.ralverix.util.BookType
import com.obnevio.ralverix.util.CoverBookTypeChecker
import com.obnevio.ralverix.util.FavoriteActions
import com.obnevio.ralverix.util.PenDotRenderer
import com.obnevio.ralverix.util.DotDrawer as PenDrawHelper
import com.obnevio.ralverix.video.RalveRixVideoDialog
import com.obnevio.ralverix.video.VideoFileHelper
import com.obnevio.ralverix.dialog.VideoSaveProgressDialog as VideoPlayer
import com.obnevio.ralverix.video.VideoProgressListener
import com.obnevio.ralverix.view.penstyle.PenStyleManager
import com.obnevio.ralverix.viewmodel.NotebookType
import app.print.ToastUtils2.showToast
import com.evernote.ui.helper.DisplayUtils as DensityUtils
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.evernote.lifecycle.LifecycleTransformers as RxLifecycleUtils
import logging3.Timber as AppLogger
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.ArrayList
import java.util.Calendar

/**
 * Open so content screens can extend it. It implements VideoProgressListener so that
 * createVideoSource can take the activity itself as its listener. The lint suppression silences
 * the check for an activity missing from the manifest.
 */
@SuppressLint("Registered")
open class RalveRixContentBaseActivity : AbstractRalveRixContentBaseActivity(), AnkoLogger, VideoProgressListener {

    /**
     * Export progress dialog, created in startVideoExport; onProgressChanged does nothing while it
     * is null.
     */
    var videoDialog: VideoPlayer? = null

    /**
     * Assigned in onCreate from the presenter's current instance. The receivers and
     * onPrepareOptionsMenu tolerate null, but onOptionsItemSelected requires it to be set.
     */
    var presenter: RalveRixConnectPresenter? = null
        private set
    /**
     * Lets onPause unregister mReceiver only after onResume has registered it.
     */
    private var isReceiverRegistered = false

    /**
     * Save-to-album button. setupToolbar looks it up by id and setMSaveToGallery can replace it;
     * onSaveClick clicks whichever view was set last.
     */
    var galleryContainerView: View? = null
        private set

    /**
     * Set by subclasses; updateProgressUi switches its icon once progress reaches 100.
     */
    var playButton: ImageView? = null
    var titleView: TextView? = null
    /**
     * Used with !! in startVideoExport, so it must be set before an export starts.
     */
    var noteGuid: String? = null
    /**
     * Stamped onto tempProcessBean for every replayed dot, and onto holderBean by drawDotData for
     * shared notes.
     */
    var pageId = 0
    var pageGuid: String? = null

    // The content screens read the page as pageId2/pageGuid2, as their functions have locals
    // named pageId/pageGuid.
    var pageId2: Int
        get() = pageId
        set(value) {
            pageId = value
        }
    var pageGuid2: String?
        get() = pageGuid
        set(value) {
            pageGuid = value
        }
    var pageCount = 0
    /**
     * Expects 0..100 from updateProgressUi, which clamps anything at or above 100 to 100.
     */
    var progressBar: SeekBar? = null
    /**
     * On every progress update below 100, both this container and its first child are invalidated.
     */
    var pageContainer: FrameLayout? = null
    /**
     * Set through setMBg. applyPaperLayout skips its work while this is null, but
     * updatePaperOnUiThread ends with !! on it, so it must be set before that call.
     */
    internal var backgroundView: View? = null

    /**
     * Tri-state. Only true takes the shared-note paths; null and false both take the ordinary
     * ones, because the checks use == true or a let guarded by the value.
     */
    var isSharedNote: Boolean?  = null // 是否是共享笔记
    @Volatile
    var isPlaying = false
    @Volatile
    var isPaused = false
    var pageState = 0
    /**
     * Dots of the displayed page; canSaveVideo refuses an export unless at least one of them has
     * is_render set.
     */
    var pageDots = ArrayList<RalveRixDotData>()
    /**
     * Dots replayed for export. startVideoExport clears it and refills it from the database query,
     * and next() and size() read it.
     */
    var pageDotsCopy = ArrayList<RalveRixDotData>()
    /**
     * Only gCurPageID is read here, as the prefix of saved PNG file names.
     */
    @Volatile
    var processBean = RalveRixProcessBean()
        private set
    @Volatile
    var realtimeProcessBean = RalveRixProcessBean()
        private set
    /**
     * Index of the next dot that next() replays. It is reset to 0 for each export and grows by
     * batchSize on each frame, so it can run past the end of the list; next() treats that as no
     * dots left.
     */
    @Volatile
    var playbackIndex = 0
    /**
     * Pen state used only while replaying for export. It is replaced for each export so that
     * colour and thickness from a previous run do not carry over.
     */
    @Volatile
    var tempProcessBean = RalveRixProcessBean()
    /**
     * Page index that chooses the background, -1 by default. With -1, (copybookIndex + 4) % 4
     * gives 3 and (copybookIndex + 1) % 2 gives 0.
     */
    var copybookIndex = -1
    /**
     * Classic and pocket books show the grid background while copybookIndex is below this value,
     * and plain white from this value on.
     */
    private val threshold = 112
    /**
     * Number of dots replayed per video frame in next(); it is also the divisor in size().
     */
    private val batchSize = 4

    /**
     * Type id that drives the cover lookups and the choice of background.
     */
    var notebookType = NotebookType.RALVERIX_NOTEBOON_TYPE_BLACK.id

    /**
     * Refreshes the pen status icon when ACTION_PEN_STATUS_CHANGE arrives, matching the action
     * without regard to case. It calls onPrepareOptionsMenu directly on the toolbar's menu instead
     * of invalidating it.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when {
                intent.action!!.equals("ACTION_PEN_STATUS_CHANGE", true) -> {
                    onPrepareOptionsMenu(mToolbar.menu)
                }
            }
        }
    }

    /**
     * Handles Bluetooth adapter and link events. An intent without an action returns at once, and
     * every branch invalidates the menu so that onPrepareOptionsMenu picks the pen icon again.
     */
    private val stateChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action ?: return) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    presenter?.also {
                        invalidateOptionsMenu()
                        // The scan and auto-connect calls run only when checkBluetoothEnabled
                        // returns false. A null presenter skips the whole branch, including the
                        // menu refresh.
                        if (!it.checkBluetoothEnabled()) {
                            it.scanPens(false, null)
                            it.tryAutoConnectScannedPen(false)
                        }
                    }
                }

                "android.bluetooth.adapter.action.BLE_ACL_DISCONNECTED" -> {
                    info("RALVERIX::onReceive: 蓝牙关闭了")
                    invalidateOptionsMenu()
                    presenter?.scanPens(false, null)
                }

                BluetoothDevice.ACTION_ACL_CONNECTED -> {
                    info("RALVERIX::onReceive: 蓝牙连接上了")
                    invalidateOptionsMenu()
                }

                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    info("RALVERIX::onReceive: 蓝牙连接被切断")
                    invalidateOptionsMenu()
                }
            }
        }
    }

    /**
     * getInstance is called only while getCurrentInstance returns null, and the check is repeated
     * inside a lock on the presenter class so concurrent callers do not both create one. presenter
     * then takes whatever getCurrentInstance returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
        if (null == RalveRixConnectPresenter.getCurrentInstance()) {
            synchronized(RalveRixConnectPresenter::class.java) {
                if (null == RalveRixConnectPresenter.getCurrentInstance()) {
                    RalveRixConnectPresenter.getInstance(this)
                    AppLogger.i { "RalveRixConnectPresenter getInstance:${this.javaClass.simpleName}" }
                }
            }
        }
        presenter = RalveRixConnectPresenter.getCurrentInstance()
    }

    /**
     * Must run after the content view is set, because it finds the toolbar and gallery container
     * by id, replacing any view given to setMSaveToGallery. On a gallery click, accounts for which
     * NativeHistoryHelper.isNotBasic is false get the paywall; all others get the save dialog.
     */
    fun setupToolbar() {
        mToolbar = findViewById(R.id.toolbar)
        mToolbar?.setTitleTextColor(resources.getColor(R.color.yxcommon_day_333333))
        mToolbar?.setNavigationIcon(R.drawable.ic_back_green)
        mToolbar?.setNavigationOnClickListener(ViewClickHandler(this, 5))
        setSupportActionBar(mToolbar)
        galleryContainerView = findViewById(R.id.container_gallery)
        galleryContainerView?.setOnClickListener {
            // onPlayStart runs before the paywall check, so a play screen gets it even when the
            // paywall is shown instead of the dialog.
            if (this is RalveRixContentPlayActivity) {
                onPlayStart()
            }
            val account = AccountUtils.accountManager().account
            if (!NativeHistoryHelper.isNotBasic(account)) {
                RalveRixPayWallHelper.showTrackDownloadPayWall(this, supportFragmentManager)
            } else {
                RalveRixVideoDialog(this, SaveOptionsHandler(this)).show()
            }
        }
    }

    /** The gallery button's click (FragmentActionClickListener, action 8): the save-to-album choice. */
    fun onSaveClick(view: View) {
        galleryContainerView?.performClick()
    }

    /**
     * Hook called after the image choice is tracked. It is empty here, so this class saves no
     * image by itself.
     */
    open fun onImageSaved() {}

    /**
     * Hook called from the gallery click, only on RalveRixContentPlayActivity.
     */
    open fun onPlayStart() {}

    /**
     * Posts to the UI thread so it can be called from any thread, such as the io scheduler on
     * which the export observable runs.
     */
    override fun onProgressChanged(progress: Float) {
        runOnUiThread {
            // Progress below 1 is forwarded only once the export dialog exists. Values of 1 or
            // more close the dialog.
            videoDialog?.also {
                if (progress < 1) {
                    it.setProgress(progress)
                } else {
                    it.dismiss()
                }
            }
        }
    }

    /**
     * Takes a percentage. For example, 130 sets the bar to 100 and shows the continue icon, while
     * 40 sets 40 and redraws the page so newly drawn dots appear.
     */
    fun updateProgressUi(progress: Int) {
        runOnUiThread {
            if (progress >= 100) {
                progressBar?.progress = 100
                playButton?.setImageResource(R.drawable.pen_play_continue)
            } else {
                pageContainer?.getChildAt(0)?.postInvalidate()
                pageContainer?.postInvalidate()
                progressBar?.progress = progress
            }
            progressBar?.postInvalidate()
        }
    }

    /**
     * Receives the dialog's choice and tracks it: shared notes report to FavoriteActions with the
     * note guid, and others to Tracker with a pic or video label. It keeps a strong reference to
     * the activity.
     */
    internal class SaveOptionsHandler(private val activity: RalveRixContentBaseActivity) : RalveRixVideoDialog.SaveOptionListener {

        override fun onImageSaveChosen() {
            if (activity.isSharedNote == true) {
                FavoriteActions.trackFavoritePage("save_to_album_image", activity.noteGuid) //保存图片
            } else {
                Tracker.trackEvent("yx_pen", "notes_page", "save_to_album", "pic") //保存图片
            }
            activity.onImageSaved()
        }

        override fun onVideoSaveChosen() {
            // canSaveVideo shows its own toast when it refuses, so a page with nothing to replay
            // records no tracking event.
            if (!activity.canSaveVideo()) {
                return
            }
            if (activity.isSharedNote == true) {
                FavoriteActions.trackFavoritePage("save_to_album_video", activity.noteGuid)//保存视频
            } else {
                Tracker.trackEvent("yx_pen", "notes_page", "save_to_album", "video")//保存视频
            }
            activity.startVideoExport()
        }
    }

    /**
     * Returns without a dialog when storage permission is missing, since checkStoragePermission
     * has already asked for it or opened the settings screen. The user has to choose video again
     * after granting it.
     */
    fun startVideoExport() {
        if (!checkStoragePermission()) {
            return
        }
        videoDialog = VideoPlayer(this).also {
            it.show()
        }
        // A fresh pen state, index 0 and an empty copy, so a repeated export starts again from the
        // first dot.
        tempProcessBean = RalveRixProcessBean()
        playbackIndex = 0
        pageDotsCopy.clear()


        if (isSharedNote == true){
            val observable = FavoriteDatabase.getFavoritePages(noteGuid!!, pageGuid!!)
            observable.subscribe { }
        }else{
            // Loads the page's dots on the io scheduler and delivers them on the Android main
            // thread.
            val observable =
                RalveRixNotebookDatabase.queryCurrentNotebookPageIdData(noteGuid!!, pageId, pageGuid)
                    .compose(RxLifecycleUtils.bindActivityTransformer(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            // Runs on the main thread, so the view reset and file naming happen there before the
            // encoding observable is started.
            observable.subscribe { dbResult ->
                pageDotsCopy.addAll(dbResult)
                val view = findViewById<DrawView>(R.id.ralverix_realtime_content)
                view.resetScreen(notebookType, ConvertMode.REAL_TIME_OR_PLAY)
                // The name joins the bound pen's name and the current time in milliseconds, as
                // ralverixVideo_<pen>_<millis>.mp4. The file is written first to the private
                // directory.
                val encodeName = "ralverixVideo_" + PenBindingManager.getInstance().penName + "_" + System.currentTimeMillis() + ".mp4"
                val encodePath = VideoFileHelper.privateDir() + "/" + encodeName
                val encodeSaveName = VideoFileHelper.publicDir() + "/" + encodeName
                val s = createVideoSource(this, encodePath)
                // This subscriber runs on io because createVideoSource observes on io; that is why
                // saveVideoToGallery posts its failure toast to the UI thread.
                s.subscribe {
                    saveVideoToGallery(encodePath, encodeName)
                }
            }

        }
    }

    /**
     * Wraps DelegatingObservableOnSubscribe, built from the listener, the output path and the
     * constant 2, in an Observable that subscribes and emits on io. The map step passes each value
     * through unchanged.
     */
    fun createVideoSource(listener: VideoProgressListener, encodePath: String): Observable<String> {
        return Observable.create<String>(DelegatingObservableOnSubscribe(listener, encodePath, 2) as io.reactivex.ObservableOnSubscribe<String>)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { it }
    }

    /**
     * Copies an existing file into the shared video collection under outputName, and returns
     * quietly on an empty path or a missing file. The MIME type is taken from the path's
     * extension, so a .mp4 path gives video/mp4. From Android Q on, the entry is inserted as
     * pending so other apps see it only once the copy is complete.
     */
    @Throws(IOException::class)
    fun saveVideoToGallery(srcFile: String, outputName: String) {
        if (srcFile.isEmpty()) {
            return
        }
        val srcFileObject = File(srcFile)
        if (!srcFileObject.exists()) return
        var outputFile: Uri?
        val inputUri = Uri.fromFile(srcFileObject)
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(inputUri.path)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, outputName)
            put(MediaStore.MediaColumns.TITLE, outputName)
        }
        // Images.Media.MIME_TYPE is the common MediaColumns column, so it applies to this video
        // entry as well.
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Video.Media.IS_PENDING, 1)
        }
        // From Q on the insert targets the primary external volume; older releases use the
        // external content URI. If insert returns null, no copy takes place.
        outputFile = contentResolver.insert(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            else
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            contentValues
        )
        var bis: FileInputStream? = null
        var bos: OutputStream? = null
        var pfd: ParcelFileDescriptor? = null
        try {
            if (outputFile != null) {
                // The source is read through a file descriptor opened for its file URI, and copied
                // in 8 KB chunks.
                pfd = contentResolver.openFileDescriptor(inputUri, "r")
                bis = FileInputStream(pfd?.fileDescriptor)
                bos = contentResolver.openOutputStream(outputFile)
                val buf = ByteArray(8192)
                var len: Int
                // read returns -1 at the end of the stream; reads of zero length are skipped
                // instead of written.
                while (bis.read(buf).also { len = it } != -1) {
                    if (len <= 0 || bos == null) {
                        continue
                    }
                    bos.write(buf, 0, len)
                }
                if (bos != null) {
                    bos.flush()
                }
            }

            // The pending flag is cleared only after the copy loop. An exception during the copy
            // jumps to the catch block, which deletes the entry and tells the user.
            contentValues.clear()
            contentValues.put(MediaStore.Video.Media.IS_PENDING, 0)
            // Before Q the pending flag was never set, so no update is needed.
            if (null != outputFile && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentResolver.update(outputFile, contentValues, null, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            outputFile?.let { contentResolver.delete(it, null, null) }
            runOnUiThread { showToast(R.string.ocr_toast_save_note_fail) }
        } finally {
            if (bos != null) {
                bos.close()
            }
            bis?.close()
            try {
                pfd?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * True when the cover for notebookType has the B5 book id, and false when there is no cover
     * detail. It selects the top-bar-height layout in applyPaperLayout and the B5 background
     * branch.
     */
    val isEverBoardCover: Boolean
        get() {
            val coverDetailInfo = CoverManager.getCoverDetail(notebookType)
            return coverDetailInfo != null && coverDetailInfo.bookId == BookType.B5.bookId
        }

    /**
     * True for a cover with the EVER_BOARD or the EVER_BOARD_PRO book id; only in that case does
     * captureView rotate its snapshot.
     */
    val isEverBoardOrPro: Boolean
        get() {
            val type = notebookType
            val coverDetailInfo = CoverManager.getCoverDetail(type)
            if (coverDetailInfo != null && coverDetailInfo.bookId == BookType.EVER_BOARD.bookId) {
                return true
            }
            val proCoverDetailInfo = CoverManager.getCoverDetail(type)
            return proCoverDetailInfo != null && proCoverDetailInfo.bookId == BookType.EVER_BOARD_PRO.bookId
        }

    val isEverBoardPro: Boolean
        get() {
            val coverDetailInfo = CoverManager.getCoverDetail(notebookType)
            return coverDetailInfo != null && coverDetailInfo.bookId == BookType.EVER_BOARD_PRO.bookId
        }

    /**
     * Returns true only when storage is granted. If the permission was requested before and no
     * rationale should be shown, which means the user refused further prompts, it opens this app's
     * settings screen for a result; otherwise it requests again.
     */
    fun checkStoragePermission(): Boolean {
        if (!PermissionHelper.getInstance().isGranted(Permission.STORAGE)) {
            if (PermissionHelper.getInstance().hasRequested(Permission.STORAGE) && !PermissionHelper.getInstance()
                    .shouldShowRationale(Permission.STORAGE)
            ) {
                val ralveRixIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                ralveRixIntent.data = Uri.parse("package:$packageName")
                startActivityForResult(ralveRixIntent, 9887)
            } else {
                PermissionHelper.getInstance().request(Permission.STORAGE, this)
            }
            return false
        }
        return true
    }

    /**
     * Supplies the menu whose ralverix_pen_status item is handled by onPrepareOptionsMenu and
     * onOptionsItemSelected.
     */
    override fun getOptionMenuResId(): Int {
        return R.menu.ralverix_content_menu_sync
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    /**
     * The pen status item opens the detail screen when a pen is bound and the entrance screen
     * otherwise. Every item, this one included, still goes on to the parent handler.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.ralverix_pen_status) {
            val cls: Class<*> = if (presenter!!.hasBindPen()) {
                RalveRixDetailActivity::class.java
            } else {
                RalveRixEntranceActivity::class.java
            }
            startActivity(Intent(this, cls))
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Undoes the registrations made in onResume. mReceiver is guarded by its flag, but
     * stateChangeReceiver is unregistered without a check, so this relies on onResume having run
     * first.
     */
    override fun onPause() {
        super.onPause()
        if (isReceiverRegistered) {
            unregisterReceiver(mReceiver)
            isReceiverRegistered = false
        }
        unregisterReceiver(stateChangeReceiver)
    }

    /**
     * Sets the connected icon only when a presenter exists and reports its service as connected.
     * It runs on menu invalidation, and mReceiver also calls it directly.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            var i = 0
            val count = menu.size()
            while (i < count) {
                val item = menu.getItem(i)
                if (item.itemId == R.id.ralverix_pen_status) {
                    if (presenter != null && presenter!!.isServiceConnected) {
                        item.setIcon(R.drawable.ralverix_connected)
                    } else {
                        item.setIcon(R.drawable.unconnected_pen)
                    }
                }
                i++
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Registers stateChangeReceiver once for each Bluetooth filter; registering one receiver with
     * several filters makes it receive all four actions. A device with no adapter, or with the
     * adapter off, gets a prompt dialog on every resume.
     */
    override fun onResume() {
        super.onResume()
        val penStatusFilter = IntentFilter("ACTION_PEN_STATUS_CHANGE")
        registerReceiver(mReceiver, penStatusFilter)
        isReceiverRegistered = true

        val btStateFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        val btConnectFilter = IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED)
        val btDisConnectFilter = IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        val bleDisConnectFilter = IntentFilter("android.bluetooth.adapter.action.BLE_ACL_DISCONNECTED")
        registerReceiver(stateChangeReceiver, btStateFilter)
        registerReceiver(stateChangeReceiver, btConnectFilter)
        registerReceiver(stateChangeReceiver, btDisConnectFilter)
        registerReceiver(stateChangeReceiver, bleDisConnectFilter)

        val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
        if (defaultAdapter == null || !defaultAdapter.isEnabled) {
            betterShowDialog(6457)
        }
    }

    companion object {
        const val DEFAULT_PAGE = 0
    }

    /**
     * Both copybook images are hidden first, so only a copybook page shows one again. The checks
     * run in order: classic or pocket, copybook, coil, the B5 cover, B5, and then any other type.
     */
    internal fun updatePaperOnUiThread(paperInScreenType: ConvertMode) {
        runOnUiThread {
            findViewById<ImageView>(R.id.ralverix_content_copybook_img_right).visibility = View.GONE
            findViewById<ImageView>(R.id.ralverix_content_copybook_img_left).visibility = View.GONE
            if (CoverBookTypeChecker.isClassicBook(notebookType) || CoverBookTypeChecker.isPocketBook(notebookType)) {
                // For example, copybookIndex 5 gives the grid (the pocket grid for pocket books)
                // with 25 dp above and below, and any value of 112 or more gives plain white.
                if (copybookIndex < threshold) {
                    applyBackgroundWithPadding(
                        intArrayOf(0, 25, 0, 25),
                        if (CoverBookTypeChecker.isPocketBook(notebookType))
                            R.mipmap.ic_pen_grid_pocket_bg
                        else
                            R.drawable.pen_grid_bg
                    )
                } else {
                    applyBackgroundWithPadding(
                        intArrayOf(0, 25, 0, 25), bgColor = R.color.yxcommon_day_ffffff
                    )
                }
            } else if (CoverBookTypeChecker.isCopyBook(notebookType)) {
                applyBackgroundWithPadding(
                    intArrayOf(0, 0, 0, 0), R.mipmap.bg_ralverix_nb_copybook
                )
                // Adding 4 keeps the default -1 in range: (-1 + 4) % 4 = 3 selects image 3 on the
                // left. Remainders 0 and 2 use the right image view, and 1 and 3 the left.
                when ((copybookIndex + 4) % 4) {
                    0 -> {
                        setupCopybookImage(
                            findViewById(R.id.ralverix_content_copybook_img_right),
                            R.mipmap.ic_ralverix_nb_copybook_0
                        )
                    }

                    1 -> {
                        setupCopybookImage(
                            findViewById(R.id.ralverix_content_copybook_img_left),
                            R.mipmap.ic_ralverix_nb_copybook_1
                        )
                    }

                    2 -> {
                        setupCopybookImage(
                            findViewById(R.id.ralverix_content_copybook_img_right),
                            R.mipmap.ic_ralverix_nb_copybook_2
                        )
                    }

                    3 -> {
                        setupCopybookImage(
                            findViewById(R.id.ralverix_content_copybook_img_left),
                            R.mipmap.ic_ralverix_nb_copybook_3
                        )
                    }
                }
            } else if (CoverBookTypeChecker.isCoilBook(notebookType)) {
                // The margins always come from the black coil notebook's paper info and are passed
                // on without dp conversion. An odd copybookIndex, or -1, uses getPageMargins; an
                // even one, such as 0 or 2, uses getAlternatePageMargins.
                val paperInfo = PaperInfoCache
                    .get(NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_COIL_BLACK.id) as PaperInfoWithMargins
                applyPaperLayout(
                    if ((copybookIndex + 1) % 2 == 0)
                        paperInfo.getPageMargins(paperInScreenType)
                    else
                        paperInfo.getAlternatePageMargins(paperInScreenType),
                    R.drawable.bg_coil_paper, null, null
                )
            } else {
                // The B5 cover check comes before isB5Book and passes paperInScreenType on, so
                // that applyPaperLayout can size the top bar.
                if (isEverBoardCover) {
                    applyBackgroundWithPadding(
                        intArrayOf(0, 0, 0, 0), R.drawable.ralverix_b5_bg, convertMode = paperInScreenType
                    )
                } else if (CoverBookTypeChecker.isB5Book(notebookType)) {
                    // An index that is out of range, including the default -1, passes null. The
                    // layout still changes, but the view keeps whatever background it already had.
                    val size = RalveRixAssets.getBackgroundResIds().size
                    applyBackgroundWithPadding(
                        intArrayOf(0, 0, 0, 0),
                        if (copybookIndex < 0 || copybookIndex >= size) null else RalveRixAssets.getBackgroundResIds()[copybookIndex]
                    )
                }else{
                    applyBackgroundWithPadding(
                        intArrayOf(0,25,0,25), bgColor = R.color.yxcommon_day_ffffff
                    )
                }
            }
            backgroundView!!.postInvalidate()
        }
    }

    // 边距以 dp 传入，转换成像素后再设置
    private fun applyBackgroundWithPadding(
        margins: IntArray,
        @DrawableRes imgRes: Int? = null,
        @ColorRes bgColor: Int? = null,
        convertMode: ConvertMode? = null
    ) {
        // The array is ordered left, top, right, bottom, as setMargins takes it; intArrayOf(0, 25,
        // 0, 25) becomes 25 dp above and below.
        applyPaperLayout(
            intArrayOf(
                DensityUtils.dpToPx(this, margins[0]),
                DensityUtils.dpToPx(this, margins[1]),
                DensityUtils.dpToPx(this, margins[2]),
                DensityUtils.dpToPx(this, margins[3])
            ),
            imgRes, bgColor, convertMode
        )
    }

    /**
     * A B5 cover view gets full width and the paper's top bar height for the mode, with
     * REAL_TIME_OR_PLAY when no mode is given; every other view fills its parent. When neither an
     * image nor a colour is given, the old background stays.
     */
    private fun applyPaperLayout(
        margins: IntArray,
        @DrawableRes imgRes: Int?,
        @ColorRes bgColor: Int?,
        convertMode: ConvertMode?
    ) {
        backgroundView?.also {
            val layoutParams = if (isEverBoardCover) {
                val mPaperInfo = PaperInfoCache.get(notebookType) as PaperInfoLarge
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mPaperInfo.getTopBarHeight(convertMode ?: ConvertMode.REAL_TIME_OR_PLAY))
            } else
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3])
            it.layoutParams = layoutParams
            imgRes?.also { res ->
                it.setBackgroundResource(res)
            }
            // The colour is applied after the image, so when both are given the colour replaces
            // the image.
            if (null != bgColor) {
                it.setBackgroundColor(resources.getColor(bgColor))
            }
        }
    }

    private fun setupCopybookImage(view: ImageView, @DrawableRes i: Int) {
        view.setImageResource(i)
        view.visibility = View.VISIBLE
    }

    /**
     * Draws the view onto a new white RGB_565 bitmap of its current size. The view must already be
     * laid out, since a zero width or height makes createBitmap throw. Images are saved by direct
     * file write before Q and through MediaStore from Q on.
     */
    @Throws(IOException::class)
    fun captureView(view: View, degree: Float) {
        view.isDrawingCacheEnabled = true
        view.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        view.setDrawingCacheBackgroundColor(Color.WHITE)
        var bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        if (isEverBoardOrPro) {
            bitmap = rotateBitmap(bitmap, degree)
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            saveBitmapToCamera(bitmap)
        } else {
            saveBitmapToMediaStore(bitmap)
        }
        view.destroyDrawingCache()
    }

    /**
     * Supplies the view whose layout and background applyPaperLayout rewrites.
     */
    internal fun setMBg(layout: View?) {
        this.backgroundView = layout
    }

    /**
     * Replaces the button that setupToolbar found; onSaveClick clicks whichever view was set last.
     */
    fun setMSaveToGallery(galleryContainerView: View?) {
        this.galleryContainerView = galleryContainerView
    }

    /**
     * Only for shared notes is the current page stamped onto holderBean; other notes keep whatever
     * page holderBean already carries.
     */
    protected fun drawDotData(data: RalveRixDotData, i: Int, holderBean: RalveRixProcessBean, view: DrawView) {
        view.inScreenType = ConvertMode.REAL_TIME_OR_PLAY
        isSharedNote?.let {
            if (it) {
                holderBean.gCurPageID = pageId
                holderBean.gCurPageGuid = pageGuid
            }
        }
        PenDotRenderer.renderDot(data, i, holderBean, view, isSharedNote)
    }

    /**
     * Checks pageDots rather than pageDotsCopy, because the copy is filled only later, inside
     * startVideoExport.
     */
    fun canSaveVideo(): Boolean {
        if (pageDots.isEmpty() || pageDots.none { it.is_render }) {
            Toast.makeText(
                this,
                R.string.ralverix_page_cannot_play_down, Toast.LENGTH_SHORT
            ).show()
            return false
        }
        return true
    }

    /**
     * Writes into DCIM/Camera when external storage is mounted, and broadcasts a media scan so the
     * gallery lists the file. The name joins the page id and the time with no separator: page 3 at
     * 1000 ms gives 31000.png. The quality value has no effect on PNG output.
     */
    @Throws(IOException::class)
    fun saveBitmapToCamera(bm: Bitmap) {
        val sdStatus = Environment.getExternalStorageState()
        if (sdStatus == Environment.MEDIA_MOUNTED) {
            val path = (Environment.getExternalStorageDirectory()
                    .toString() + File.separator + Environment.DIRECTORY_DCIM
                    + File.separator + "Camera" + File.separator)
            val file = File(path, (processBean.gCurPageID.toString() + Calendar.getInstance().timeInMillis + ".png"))
            // The stream is opened before the try, so a missing Camera directory surfaces as the
            // declared IOException instead of being caught.
            val out = FileOutputStream(file)
            try {
                bm.compress(Bitmap.CompressFormat.PNG, 90, out)
                val mediaScanIntent =
                    Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val contentUri = Uri.fromFile(file)
                mediaScanIntent.data = contentUri
                sendBroadcast(mediaScanIntent)
                showToast(R.string.ever_pen_save_to_album)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                out.flush()
                out.close()
            }
        } else {
            showToast(R.string.ocr_toast_save_note_fail)
        }
    }

    /**
     * Uses the same naming as saveBitmapToCamera. IS_PENDING 0 makes the entry visible at once; a
     * null URI or stream shows the failure toast, and a compress exception is only printed.
     */
    @Throws(IOException::class)
    fun saveBitmapToMediaStore(bm: Bitmap) {
        val displayName: String = (processBean.gCurPageID.toString() + Calendar.getInstance().timeInMillis
                + ".png")
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.Images.Media.DESCRIPTION, displayName)
        }
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        contentValues.put(MediaStore.Images.Media.TITLE, displayName)
        contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
        val insertUri =
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        var out: OutputStream? = null
        try {
            if (insertUri != null) {
                out = contentResolver.openOutputStream(insertUri)
            }
            if (out != null) {
                bm.compress(Bitmap.CompressFormat.PNG, 90, out)
                showToast(R.string.ever_pen_save_to_album)
            } else {
                showToast(R.string.ocr_toast_save_note_fail)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            out?.flush()
            out?.close()
        }
    }

    /**
     * Callers must use only the returned bitmap afterwards, since the source may have been
     * recycled; captureView does this by reassigning its variable.
     */
    protected fun rotateBitmap(srcBitmap: Bitmap, degree: Float): Bitmap {
        // 获取原始图片的宽度
        val width = srcBitmap.width
        // 获取原始图片的高度
        val height = srcBitmap.height
        // 创建旋转矩阵
        val matrix = Matrix()
        // 设置旋转角度
        matrix.setRotate(degree)
        // 根据原始位图和xform矩阵创建新的位图。这将生成旋转后的bitmap。
        val rotatedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrix, false)
        if (rotatedBitmap == srcBitmap) return rotatedBitmap;
        //如果不是同一个对象，则回收原位图
        srcBitmap.recycle()
        return rotatedBitmap
    }

    // 每次取出 batchSize 个点绘制，并返回当前画面作为一帧
    override fun next(): Any {
        // For example, playbackIndex 8 with 10 dots replays indices 8 and 9, stops at 10, and
        // still advances playbackIndex to 12.
        val end = playbackIndex + batchSize
        for (i in playbackIndex until end) {
            if (i <= pageDotsCopy.size - 1) {
                val ralveRixDotData = pageDotsCopy[i]
                // Dots without is_render are skipped but still count toward the batch, so a frame
                // can add fewer than batchSize dots.
                if (ralveRixDotData.is_render) {
                    var type = PenDot.DotType.PEN_UP
                    var dot: PenDot? = null
                    // A type of -1 leaves dot null, so nothing is drawn; any type other than 0 or
                    // 1 counts as pen up.
                    if (ralveRixDotData.type != -1) {
                        type = when (ralveRixDotData.type) {
                            0 -> PenDot.DotType.PEN_DOWN
                            1 -> PenDot.DotType.PEN_MOVE
                            else -> PenDot.DotType.PEN_UP
                        }
                        dot = PenDot(
                            ralveRixDotData.counter,
                            0,
                            0,
                            0,
                            ralveRixDotData.page,
                            ralveRixDotData.time,
                            ralveRixDotData.x,
                            ralveRixDotData.y,
                            ralveRixDotData.fx,
                            ralveRixDotData.fy,
                            ralveRixDotData.force,
                            ralveRixDotData.angle,
                            type
                        )
                    }
                    if (dot != null) {
                        // Every replayed dot stamps the page again and applies its own stored
                        // colour and thickness, so each stroke keeps its style.
                        tempProcessBean.gCurPageID = pageId
                        tempProcessBean.gCurPageGuid = pageGuid
                        tempProcessBean.color =
                            PenStyleManager.parseColor(ralveRixDotData.color)
                        tempProcessBean.thickness = (
                            PenStyleManager.parseThickness(ralveRixDotData.thickness)
                        )
                        val view = findViewById<DrawView>(R.id.ralverix_realtime_content)
                        PenDrawHelper.handleRealtimeDot(tempProcessBean, view, dot, notebookType, false)
                    }
                }
            } else {
                break
            }
        }
        playbackIndex += batchSize
        findViewById<DrawView>(R.id.ralverix_realtime_content).postInvalidate()

        // postInvalidate only schedules a redraw on screen. The frame comes from drawing the view
        // directly onto a new white bitmap, which is allocated on every call.
        val view = findViewById<DrawView>(R.id.ralverix_realtime_content)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)


        return bitmap
    }

    /**
     * Rounds up, so a partial last batch gets its own frame: 10 dots with batchSize 4 give 3.
     */
    override fun size(): Int = (pageDotsCopy.size + batchSize - 1) / batchSize
}

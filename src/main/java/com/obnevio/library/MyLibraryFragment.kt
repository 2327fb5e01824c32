package com.obnevio.library

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.component.ComponentResolver
import app.library.ui.LibraryUtils
import app.library.ui.SortOrder
import com.evernote.ApplicationComponent
import com.evernote.android.permission.sharing.SharingUriResolver
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.util.AccountUtils
import com.evernote.util.IntentUris
import com.evernote.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.obnevio.R
import com.obnevio.audiotranscribe.controller.LibraryTranscribeController
import com.obnevio.library.bean.Material
import com.obnevio.library.database.MaterialStore
import com.obnevio.library.http.MaterialSync
import com.obnevio.library.materials.ViewType
import com.obnevio.library.search.LibrarySearchActivity
import com.obnevio.library.types.LibraryTab
import com.obnevio.library.types.MimeTypeUtils
import com.obnevio.library.view.AddMaterialDialog
import com.obnevio.library.view.SortMaterialDialog
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import logging3.Timber as Logger

/**
 * My library: the user's own materials (pictures, files, audio), by tab, in a list or a grid,
 * sorted as the user chose. Added materials are saved and uploaded by MaterialLibraryManager;
 * downloads report back through mHandler.
 */
class MyLibraryFragment : EvernoteFragment() {

    companion object {
        /** Read by the stateless dialog listeners; the fragment keeps no dialog mode of its own. */
        const val DEFAULT_MODE = 0

        private const val REQUEST_IMPORT = 3001
        private const val REQUEST_CAPTURE = 3002
        private const val REQUEST_RECORD_PERMISSION = 3004
        private const val MAX_RECORD_MILLIS = 10 * 60 * 1000L

        @JvmStatic
        fun isSelectionMode(fragment: MyLibraryFragment) = fragment.isSelectionMode

        @JvmStatic
        fun isInEditMode(fragment: MyLibraryFragment) = fragment.isEditMode

        @JvmStatic
        fun updateSelectionState(fragment: MyLibraryFragment) = fragment.onSelectionChanged()

        @JvmStatic
        fun refreshLibrary(fragment: MyLibraryFragment) = fragment.refreshLibrary()

        @JvmStatic
        fun onSelectionChanged(fragment: MyLibraryFragment) = fragment.onSelectionChanged()

        @JvmStatic
        fun reloadMaterials(fragment: MyLibraryFragment) = fragment.reloadMaterials()

        @JvmStatic
        fun openMaterial(fragment: MyLibraryFragment, material: Material) = fragment.openMaterial(material)

        @JvmStatic
        fun playVideo(fragment: MyLibraryFragment, material: Material) = fragment.playVideo(material)

        @JvmStatic
        fun downloadMaterial(fragment: MyLibraryFragment, material: Material, position: Int?) =
            fragment.downloadMaterial(material, position)

        @JvmStatic
        fun showMaterialMoreMenu(fragment: MyLibraryFragment, view: View, material: Material) =
            fragment.showMaterialMoreMenu(view, material)

        @JvmStatic
        fun getBannerContainer(fragment: MyLibraryFragment): ViewGroup? = fragment.bannerContainer

        @JvmStatic
        fun trackFileSizeShow(fragment: MyLibraryFragment) =
            Tracker.trackEvent("Library", "show_filesize_paywall", fragment.trackingScreenName(), null)

        @JvmStatic
        fun trackFileSizeClick(fragment: MyLibraryFragment) =
            Tracker.trackEvent("Library", "click_filesize_paywall", fragment.trackingScreenName(), null)

        @JvmStatic
        fun showSortDialog(fragment: MyLibraryFragment) = fragment.showSortDialog()

        /** An observed list of the locally stored materials: the current tab's ones are shown, as reloadMaterials shows them. */
        @JvmStatic
        fun updateLocalVocabularyView(fragment: MyLibraryFragment, value: Any?) =
            fragment.showMaterials((value as List<*>?).orEmpty().filterIsInstance<Material>())

        @JvmStatic
        fun loadData(fragment: MyLibraryFragment) = fragment.reloadMaterials()

        @JvmStatic
        fun onAddClick(fragment: MyLibraryFragment, view: View) = fragment.showAddDialog()

        @JvmStatic
        fun onSyncClicked(fragment: MyLibraryFragment, view: View) = fragment.reloadMaterials()

        /** The selection's action: a new note from the selected materials, as the CE dispatcher's kind 6 makes it. */
        @JvmStatic
        fun onSelectionActionClicked(fragment: MyLibraryFragment, view: View) =
            com.evernote.android.ce.formdialogrequest.ViewClickDispatcher(fragment, 6).onClick(view)

        @JvmStatic
        fun onRecordFailed(fragment: MyLibraryFragment) {
            fragment.releaseRecorder(true)
            if (fragment.isAttachedToActivity()) {
                ToastUtils.show(R.string.voice_capture_failed)
            }
        }

        @JvmStatic
        fun handleRecordError(fragment: MyLibraryFragment) = onRecordFailed(fragment)

        @JvmStatic
        fun onCancelRecordClick(fragment: MyLibraryFragment, view: View) = fragment.releaseRecorder(true)

        /** Stops the recording and adds its file to the library. */
        @JvmStatic
        fun stopAndImportRecording(fragment: MyLibraryFragment) {
            if (!fragment.releaseRecorder(false)) return
            fragment.disposables.add(
                Observable.create<Any> { emitRecordedFileUri(fragment, it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ uri -> fragment.importUris(listOf(uri as Uri)) }, { onRecordFailed(fragment) })
            )
        }

        /** Emits the Uri of the finished recording, or fails when there is none. */
        @JvmStatic
        fun emitRecordedFileUri(fragment: MyLibraryFragment, emitter: ObservableEmitter<Any>) {
            val file = fragment.recordFile
            if (file == null || !file.exists() || file.length() == 0L) {
                emitter.onError(IOException("no recording"))
            } else {
                emitter.onNext(Uri.fromFile(file))
                emitter.onComplete()
            }
        }

        @JvmStatic
        fun onSearchClick(fragment: MyLibraryFragment, view: View) =
            fragment.startActivityForResult(
                LibrarySearchActivity.createIntent(
                    fragment.mActivity, fragment.getSearchEditText()?.text?.toString(), fragment.getSearchScope(), false
                ),
                fragment.documentRequestCode
            )
    }

    val GA_NAME = "MyLibraryFragment"
    val MSG_UPDATE_DOWNLOADING_PROGRESS = 1
    val MSG_UPDATE_DOWNLOAD_COMPLETED = 2
    val documentRequestCode = 3003
    val headerTag = "my_library_header"

    /** Progress (0..100) of each material being downloaded, by material id. */
    val downloadProgress = HashMap<String?, Int>()
    var transcribeController: LibraryTranscribeController? = null
    var materialAdapter: MaterialListAdapter? = null
    var loadingMore = false
    var isSearchModel2 = false

    val isSelectionMode: Boolean
        get() = LibraryUtils.isSelectionMode()
    val isEditMode: Boolean
        get() = isSelectionMode

    private var tab = LibraryTab.TAB_ALL
    private var tabPosition = 0
    private var viewType = ViewType.LIST
    private var sortOrder = SortOrder.DATE_CREATED
    private var recyclerView: RecyclerView? = null
    private var gridLayoutManager: GridLayoutManager? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var searchEditText: EditText? = null
    private var clearIcon: ImageView? = null
    private var addButton: View? = null
    private var emptyView: View? = null
    private var bannerContainer: ViewGroup? = null
    private val disposables = CompositeDisposable()
    private var recorder: MediaRecorder? = null
    private var recordFile: File? = null
    private var recordPanel: View? = null

    val mHandler = Handler(Looper.getMainLooper()) { msg ->
        val index = materialAdapter?.indexOfMaterialId(msg.obj as String?) ?: -1
        if (msg.what == MSG_UPDATE_DOWNLOAD_COMPLETED) {
            downloadProgress.remove(msg.obj as String?)
        }
        if (index >= 0) {
            materialAdapter?.notifyItemChanged(index)
        }
        true
    }

    override fun getScreenName(): String = "MyLibraryFragment"

    override fun getDialogId(): Int = 6826

    override fun getFragmentName(): String = "MyLibraryFragment"

    fun trackingScreenName(): String = "library_" + tab.name.lowercase(Locale.US)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.library_fragment_my, container, false)
        searchEditText = root.findViewById(R.id.my_library_search_edit)
        clearIcon = root.findViewById(R.id.my_library_search_clear)
        addButton = root.findViewById(R.id.my_library_add)
        emptyView = root.findViewById(R.id.my_library_empty)
        bannerContainer = root.findViewById(R.id.my_library_banner_container)
        recyclerView = root.findViewById(R.id.my_library_list)
        recordPanel = root.findViewById(R.id.my_library_record_panel)
        root.findViewById<View>(R.id.my_library_record_cancel).setOnClickListener { onCancelRecordClick(this, it) }
        root.findViewById<View>(R.id.my_library_record_stop).setOnClickListener { stopAndImportRecording(this) }

        searchEditText?.apply {
            // A tap opens the search screen instead of editing here.
            isFocusable = false
            setOnClickListener { onSearchClick(this@MyLibraryFragment, it) }
            addTextChangedListener(SearchClearIconWatcher(this@MyLibraryFragment))
        }
        clearIcon?.setOnClickListener { searchEditText?.setText("") }
        addButton?.setOnClickListener { showAddDialog() }
        root.findViewById<View>(R.id.my_library_empty_import).setOnClickListener { importWechatFile() }

        val tabs = root.findViewById<TabLayout>(R.id.my_library_tabs)
        for (t in LibraryTab.values()) {
            tabs.addTab(tabs.newTab().setText(tabTitle(t)))
        }
        tabs.addOnTabSelectedListener(MyLibraryTabListener(this))

        val adapter = MaterialListAdapter(this)
        materialAdapter = adapter
        linearLayoutManager = LinearLayoutManager(mActivity)
        gridLayoutManager = GridLayoutManager(mActivity, 3).apply {
            // The header spans the whole row.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) = if (position == 0) 3 else 1
            }
        }
        viewType = ViewType.getSavedViewType(GA_NAME, tab, ViewType.LIST)
        sortOrder = SortOrder.getSavedSort(GA_NAME, tab, SortOrder.DATE_CREATED)
        recyclerView?.layoutManager = if (viewType == ViewType.GRID) gridLayoutManager else linearLayoutManager
        recyclerView?.adapter = adapter
        recyclerView?.addOnScrollListener(MaterialScrollListener(this))
        recyclerView?.addItemDecoration(OffsetItemDecoration(this, 16))
        return root
    }

    override fun onResume() {
        super.onResume()
        reloadMaterials()
    }

    override fun onDestroyView() {
        releaseRecorder(true)
        disposables.clear()
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private fun tabTitle(t: LibraryTab): String = getString(
        when (t) {
            LibraryTab.TAB_ALL -> R.string.library_all
            LibraryTab.TAB_PICTURE -> R.string.library_tab_picture
            LibraryTab.TAB_FILES -> R.string.library_tab_files
            LibraryTab.TAB_AUDIO -> R.string.library_tab_audio
            LibraryTab.TAB_VIDEO -> R.string.library_tab_video
            LibraryTab.TAB_OTHER -> R.string.library_tab_other
        }
    )

    fun currentTab(): LibraryTab = tab

    fun updateCurrentTab(newTab: LibraryTab) {
        tab = newTab
    }

    fun updateTabPosition(position: Int) {
        tabPosition = position
    }

    fun viewType(): ViewType = viewType

    fun updateViewType(newViewType: ViewType) {
        viewType = newViewType
    }

    fun updateSortOrder(order: SortOrder) {
        sortOrder = order
    }

    /** The sort chosen in the sort dialog is saved for this tab and applied at once. */
    fun updateSortOption(order: SortOrder?) {
        if (order == null) return
        sortOrder = order
        SortOrder.saveSort(GA_NAME, tab, order)
        reloadMaterials()
    }

    fun recyclerView(): RecyclerView? = recyclerView

    fun gridLayoutManager(): GridLayoutManager? = gridLayoutManager

    fun linearLayoutManager(): LinearLayoutManager? = linearLayoutManager

    fun materialAdapter(): MaterialListAdapter? = materialAdapter

    fun clearIcon(): ImageView? = clearIcon

    fun getSearchEditText(): EditText? = searchEditText

    /** Searches start from my library, not from a new note. */
    fun getSearchScope(): Boolean = false

    fun getDownloadingMaterials(): Map<String?, Int> = downloadProgress

    fun fadeOutView() {
        addButton?.animate()?.alpha(0f)?.setDuration(200)?.start()
    }

    fun fadeInView() {
        addButton?.animate()?.alpha(1f)?.setDuration(200)?.start()
    }

    /** Loads the account's active materials, keeps those of the current tab and sorts them. */
    fun reloadMaterials() {
        disposables.add(
            MaterialStore.loadAllMaterials()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    val shown = list.filter { inTab(it) }.sortedWith(comparatorFor(sortOrder))
                    materialAdapter?.submit(shown)
                    emptyView?.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
                }, { e ->
                    Logger.log(6, null, e, "reloadMaterials failed")
                })
        )
    }

    /** Shows the current tab's materials of [list], sorted, and the empty view when there are none. */
    private fun showMaterials(list: List<Material>) {
        val shown = list.filter { inTab(it) }.sortedWith(comparatorFor(sortOrder))
        materialAdapter?.submit(shown)
        emptyView?.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun inTab(material: Material): Boolean {
        val extension = material.extension ?: ""
        return when (tab) {
            LibraryTab.TAB_ALL -> true
            LibraryTab.TAB_PICTURE -> MimeTypeUtils.isImageType(extension)
            LibraryTab.TAB_FILES -> MimeTypeUtils.isDocumentType(extension)
            LibraryTab.TAB_AUDIO -> MimeTypeUtils.isAudioType(extension)
            LibraryTab.TAB_VIDEO -> isVideo(extension)
            LibraryTab.TAB_OTHER -> !MimeTypeUtils.isSupportedType(extension) && !isVideo(extension)
        }
    }

    private fun isVideo(extension: String): Boolean {
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.US))
        return mime?.startsWith("video/") == true
    }

    private fun comparatorFor(order: SortOrder): Comparator<Material> = when (order) {
        SortOrder.TITLE -> MaterialNameComparator()
        SortOrder.SIZE -> MaterialSizeComparator()
        SortOrder.DATE_CREATED -> MaterialCreateTimeComparator()
    }

    /** Reloads one material from the database into its row. */
    fun loadMaterial(material: Material) {
        val id = material.materialId ?: return
        disposables.add(
            MaterialStore.loadMaterial(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    list.firstOrNull()?.let { materialAdapter?.replace(it) }
                }, { e ->
                    Logger.log(6, null, e, "loadMaterial failed")
                })
        )
    }

    fun onMaterialUpdated(material: Material, position: Int) {
        materialAdapter?.notifyItemChanged(position)
        loadMaterial(material)
    }

    /** Enters selection mode (a long click on a material). */
    fun refreshLibrary() {
        LibraryUtils.setSelectionMode(true)
        materialAdapter?.notifyDataSetChanged()
    }

    /** After the selection changed: the add button shows the selection, and leaving it when empty. */
    fun onSelectionChanged() {
        if (LibraryUtils.getSelectedMaterials().isEmpty()) {
            LibraryUtils.setSelectionMode(false)
            materialAdapter?.notifyDataSetChanged()
        }
        LibraryUtils.updateAddButton()
    }

    @JvmName("openMaterialOf")
    fun Material.openMaterial() = openMaterial(this)

    /** Opens the material's preview. */
    fun openMaterial(material: Material) {
        val intent = Intent(mActivity, MaterialPreviewActivity::class.java)
        intent.putExtra("EXTRA_MATERIAL_INFO", material)
        startActivity(intent)
        Tracker.trackEvent("Library", "open_material", trackingScreenName(), null)
    }

    fun playVideo(material: Material) {
        viewFile(material.getPathInfo()?.path, "video/*")
    }

    fun openLocalFile(path: String?) {
        val extension = path?.substringAfterLast('.', "")?.lowercase(Locale.US)
        viewFile(path, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*")
    }

    private fun viewFile(path: String?, mime: String) {
        if (path == null) return
        val intent = Intent(Intent.ACTION_VIEW)
        ComponentResolver.getFromFragment<ApplicationComponent>(this, ApplicationComponent::class.java)
            .sharingPermissions?.attachToIntent(
                intent,
                AccountUtils.accountManager().getAccount().getUserId(),
                Uri.fromFile(File(path)),
                SharingUriResolver.AccessMode.READ,
                mime
            )
        if (intent.resolveActivity(requireActivity().packageManager) == null) {
            ToastUtils.show(R.string.library_video_notsupport)
        } else {
            startActivity(intent)
        }
    }

    /** Starts a download unless this material is already downloading. */
    fun downloadMaterial(material: Material, position: Int?) {
        if (downloadProgress.containsKey(material.materialId)) return
        downloadProgress[material.materialId] = 0
        materialAdapter?.notifyItemChanged(position ?: materialAdapter?.indexOfMaterialId(material.materialId) ?: -1)
        MaterialSync.downloadMaterial(material, position ?: -1, MaterialDownloadListener(this, material, material.materialId))
    }

    /** Deletes the materials one by one: each result removes the head and deletes the rest. */
    fun removeMaterials(materials: MutableList<Material>) {
        val first = materials.firstOrNull() ?: return
        MaterialSync.deleteMaterial(first, MaterialSyncCallback(materials, this))
    }

    fun showQuotaLimit() {
        ToastUtils.show(R.string.material_reached_max_size_limit)
    }

    /** Transcribing a material hit the account's transcription limit: offers the upgrade. */
    fun onTranscribeLimited() {
        if (!isAdded) return
        com.obnevio.peltelio.voice.showTranscriptionPaywall(childFragmentManager)
    }

    fun onBannerDismissed() {
        bannerContainer?.removeAllViews()
    }

    fun showSortDialog() {
        SortMaterialDialog(mActivity, sortOrder, SortMaterialListener(this)).show()
    }

    fun showAddDialog() {
        AddMaterialDialog(mActivity, MaterialActionListener(this)).show()
    }

    fun showMaterialMoreMenu(view: View, material: Material) {
        val labels = arrayOf(getString(R.string.library_download_material), getString(R.string.library_delete_material))
        ListPopupWindow(mActivity).apply {
            anchorView = view
            setAdapter(MaterialPopupAdapter(labels, this@MyLibraryFragment, material))
            setOnItemClickListener { _, _, position, _ ->
                dismiss()
                when (position) {
                    0 -> if (!material.hasLocalFile) downloadMaterial(material, materialAdapter?.indexOfMaterialId(material.materialId))
                    else -> confirmDelete(material)
                }
            }
            show()
        }
    }

    private fun confirmDelete(material: Material) {
        AlertDialog.Builder(mActivity)
            .setTitle(R.string.library_delete_title)
            .setMessage(R.string.library_delete_message)
            .setPositiveButton(R.string.library_delete_material) { _, _ -> removeMaterials(mutableListOf(material)) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    // The add sheet's sources, each opening the matching picker or capture screen.
    /** Records from the microphone until stopped (or the time limit), then imports the clip. */
    fun recordAudio() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_RECORD_PERMISSION)
            return
        }
        releaseRecorder(true)
        val file = File(requireContext().cacheDir, "library_record_" + System.currentTimeMillis() + ".m4a")
        try {
            recorder = MediaRecorder()
            recorder?.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.path)
                prepare()
                start()
            }
        } catch (e: Exception) {
            Logger.log(6, null, e, "recordAudio failed")
            recordFile = file
            handleRecordError(this)
            return
        }
        recordFile = file
        recordPanel?.visibility = View.VISIBLE
        mHandler.postDelayed(autoImport, MAX_RECORD_MILLIS)
    }

    private val autoImport = Runnable { stopAndImportRecording(this) }

    /**
     * Stops the recorder and hides the panel; discard also deletes the file. Returns whether a
     * recording had been running.
     */
    fun releaseRecorder(discard: Boolean): Boolean {
        mHandler.removeCallbacks(autoImport)
        recordPanel?.visibility = View.GONE
        val running = recorder ?: return false
        recorder = null
        val stopped = try {
            running.stop()
            true
        } catch (e: RuntimeException) {
            // Stopping right after the start leaves no valid file.
            false
        } finally {
            running.release()
        }
        if (discard || !stopped) {
            recordFile?.delete()
            recordFile = null
        }
        return stopped
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_RECORD_PERMISSION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            recordAudio()
        }
    }

    fun retryRefresh() = startForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMPORT)

    fun triggerRecording() = startForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_IMPORT)

    fun resetRecordingState() = startForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE)

    fun applyLayout() = startForResult(Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CAPTURE)

    fun openMiniProgram() = importWechatFile()

    /** Files saved from chats are picked from the device's documents. */
    fun importWechatFile() = startForResult(
        Intent(Intent.ACTION_GET_CONTENT).setType("*/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), REQUEST_IMPORT
    )

    private fun startForResult(intent: Intent, requestCode: Int) {
        intent.addCategory(Intent.CATEGORY_OPENABLE.takeIf { intent.action == Intent.ACTION_GET_CONTENT } ?: Intent.CATEGORY_DEFAULT)
        if (intent.resolveActivity(requireActivity().packageManager) == null) {
            ToastUtils.show(R.string.library_video_notsupport)
        } else {
            startActivityForResult(intent, requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode != REQUEST_IMPORT && requestCode != REQUEST_CAPTURE) return
        val uris = ArrayList<Uri>()
        data.data?.let { uris.add(it) }
        data.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri) }
        importUris(uris.distinct())
    }

    /** Saves the picked or recorded files as materials; they upload from there. */
    fun importUris(uris: List<Uri>) {
        val items = ArrayList<IntentUris.SharedItem>()
        for (uri in uris) {
            items.add(IntentUris.SharedItem().apply {
                this.uri = uri
                this.mimeType = requireActivity().contentResolver.getType(uri)
                    ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(uri.lastPathSegment?.substringAfterLast('.', ""))
            })
        }
        if (items.isNotEmpty()) {
            disposables.add(MaterialLibraryManager.getInstance().createMaterialsFromUris(items, account, addCallback))
        }
    }

    /** Toasts as MaterialAddCallback does, then shows the new material and uploads it. */
    private val addCallback = object : LibraryAddCallback {
        private val toasts = MaterialAddCallback()

        override fun onMaterialLimitReached() = toasts.onMaterialLimitReached()

        override fun onMaterialAdded(material: Material) {
            toasts.onMaterialAdded(material)
            reloadMaterials()
            MaterialLibraryManager.getInstance().uploadFullData(material, false, true, UploadCallback(this@MyLibraryFragment))
        }
    }

    open class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.my_library_item_thumbnail)
        val name: TextView = itemView.findViewById(R.id.my_library_item_name)
        val info: TextView = itemView.findViewById(R.id.my_library_item_info)
        val syncState: ImageView = itemView.findViewById(R.id.my_library_item_sync)
        val more: View = itemView.findViewById(R.id.my_library_item_more)
        val selected: View = itemView.findViewById(R.id.my_library_item_selected)
        val transcribe: View = itemView.findViewById(R.id.my_library_item_transcribe)
    }

    class ListItemHolder(itemView: View) : ItemHolder(itemView)

    class GridItemHolder(itemView: View) : ItemHolder(itemView)

    class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sortView: TextView = itemView.findViewById(R.id.my_library_header_sort)
        val switchView: ImageView = itemView.findViewById(R.id.my_library_header_switch)
    }

    /** Header first (sort, view switch), then the materials. */
    class MaterialListAdapter(val fragment: MyLibraryFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            private const val TYPE_HEADER = 0
            private const val TYPE_LIST = 1
            private const val TYPE_GRID = 2

            /** The AI button of an audio material starts its transcription. */
            @JvmStatic
            fun onAiButtonClick(adapter: MaterialListAdapter, material: Material, view: View) =
                AsrMaterialCoroutine(adapter.fragment, material)

            @JvmStatic
            fun handleHeaderClick(adapter: MaterialListAdapter, holder: HeaderHolder, fragment: MyLibraryFragment, view: View) {
                when (view.id) {
                    R.id.my_library_header_sort -> fragment.showSortDialog()
                    R.id.my_library_header_switch -> {
                        val next = if (fragment.viewType() == ViewType.GRID) ViewType.LIST else ViewType.GRID
                        fragment.updateViewType(next)
                        ViewType.saveViewType(fragment.GA_NAME, fragment.currentTab(), next)
                        fragment.recyclerView()?.layoutManager =
                            if (next == ViewType.GRID) fragment.gridLayoutManager() else fragment.linearLayoutManager()
                        adapter.notifyDataSetChanged()
                        holder.switchView.setImageResource(LibraryUtils.getViewTypeIcon(next))
                    }
                }
            }
        }

        private val materials = ArrayList<Material>()
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        fun submit(list: List<Material>) {
            materials.clear()
            materials.addAll(list)
            notifyDataSetChanged()
        }

        fun replace(material: Material) {
            val index = indexOfMaterialId(material.materialId)
            if (index > 0) {
                materials[index - 1] = material
                notifyItemChanged(index)
            }
        }

        /** Adapter position of the material (the header is position 0), or -1. */
        fun indexOfMaterialId(materialId: String?): Int {
            val i = materials.indexOfFirst { it.materialId == materialId }
            return if (i < 0) -1 else i + 1
        }

        /** Rebinds every row, as the layout (list or grid) is about to change. */
        fun reset() {
            notifyDataSetChanged()
        }

        override fun getItemCount() = materials.size + 1

        override fun getItemViewType(position: Int) = when {
            position == 0 -> TYPE_HEADER
            fragment.viewType() == ViewType.GRID -> TYPE_GRID
            else -> TYPE_LIST
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                TYPE_HEADER -> HeaderHolder(inflater.inflate(R.layout.library_my_header, parent, false)).also {
                    it.itemView.tag = fragment.headerTag
                }
                TYPE_GRID -> GridItemHolder(inflater.inflate(R.layout.library_my_grid_item, parent, false))
                else -> ListItemHolder(inflater.inflate(R.layout.library_my_list_item, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is HeaderHolder) {
                holder.sortView.setText(fragment.sortOrder.resId)
                holder.switchView.setImageResource(LibraryUtils.getViewTypeIcon(fragment.viewType()))
                holder.sortView.setOnClickListener { handleHeaderClick(this, holder, fragment, it) }
                holder.switchView.setOnClickListener { handleHeaderClick(this, holder, fragment, it) }
                return
            }
            val item = holder as ItemHolder
            val material = materials[position - 1]
            item.name.text = material.fullName ?: material.name
            val progress = fragment.downloadProgress[material.materialId]
            item.info.text = if (progress != null) {
                "$progress%"
            } else {
                LibraryUtils.formatFileSize(fragment.mActivity, material.resourceSize) + "  " +
                    dateFormat.format(Date(material.createTime))
            }
            item.thumbnail.setImageResource(LibraryUtils.getFileIconRes(material.extension))
            item.selected.visibility = if (fragment.isSelectionMode && material.isSelected) View.VISIBLE else View.GONE
            item.syncState.visibility = if (material.syncState == com.obnevio.library.types.SyncState.SUCCESS.id &&
                material.hasLocalFile) View.GONE else View.VISIBLE
            item.syncState.setOnClickListener(MaterialSyncClickListener(material, fragment, position))
            item.more.setOnClickListener(MaterialViewClickListener(fragment, material))
            val audio = MimeTypeUtils.isAudioType(material.extension ?: "")
            item.transcribe.visibility = if (audio) View.VISIBLE else View.GONE
            item.transcribe.setOnClickListener { onAiButtonClick(this, material, it) }
            item.itemView.setOnClickListener(MaterialDownloadClickListener(fragment, material, this, position))
            item.itemView.setOnLongClickListener(MaterialLongClickListener2(fragment, material, this, position))
        }
    }
}

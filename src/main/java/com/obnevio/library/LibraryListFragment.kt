package com.obnevio.library

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.analytics.AnalyticsTracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.widget.EvernoteBanner
import com.google.android.material.tabs.TabLayout
import com.obnevio.R
import com.obnevio.library.bean.Material
import com.obnevio.library.database.MaterialStore
import com.obnevio.library.http.MaterialSyncer
import com.obnevio.library.materials.MaterialSelection
import com.obnevio.library.materials.MaterialSort
import com.obnevio.library.materials.ViewType
import com.obnevio.library.types.LibraryTab
import com.obnevio.library.types.MimeTypeUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger
import java.io.File
import java.util.Locale
import java.util.UUID

/**
 * The library list as its own screen: materials by tab in a list or a grid, with the sort and
 * view type saved per tab, downloads counted in countMap, uploads and deletions through
 * MaterialSyncer.
 */
class LibraryListFragment : EvernoteFragment(), AnkoLogger {

    companion object {
        private const val REQUEST_ALBUM = 3101
        private const val REQUEST_CAMERA = 3102
        private const val REQUEST_RECORD = 3103

        @JvmStatic
        fun trackPaywallFilesize(fragment: LibraryListFragment) = fragment.trackPaywallFilesize()
    }

    val GA_NAME = "LibraryListFragment"
    val recordTickMessage = 1
    val handler = Handler(Looper.getMainLooper())

    /** Download progress (0..100) by material id, while a download runs. */
    val countMap = HashMap<String?, Int>()

    // The tab listener reads these through get/set calls and the other listeners as properties:
    // the properties' own accessors take other JVM names so that both forms stand.
    @get:JvmName("adapterHelperValue")
    var adapterHelper = LibraryTab.TAB_ALL
    @get:JvmName("listHelperValue")
    var listHelper = ViewType.LIST
    @set:JvmName("selectionStateValue")
    var selectionState: ViewType
        get() = listHelper
        set(value) {
            listHelper = value
        }
    @set:JvmName("sortOptionValue")
    var sortOption = MaterialSort.DATE_CREATED
    @get:JvmName("materialAdapterValue")
    var materialAdapter: MaterialListAdapter? = null
    @get:JvmName("recyclerViewValue")
    var recyclerView: RecyclerView? = null
    @get:JvmName("gridLayoutManagerValue")
    var gridLayoutManager: GridLayoutManager? = null
    @get:JvmName("linearLayoutManagerValue")
    var linearLayoutManager: LinearLayoutManager? = null
    var clearButton: View? = null
    var frameLayout: FrameLayout? = null
    var showEmptyView = false
        set(value) {
            field = value
            emptyView?.visibility = if (value) View.VISIBLE else View.GONE
        }

    val selectMode: Boolean
        get() = MaterialSelection.isSelectMode
    val activityContext: Activity
        get() = mActivity

    private var emptyView: View? = null
    private var player: MediaPlayer? = null
    private val disposables = CompositeDisposable()

    override fun getScreenName(): String = "LibraryListFragment"

    override fun getDialogId(): Int = 6827

    override fun getFragmentName(): String = "LibraryListFragment"

    fun getGaName(): String = GA_NAME

    fun getAdapterHelper() = adapterHelper

    fun getListHelper() = listHelper

    fun setSelectionState(viewType: ViewType) {
        selectionState = viewType
    }

    fun setSortOption(sort: MaterialSort) {
        sortOption = sort
    }

    fun getMaterialAdapter() = materialAdapter

    fun getRecyclerView() = recyclerView

    fun getGridLayoutManager() = gridLayoutManager

    fun getLinearLayoutManager() = linearLayoutManager

    fun getLibraryKey(): String = "library_" + adapterHelper.name.lowercase(Locale.US)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.library_fragment_my, container, false)
        clearButton = root.findViewById(R.id.my_library_search_clear)
        frameLayout = root.findViewById(R.id.my_library_banner_container)
        emptyView = root.findViewById(R.id.my_library_empty)
        recyclerView = root.findViewById(R.id.my_library_list)
        val search = root.findViewById<TextView>(R.id.my_library_search_edit)
        search.addTextChangedListener(SearchTextWatcher(this))
        clearButton?.setOnClickListener { search.text = "" }
        root.findViewById<View>(R.id.my_library_add).setOnClickListener { openAlbum() }
        root.findViewById<View>(R.id.my_library_empty_import).setOnClickListener { openAlbum() }

        val tabs = root.findViewById<TabLayout>(R.id.my_library_tabs)
        // LibraryTabSelectedListener knows the first four tabs.
        for (title in intArrayOf(R.string.library_all, R.string.library_tab_picture, R.string.library_tab_files, R.string.library_tab_audio)) {
            tabs.addTab(tabs.newTab().setText(title))
        }
        tabs.addOnTabSelectedListener(LibraryTabSelectedListener(this))

        materialAdapter = MaterialListAdapter(this)
        linearLayoutManager = LinearLayoutManager(mActivity)
        gridLayoutManager = GridLayoutManager(mActivity, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) = if (position == 0) 3 else 1
            }
        }
        listHelper = ViewType.getSavedViewType(GA_NAME, adapterHelper, ViewType.LIST)
        sortOption = MaterialSort.getSavedSort(GA_NAME, adapterHelper, MaterialSort.DATE_CREATED)
        recyclerView?.layoutManager = if (listHelper == ViewType.GRID) gridLayoutManager else linearLayoutManager
        recyclerView?.adapter = materialAdapter
        return root
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    override fun onDestroyView() {
        disposables.clear()
        handler.removeCallbacksAndMessages(null)
        player?.release()
        player = null
        super.onDestroyView()
    }

    fun setFilterType(tab: LibraryTab) {
        adapterHelper = tab
    }

    /** A tab switch updates the toolbar and shows that tab's materials. */
    override fun updateToolbar() {
        super.updateToolbar()
        refreshList()
    }

    /** Loads the active materials of the current tab, in the chosen sort. */
    fun refreshList() {
        disposables.add(
            MaterialStore.loadAllMaterials()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    val shown = list.filter { inTab(it) }.sortedWith(
                        when (sortOption) {
                            MaterialSort.TITLE -> MaterialNameComparator()
                            MaterialSort.SIZE -> MaterialSizeComparator()
                            MaterialSort.DATE_CREATED -> MaterialCreateTimeComparator()
                        }
                    )
                    materialAdapter?.submit(shown)
                    showEmptyView = shown.isEmpty()
                }, LibraryErrorConsumer(this))
        )
    }

    private fun inTab(material: Material): Boolean {
        val extension = material.extension ?: ""
        return when (adapterHelper) {
            LibraryTab.TAB_PICTURE -> MimeTypeUtils.isImageType(extension)
            LibraryTab.TAB_FILES -> MimeTypeUtils.isDocumentType(extension)
            LibraryTab.TAB_AUDIO -> MimeTypeUtils.isAudioType(extension)
            else -> true
        }
    }

    fun refresh() = refreshList()

    fun reloadMaterials() = refreshList()

    fun refreshAfterSync() = refreshList()

    /** The chosen sort is saved for the current tab and applied. */
    fun changeSortOption(sortBy: MaterialSort) {
        sortOption = sortBy
        MaterialSort.saveSort(GA_NAME, adapterHelper, sortBy)
        refreshList()
    }

    fun showSortDialog() {
        val labels = MaterialSort.values().map { getString(it.resId) }.toTypedArray()
        AlertDialog.Builder(mActivity)
            .setSingleChoiceItems(labels, sortOption.ordinal) { dialog, which ->
                dialog.dismiss()
                changeSortOption(MaterialSort.values()[which])
            }
            .show()
    }

    /** Enters selection mode (long click). */
    fun updateMaterialList() {
        MaterialSelection.isSelectMode = true
        materialAdapter?.notifyDataSetChanged()
    }

    /** After a selection change: leaves selection mode once nothing is selected. */
    fun refreshLibraryList() {
        if (MaterialSelection.selectedMaterials.isEmpty()) {
            MaterialSelection.isSelectMode = false
            materialAdapter?.notifyDataSetChanged()
        }
        MaterialSelection.updateAddButton()
    }

    fun openMaterial(material: Material) {
        val intent = Intent(mActivity, MaterialPreviewActivity::class.java)
        intent.putExtra("EXTRA_MATERIAL_INFO", material)
        startActivity(intent)
    }

    fun openMaterialDetail(material: Material) {
        val intent = Intent(mActivity, MaterialDetailActivity::class.java)
        intent.putExtra("EXTRA_MATERIAL_INFO", material)
        startActivity(intent)
    }

    fun playAudio(path: String?) {
        if (path == null || !File(path).exists()) return
        player?.release()
        player = null
        player = MediaPlayer().apply {
            try {
                setDataSource(path)
                setOnCompletionListener { it.release(); if (player === it) player = null }
                prepare()
            } catch (e: Exception) {
                release()
                return
            }
            start()
        }
    }

    fun showMoreOptions(anchor: View, material: Material) {
        val labels = arrayOf(
            getString(R.string.library_create_note_with_material),
            getString(R.string.library_download_material),
            getString(R.string.library_detail_info),
            getString(R.string.library_delete_material)
        )
        val popup = ListPopupWindow(mActivity)
        popup.anchorView = anchor
        popup.setAdapter(MorePopupAdapter(labels, this, anchor, material))
        popup.setOnItemClickListener(MaterialPopupItemClickListener(popup, this, anchor, material))
        popup.show()
    }

    fun showDeleteConfirm(finishActionMode: Boolean, materials: List<Material>) {
        AlertDialog.Builder(mActivity)
            .setTitle(R.string.library_delete_title)
            .setMessage(R.string.library_delete_message)
            .setPositiveButton(R.string.library_delete_material, DeleteConfirmListener(this, materials, finishActionMode))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Drops the materials from the list shown; their rows are already marked deleted. */
    fun deleteMaterials(materials: List<Material>) {
        materialAdapter?.remove(materials)
    }

    /** Downloads the material, counting its progress in countMap and redrawing its row. */
    fun onDownloadProgress(material: Material, position: Int?) {
        if (countMap.containsKey(material.materialId)) return
        countMap[material.materialId] = 0
        position?.let { materialAdapter?.notifyItemChanged(it) }
        MaterialSyncer.downloadMaterial(material, position ?: -1, object : ProgressCallback(material.materialId) {
            override fun onProgress(progress: Int) {
                handler.post {
                    countMap.remove(tag)
                    refreshList()
                }
            }

            override fun onError(id: Int, error: Throwable) {
                handler.post {
                    countMap.remove(tag)
                    materialAdapter?.indexOfMaterial(tag)?.let { materialAdapter?.notifyItemChanged(it) }
                }
            }

            override fun onUpdate(id: Int, progress: Int) {
                handler.post {
                    countMap[tag] = progress
                    materialAdapter?.indexOfMaterial(tag)?.let { materialAdapter?.notifyItemChanged(it) }
                }
            }
        })
    }

    /** A material prepared from a picked file: saved, then uploaded. */
    fun onMaterialPrepared(material: Material) {
        disposables.add(
            MaterialStore.insertMaterial(material)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MaterialAddResultConsumer(this, material), ListErrorConsumer(this))
        )
    }

    fun addMaterial(material: Material) {
        MaterialSyncer.uploadMaterial(material, true, true, LibraryRefreshCallback(this))
    }

    fun logFilesizePaywallShow() = AnalyticsTracker.logEvent("Library", "show_filesize_paywall", getLibraryKey(), null)

    fun trackPaywallFilesize() = AnalyticsTracker.logEvent("Library", "click_filesize_paywall", getLibraryKey(), null)

    fun logQuotaShow() = AnalyticsTracker.logEvent("Library", "show_quota_paywall", getLibraryKey(), null)

    fun logPlusQuotaClick() = AnalyticsTracker.logEvent("Library", "click_quota_paywall", getLibraryKey(), null)

    // The add sources: camera, album and recorder, each returning a file to prepare.
    fun refreshLocalStatus() = startForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)

    fun openAlbum() = startForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_ALBUM)

    fun setupRecordViews() {
        startForResult(Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), REQUEST_RECORD)
        // A recorder that never answers ends as a failed capture.
        handler.postDelayed(VoiceCaptureTimeoutTask(this), 60_000L)
    }

    private fun startForResult(intent: Intent, requestCode: Int) {
        if (intent.resolveActivity(requireActivity().packageManager) == null) {
            com.evernote.util.ToastUtils.show(R.string.library_video_notsupport)
        } else {
            startActivityForResult(intent, requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_RECORD) {
            handler.removeCallbacksAndMessages(null)
        }
        if (resultCode != Activity.RESULT_OK || requestCode !in REQUEST_ALBUM..REQUEST_RECORD) return
        val uri = data?.data ?: return
        // The picked content is copied into the app's files before it becomes a material.
        disposables.add(
            Observable.fromCallable {
                val name = uri.lastPathSegment?.substringAfterLast('/') ?: System.currentTimeMillis().toString()
                val target = File(requireContext().filesDir, "library_import/" + UUID.randomUUID().toString() + "/" + name)
                target.parentFile?.mkdirs()
                requireContext().contentResolver.openInputStream(uri)!!.use { input ->
                    target.outputStream().use { input.copyTo(it) }
                }
                Material().apply {
                    localFilePath = target.absolutePath
                    fileUri = uri
                }
            }.flatMap { Observable.create(MaterialPrepareOnSubscribe(this, it)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MaterialSuccessConsumer(this), ListErrorConsumer(this))
        )
    }

    class BannerHolder(itemView: View, val outer: LibraryListFragment) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                EvernoteBanner.showFileSizeLimitBanner(outer.mActivity, outer, outer.frameLayout, BannerDismissListener(this))
            }
        }
    }

    open class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.my_library_item_thumbnail)
        val name: TextView = itemView.findViewById(R.id.my_library_item_name)
        val info: TextView = itemView.findViewById(R.id.my_library_item_info)
        val syncState: ImageView = itemView.findViewById(R.id.my_library_item_sync)
        val more: View = itemView.findViewById(R.id.my_library_item_more)
        val selected: View = itemView.findViewById(R.id.my_library_item_selected)
    }

    class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sortView: TextView = itemView.findViewById(R.id.my_library_header_sort)
        val switchView: ImageView = itemView.findViewById(R.id.my_library_header_switch)
    }

    /** Header first (sort, view switch), then the materials. */
    class MaterialListAdapter(val fragment: LibraryListFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val materials = ArrayList<Material>()

        fun submit(list: List<Material>) {
            materials.clear()
            materials.addAll(list)
            notifyDataSetChanged()
        }

        fun remove(list: List<Material>) {
            val ids = list.map { it.materialId }.toSet()
            materials.removeAll { it.materialId in ids }
            notifyDataSetChanged()
        }

        /** Adapter position of the material (the header is position 0), or null. */
        fun indexOfMaterial(materialId: String?): Int? {
            val i = materials.indexOfFirst { it.materialId == materialId }
            return if (i < 0) null else i + 1
        }

        /** Switches the list to the grid layout manager and redraws it. */
        fun updateGridLayout() {
            fragment.recyclerView?.layoutManager = fragment.gridLayoutManager
            notifyDataSetChanged()
        }

        override fun getItemCount() = materials.size + 1

        override fun getItemViewType(position: Int) = when {
            position == 0 -> 0
            fragment.listHelper == ViewType.GRID -> 2
            else -> 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                0 -> HeaderHolder(inflater.inflate(R.layout.library_my_header, parent, false))
                2 -> ItemHolder(inflater.inflate(R.layout.library_my_grid_item, parent, false))
                else -> ItemHolder(inflater.inflate(R.layout.library_my_list_item, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is HeaderHolder) {
                holder.sortView.setText(fragment.sortOption.resId)
                holder.sortView.setOnClickListener(MaterialHeaderClickListener(this))
                holder.switchView.setImageResource(MaterialSelection.getSwitchIcon(fragment.listHelper))
                holder.switchView.setOnClickListener(ViewModeClickListener(this, holder))
                return
            }
            val item = holder as ItemHolder
            val material = materials[position - 1]
            item.name.text = material.fullName ?: material.name
            val progress = fragment.countMap[material.materialId]
            item.info.text = if (progress != null) "$progress%" else MaterialSelection.formatFileSize(fragment.mActivity, material.resourceSize)
            item.thumbnail.setImageResource(MaterialSelection.getIconForExtension(material.extension ?: ""))
            item.selected.visibility = if (fragment.selectMode && material.isSelected) View.VISIBLE else View.GONE
            item.syncState.visibility = if (material.syncState == com.obnevio.library.types.SyncState.SUCCESS.id &&
                material.hasLocalFile) View.GONE else View.VISIBLE
            item.syncState.setOnClickListener(MaterialSyncClickListener2(this, material, position))
            // Audio plays from the thumbnail; the more icon opens the menu.
            if (MimeTypeUtils.isAudioType(material.extension ?: "")) {
                item.thumbnail.setOnClickListener(MaterialActionClickListener(1, this, material))
            } else {
                item.thumbnail.setOnClickListener(null)
                item.thumbnail.isClickable = false
            }
            item.more.setOnClickListener(MaterialMenuClickListener(0, this, material))
            item.itemView.setOnClickListener(MaterialItemClickListener(this, material, position))
            item.itemView.setOnLongClickListener(MaterialItemLongClickListener(this, material, position))
        }
    }
}

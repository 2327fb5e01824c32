/*
 * Shows a list of audio recordings for one source type, read from the "source" argument.
 * onViewCreated builds the fragment-scoped AudioModel and the AudioListAdapter, observes the
 * model's list and progress LiveData, and shows quota or file-size banners from sync-state events
 * until the view is destroyed. onResume observes the sort order to relabel the sort view and query
 * again, and search text changes query again too. Sources where TranslateManager.isCalraZoType is
 * true, or CalraZoPro, go through queryCalraZoData, and the rest go through updateData or reload.
 * The fragment joins the message bus in onCreate and leaves it in onDestroy, handling dialog and
 * sync-complete events in between.
 */
package com.obnevio.everscan.audiolist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.obnevio.rxbus.RxBus as MessageBus
import com.evernote.ui.widget.EvernoteBanner
import com.obnevio.R
import com.obnevio.everscan.EverScanTracker
import com.obnevio.everscan.ui.SimpleEvernoteFragment
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.Material
import com.obnevio.library.http.DialogEvent
import com.obnevio.library.http.LibrarySyncService
import com.obnevio.library.http.MaterialSync
import com.obnevio.library.http.SyncEvent
import com.obnevio.rxbus.RxBusSubscribe
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.evernote.util.KeyboardUtils.hideKeyboard as hideSoftInput
import kotlinx.android.synthetic.main.fragment_audio_list.*
import logging3.Timber as Logger
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import marker.pen.RalveRixType
import com.obnevio.library.types.SyncState

/*** 录音列表 ***/
class AudioListFragment : SimpleEvernoteFragment(), AnkoLogger {
    companion object {
        /**
         * Initial sourceType, kept until onViewCreated reads the "source" argument.
         */
        const val ZERO = 0

        /**
         * The sort label's click: flips the order (newest/oldest first, or base/pro first for the
         * pinned orders); the sort observer then relabels and queries again.
         */
        @JvmStatic
        fun onSortClick(fragment: AudioListFragment, view: View) {
            // The same LiveData is read and written, so each click flips from the current value.
            // For example, ASC gives DESC, while DESC or a null value falls to else and gives ASC.
            val sortLiveData = fragment.audioModel.sortLiveData
            sortLiveData.value = when (sortLiveData.value) {
                AudioModel.SortOrder.ASC -> AudioModel.SortOrder.DESC
                AudioModel.SortOrder.PIN_BASE -> AudioModel.SortOrder.PIN_PRO
                AudioModel.SortOrder.PIN_PRO -> AudioModel.SortOrder.PIN_BASE
                else -> AudioModel.SortOrder.ASC
            }
        }

        /** The list observer's entry (ObserverDispatcher type 0). */
        @JvmStatic
        fun updateListViews(fragment: AudioListFragment, list: List<Any>) {
            fragment.updateListViews(list)
        }

        /**
         * Passes SoldeLio's type value, which onResume and updateListViews compare against .type
         * rather than an ordinal.
         */
        @JvmStatic
        fun newPodsInstance(): AudioListFragment {
            return createWithSource(RalveRixType.SoldeLio.type)
        }

        @JvmStatic
        fun newSourceOneInstance(): AudioListFragment {
            // Passes a raw 1. The onResume branch it takes depends on how 1 compares with the
            // RalveRixType ordinals and with SoldeLio's type.
            return createWithSource(1)
        }

        @JvmStatic
        fun newSourceTwoInstance(): AudioListFragment {
            return createWithSource(2)
        }

        @JvmStatic
        private fun createWithSource(source: Int): AudioListFragment {
            // The bundle holds only "source", so onViewCreated finds no "data" and material stays
            // null.
            return AudioListFragment().apply {
                arguments = Bundle().apply {
                    putInt("source", source)
                }
            }
        }
    }

    /**
     * Assigned in onViewCreated. onResume, the search listener and syncCompleteRefresh all read
     * it, so they need the view to have been created first.
     */
    lateinit var audioModel: AudioModel

    var sourceType = ZERO
        private set
    /**
     * Comes from the optional "data" argument. syncCompleteRefresh clears it once its local file
     * path turns out non-empty.
     */
    var material: Material? = null
    private var searchView: SearchView? = null
    lateinit var adapter: AudioListAdapter
    /**
     * Emits in onDestroyView, which ends the sync-state subscription through takeUntil.
     */
    private val destroyRelay = com.jakewharton.rxrelay2.PublishRelay.create<Any>()

    /***隐藏键盘 ***/
    fun hideKeyboard() {
        // Clearing focus first stops the SearchView from taking the keyboard back after it is
        // hidden.
        searchView?.clearFocus()
        activity?.let { hideSoftInput(it) }
    }

    @RxBusSubscribe
    @Keep
    fun dialogProgress(dialogEvent: DialogEvent) {
        // One dialog id, 828, is used for both show and remove. A finished event removes the
        // dialog, and any other event shows it.
        if (dialogEvent.finishState) {
            betterRemoveDialog(828)
        } else {
            betterShowDialog(828)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts from onCreate to onDestroy, which outlives the view, so bus events
        // can arrive while no view exists.
        MessageBus.getDefault().register(this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.audio_list_menu, menu)
        menu.findItem(R.id.menu_search).apply {
            val view = actionView as SearchView
            searchView = view
            view.queryHint = getString(R.string.everscan_search_in_audio_list)
            searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Filtering already runs on every change, so a submit only consumes the event.
                override fun onQueryTextSubmit(p0: String?): Boolean {
                    return true
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // CalraZo types and CalraZoPro use search, and all other sources use
                    // queryMaterials. sortLiveData must already hold a value, or the !! throws on
                    // the first keystroke.
                    if (!TranslateManager.isCalraZoType(sourceType) && sourceType != RalveRixType.CalraZoPro.ordinal) {
                        audioModel.updateData(newText, sourceType, audioModel.sortLiveData.value!!)
                    } else {
                        audioModel.queryCalraZoData(newText, sourceType, audioModel.sortLiveData.value!!)
                    }
                    return true
                }
            })

            // Both callbacks return true so the search view may expand and collapse. Only
            // expanding is tracked.
            setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                    EverScanTracker.trackAudioList(this@AudioListFragment, "search")

                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                    return true
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_audio_list, container, false)

    override fun onDestroy() {
        super.onDestroy()
        MessageBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the SyncStateRelay subscription made in onViewCreated, so banners are not shown
        // into a destroyed view.
        destroyRelay.accept(Any())
        MaterialSync.clearDownloads()
    }

    override fun onResume() {
        super.onResume()
        // Registered with viewLifecycleOwner. LiveData delivers any current value right away, so a
        // resume with a sort value set relabels the view and queries at once.
        audioModel.sortLiveData.observe(viewLifecycleOwner, Observer {
            when (it) {
                AudioModel.SortOrder.ASC -> {
                    sort.setText(R.string.everscan_sort_by_time_asc)
                }

                AudioModel.SortOrder.DESC -> {
                    sort.setText(R.string.everscan_sort_by_time_desc)
                }

                AudioModel.SortOrder.PIN_BASE -> {
                    sort.setText(R.string.everscan_sort_by_base_pro)
                }

                AudioModel.SortOrder.PIN_PRO -> {
                    sort.setText(R.string.everscan_sort_by_pro_base)
                }
            }

            // The current searchText is passed along, so changing the order keeps the active
            // filter.
            audioModel.apply {
                if (!TranslateManager.isCalraZoType(sourceType) && sourceType != RalveRixType.CalraZoPro.ordinal) {
                    updateData(searchText, sourceType, it)
                } else {
                    queryCalraZoData(searchText, sourceType, it)
                }
            }
        })


        // The CalraZo family is matched by enum ordinal, while SoldeLio is matched by its type
        // value. On each resume the list reloads with an empty query.
        if (sourceType == RalveRixType.CalraZo.ordinal || sourceType == RalveRixType.CalraZoPlus.ordinal || sourceType == RalveRixType.CalraZoPro.ordinal) {
            audioModel.queryCalraZoData("", sourceType, audioModel.sort)
        } else if (sourceType == RalveRixType.SoldeLio.type) {
            audioModel.updateData("", sourceType, audioModel.sort)
        } else {
            audioModel.reload()
        }
    }

    /** The list observer: shows the empty or search-empty layout and hands the rows to the adapter. */
    private fun updateListViews(list: List<Any>) {
        // A non-empty search text chooses the search layouts, and an empty one chooses the plain
        // empty layout. For example, with text "abc" and an empty list, filter_group and
        // search_empty are visible and empty_layout is gone.
        val searchText = this@AudioListFragment.audioModel.searchText
        if (searchText.isNotEmpty()) {
            //搜索条件不为空
            filter_group.visibility = View.VISIBLE
            empty_layout.visibility = View.GONE
            search_empty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            search_empty_text.text = getString(R.string.ever_pods_audio_list_search_empty, this@AudioListFragment.audioModel.searchText)
        } else {
            //搜索条件为空
            search_empty.visibility = View.GONE
            empty_layout.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            // An empty SoldeLio list also hides the filter group, since there is nothing to
            // filter.
            if (empty_layout.visibility == View.VISIBLE && sourceType == RalveRixType.SoldeLio.type) {
                audio_empty.text = getString(R.string.ever_pods_audio_list_empty)
                filter_group.visibility = View.GONE
            } else {
                filter_group.visibility = View.VISIBLE
            }
        }

        // The check comes first, so the message holding the whole list is only built when priority
        // 3 is loggable.
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - " + "AudioListAdapter observe ${list} ")
        }

        adapter.setItems(list)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the single-file limit and quota failure ids show a banner, and every other sync
        // state is ignored. The subscription lasts until destroyRelay emits.
        SyncStateRelay.relay.takeUntil(destroyRelay).subscribe {
            when (it.id) {
                SyncState.FAILED_SINGLE_LIMIT.id -> {
                    EvernoteBanner.showFileSizeLimitBanner(mActivity, this@AudioListFragment, info_card_container, FileSizeBannerDismissListener(this@AudioListFragment))
                }
                SyncState.FAILED_QUOTA.id -> {
                    EvernoteBanner.showQuotaBanner(mActivity, this@AudioListFragment, info_card_container, QuotaBannerDismissListener(this@AudioListFragment))
                }
            }
        }


        // Read here rather than in onCreate, so onResume and the listeners see the argument value.
        // getInt gives 0 if "source" is missing.
        this@AudioListFragment.sourceType = requireArguments().getInt("source")
        // "data" is optional, and when present it is cast to Material.
        val mat = requireArguments().getSerializable("data")

        if (mat != null) {
            this@AudioListFragment.material = mat as Material
        }

        // Scoped to the fragment, not the view, so the model and its LiveData survive view
        // recreation.
        this@AudioListFragment.audioModel = ViewModelProviders.of(this).get(AudioModel::class.java)
        this.adapter = AudioListAdapter(account, this@AudioListFragment.audioModel, childFragmentManager)
        this@AudioListFragment.audioModel.listLiveData.observe(viewLifecycleOwner, Observer { updateListViews(it) })

        // The model is added as an observer of the fragment's lifecycle, not the view's.
        lifecycle.addObserver(this@AudioListFragment.audioModel)

        // Each pair holds an adapter position and a payload, so only that row is rebound, for
        // example with download progress.
        this@AudioListFragment.audioModel.progressLiveData.observe(viewLifecycleOwner, Observer {
            adapter.notifyItemChanged(it.first, it.second)
        })

        this@AudioListFragment.list.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        this@AudioListFragment.list.adapter = this@AudioListFragment.adapter

        this@AudioListFragment.sort.setOnClickListener {
            // Uses the same CalraZo test as the search and sort queries to choose the popup
            // variant.
            val isLive = TranslateManager.isCalraZoType(sourceType) || sourceType == RalveRixType.CalraZoPro.ordinal
            AudioSortPopup.getShowSortWindow(this@AudioListFragment, it, isLive)
        }

        // If a library sync is already running when the view is built, the spinner shows at once.
        // syncCompleteRefresh turns it off.
        if (LibrarySyncService.syncing.get()) {
            refresh_layout.isRefreshing = true
        }

        refresh_layout.setColorSchemeResources(R.color.pull_to_refresh)
        // Pulling only hides the keyboard and tracks the gesture. The spinner stays on until a
        // SyncEvent reaches syncCompleteRefresh.
        refresh_layout.setOnRefreshListener {
            hideKeyboard()
            EverScanTracker.trackAudioList(this@AudioListFragment, "pull")
        }
    }


    @RxBusSubscribe
    @Keep
    fun syncCompleteRefresh(syncCompleteEvent: SyncEvent) {
        info { "syncCompleteRefresh" }
        audioModel.reload()
        // Safe call, since the bus can deliver this event when no view exists.
        refresh_layout?.isRefreshing = false

        // Only syncType 0 goes on to check the pending material.
        if (syncCompleteEvent.syncType == 0) {
            material?.let { materialData ->

                MessageBus.getDefault().post(DialogEvent(false))
                // The path is emitted on the io scheduler and mapped to whether it is non-empty.
                // On the main thread, material is cleared only when it is. For example, a null
                // localFilePath becomes "", then false, so material is kept for the next sync.
                Observable.create<String> { emitter ->
                    emitter.onNext(materialData.localFilePath ?: "")
                    emitter.onComplete()
                }
                        .map { it.isNotEmpty() }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { ready ->
                            MessageBus.getDefault().post(DialogEvent(true))
                            if (ready) {
                                material = null
                            }
                        }
            }
        }
    }
}

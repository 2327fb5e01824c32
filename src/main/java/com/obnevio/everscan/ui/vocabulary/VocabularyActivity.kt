/*
 * Shows the account's saved vocabulary in a list that the user can filter by language, reorder,
 * search and delete from. The view model's vocabularyList carries the unsorted words. Each change
 * is kept in listOriginal and handed to sortVocabularies with the current language and order
 * choices, and the result returns through sortedVocabularyList to fill the adapter. Picking a new
 * choice in either popup re-sorts listOriginal the same way without reloading. A vocabulary sync
 * starts on create, and bus events restart it after a data sync and, when it finishes, reload the
 * stored list into vocabularyList, which drives the same path.
 */
package com.obnevio.everscan.ui.vocabulary

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.widget.SortPopupWindow
import com.evernote.ui.widget.VocabularySortPopupWindow
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.everscan.bean.ResultType
import com.obnevio.everscan.bean.SyncEvent
import com.obnevio.everscan.ui.search.VocabularySearchActivity
import com.obnevio.everscan.ui.vocabulary.VocabularySortManager.SortByAll.ALL
import com.obnevio.everscan.ui.vocabulary.VocabularySortManager.SortByAll.EN
import com.obnevio.everscan.ui.vocabulary.VocabularySortManager.SortByAll.ZH
import com.obnevio.everscan.ui.vocabulary.VocabularySortManager.SortByASC.LETTER_ASC
import com.obnevio.everscan.ui.vocabulary.VocabularySortManager.SortByASC.LETTER_DSC
import com.obnevio.everscan.ui.vocabulary.VocabularySortManager.SortByASC.TIME_ASC
import com.obnevio.everscan.ui.vocabulary.VocabularySortManager.SortByASC.TIME_DSC
import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.everscan.ui.card.distinctByDictionary
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.vocabulary.http.VocabularySyncEvent
import com.obnevio.vocabulary.service.VocabularySyncService
import io.reactivex.Observable
import logging3.Timber as Logger
import com.obnevio.rxbus.RxBus
import app.vocabulary.ActiveVocabularyLoader as VocabularyListSource

/**
 * Handles clicks for the search icon and both sort labels itself, and its two subscriber methods
 * fire only while it is registered on RxBus, from onCreate to onDestroy.
 */
class VocabularyActivity : EvernoteFragmentActivity(), View.OnClickListener {

    private lateinit var viewModel: VocabularyViewModel
    private lateinit var adapter: VocabularyAdapter
    /**
     * Last unsorted list from vocabularyList, kept so a sort change can re-sort without a reload;
     * it is null until the first emission.
     */
    private var listOriginal: MutableList<VocabularyPro>? = null
    /**
     * Both choices start as ALL and TIME_DSC, and each new sort pairs the latest pick with the
     * other stored choice.
     */
    private var sortByAll = ALL
    private var sortByASC = TIME_DSC

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_fafafc))
        setContentView(R.layout.activity_vocabulary)
        // Registered before the sync starts below, so the sync's bus events can reach this
        // activity; onDestroy unregisters it.
        RxBus.getDefault().register(this)
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        ViewCompat.setElevation(mToolbar, 0f)
        mToolbar.setNavigationIcon(R.drawable.ic_back_green)

        findViewById<ImageView>(R.id.ivGoSearch).setOnClickListener(this)
        findViewById<TextView>(R.id.sortAll).setOnClickListener(this)
        findViewById<TextView>(R.id.sortASC).setOnClickListener(this)

        // Deletion goes to the view model; viewModel is assigned a few lines later, which works
        // because the lambda reads it only when the callback runs.
        adapter = VocabularyAdapter(this) {
            viewModel.deleteVocabulary(it)
        }
        findViewById<RecyclerView>(R.id.rcvVocabulary).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcvVocabulary).adapter = adapter
        // The factory receives the activity's account, so the view model is built for that
        // account.
        viewModel = ViewModelProviders.of(this, VocabularyModelFactory(account))[VocabularyViewModel::class.java]
        // This observer only stores the unsorted list and asks for a sort; the sorted result
        // arrives through sortedVocabularyList.
        viewModel.vocabularyList.observe(this, Observer { list -> onListOriginalChanged(list) })
        // The sorted lists arrive untyped and are cast inside onListsChanged.
        viewModel.sortedVocabularyList.observe(this, Observer { lists -> onListsChanged(this, lists) })
        // Dialog 828 is shown while the sync runs and is removed by the VocabularySyncEvent
        // handler, which passes the same id.
        VocabularySyncService.startSync()
        betterShowDialog(828)
    }

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivGoSearch -> {
                Tracker.trackEvent("EverSCAN", "vocab_list", "search", 0L)
                startActivity(Intent(this, VocabularySearchActivity::class.java))
            }
            R.id.sortAll -> {
                // The current sortByAll is passed to the popup along with the three options.
                val items = listOf(ALL, ZH, EN)
                val popup = VocabularySortPopupWindow(this, sortByAll, items)
                popup.setOnSortSelectedListener(object : VocabularySortPopupWindow.OnSortSelectedListener {
                    override fun onSortSelected(sort: VocabularySortManager.SortByAll) {
                        findViewById<TextView>(R.id.sortAll).text = sort.value
                        // Re-sorts the stored list with the new language and the unchanged order;
                        // the field is updated afterwards, so later list changes use this choice.
                        viewModel.sortVocabularies(listOriginal, sort, sortByASC)
                        sortByAll = sort
                        Tracker.trackEvent("EverSCAN", "vocab_list", "select_language", sort.value)
                    }
                })
                popup.showAsDropDown(findViewById<LinearLayout>(R.id.llSort))
            }
            R.id.sortASC -> {
                val items = listOf(TIME_ASC, TIME_DSC, LETTER_ASC, LETTER_DSC)
                val popup = SortPopupWindow(this, sortByASC, items)
                popup.setOnSortListener(object : SortPopupWindow.OnSortListener {
                    override fun onSortSelected(sort: VocabularySortManager.SortByASC) {
                        findViewById<TextView>(R.id.sortASC).text = sort.value
                        // Same as the language popup, but the new order is combined with the
                        // stored language filter.
                        viewModel.sortVocabularies(listOriginal, sortByAll, sort)
                        sortByASC = sort
                        Tracker.trackEvent("EverSCAN", "vocab_list", "sort", sort.value)
                    }
                })
                popup.showAsDropDown(findViewById<LinearLayout>(R.id.llSort))

            }
        }
    }

    @Keep
    @RxBusSubscribe
    fun syncCompleteRefresh(syncEvent: SyncEvent) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - VocabularyActivity syncResult ${syncEvent.syncResult}")
        }
        // Only a completed data sync starts the vocabulary sync and shows the dialog again; every
        // other result is only logged.
        when (syncEvent.syncResult) {
            ResultType.SYNC_DATA_COMPLETED -> {
                VocabularySyncService.startSync()
                betterShowDialog(828)
            }
            else -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "do nothing")
                }
            }
        }
    }

    @Keep
    @RxBusSubscribe
    fun syncCompleteRefresh(syncCompleteEvent: VocabularySyncEvent) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - syncCompleteRefresh")
        }
        betterRemoveDialog(828)

        val model = viewModel
        // Reload the stored vocabulary, falling back to an empty list on error
        val observable = Observable.create(VocabularyListSource).onErrorReturnItem(ArrayList())
        // Because load errors were already turned into an empty list, the logging handler catches
        // only failures raised in the success lambda, such as the cast; the set value restarts the
        // observer chain from onCreate.
        observable.subscribe({ model.vocabularyList.value = distinctByDictionary(it) as MutableList<VocabularyPro> }, { Logger.log(4, null, it, null) })
    }

    override fun onDestroy() {
        // Unregistered before super so no bus event reaches the activity while it is being torn
        // down.
        RxBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** The unsorted list: stored, then sorted by the current choice (null or empty clears the list). */
    private fun onListOriginalChanged(list: MutableList<VocabularyPro>?) {
        this.listOriginal = list
        // A null or empty list empties the adapter without asking for a sort; listOriginal is
        // still set first, so later sort picks see the empty list, and emptyText keeps whatever
        // was set before.
        if (list.isNullOrEmpty()) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - VocabularyActivity listOriginal isNullOrEmpty")
            }
            adapter.items = ArrayList()
            adapter.notifyDataSetChanged()
            return
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - VocabularyActivity listOriginal changed ")
        }
        // The sorted result comes back through sortedVocabularyList to onListsChanged, not as a
        // return value.
        viewModel.sortVocabularies(list, sortByAll, sortByASC)
    }

    companion object {
        /** The sorted list, as the sortedVocabularyList observer takes it: the adapter shows it, or the empty text. */
        @JvmStatic
        fun onListsChanged(activity: VocabularyActivity, lists: List<*>?) = with(activity) {
            // For example, with sortByAll ZH and nothing to show, emptyText becomes
            // vocabulary_empty_of_class, while with ALL it becomes vocabulary_empty; the when has
            // no else, so any other value leaves the text unchanged.
            if (lists.isNullOrEmpty()) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - VocabularyActivity lists isNullOrEmpty")
                }
                when (sortByAll) {
                    ALL -> {
                        adapter.emptyText = getString(R.string.vocabulary_empty)
                    }
                    ZH, EN -> {
                        adapter.emptyText = getString(R.string.vocabulary_empty_of_class)
                    }
                }
                adapter.items = ArrayList()
                adapter.notifyDataSetChanged()
                return@with
            }
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - VocabularyActivity lists changed ")
            }
            // The cast assumes the emitted list is a MutableList.
            adapter.items = lists as MutableList<Any>
            adapter.notifyDataSetChanged()
        }

        /** The unsorted list, as the vocabularyList observer takes it. */
        @JvmStatic
        fun onListOriginalChanged(activity: VocabularyActivity, list: MutableList<VocabularyPro>?) =
            activity.onListOriginalChanged(list)
    }
}

/*
 * Shows a list of senders, with a footer that holds notes, notebooks and view-all buttons.
 * onCreate injects the view-model factory and scheduler, so it must run before the view model is
 * first read. onViewCreated builds the footer and wires the click handlers. Between onStart and
 * onStop, view-model state refills the list and toggles view-all, and view-all clicks flow into
 * the view model. Picks of notes, notebooks or a sender skip the view model and go straight to the
 * parent fragment's listener.
 */
package com.evernote.messaging.notesoverview.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.messaging.notesoverview.AttachmentSender
import com.evernote.messaging.notesoverview.SharedWithMeAdapter2
import com.evernote.ui.EvernoteFragment
import com.evernote.util.KeyboardUtils
import com.obnevio.R
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import com.jakewharton.rxbinding2.view.clicks
import app.component.ComponentResolver

/** This fragment is responsible for showing filters of shared content
 * (notes and notebooks).
 */
class SharedWithMeFilterFragment : EvernoteFragment() {

    /**
     * Filled in onStart and only cleared, not disposed, in onStop, so the same container takes new
     * subscriptions on the next start.
     */
    private val disposables = CompositeDisposable()

    /**
     * Lazy, cached delegate. The first read gets the view model through the injected factory and
     * attaches an ObservableViewModelInstructor to the lifecycle; later reads return that same
     * instance. A read before injection fails on the uninitialized factory.
     */
    private val viewModel: SharedWithMeFilterViewModel by object : ReadOnlyProperty<Any, SharedWithMeFilterViewModel> {
        private var cachedViewModel : SharedWithMeFilterViewModel? = null

        override fun getValue(thisRef: Any, property: KProperty<*>) : SharedWithMeFilterViewModel {
            val fragment = thisRef as Fragment
            if (cachedViewModel==null) {
                cachedViewModel = ViewModelProviders.of(fragment, factory).get(SharedWithMeFilterViewModel::class.java)
                        .also { fragment.lifecycle.addObserver(ObservableViewModelInstructor(it)) }
            }
            return cachedViewModel!!
        }
    }

    private lateinit var viewAllButton: View

    /**
     * Null until the first state arrives; created once, then refilled in place.
     */
    private var listAdapter: SharedWithMeAdapter2? = null

    /**
     * The parent fragment, set in onViewCreated; picks are reported here.
     */
    private lateinit var listener: OnShareFilterSelectedListener

    /** The interface to be notified when a filter option is selected by the user
     */
    interface OnShareFilterSelectedListener {
        fun onShareFilterSelected(item: ShareFilterItem)
    }

    /** filterType: 1 = notes, 2 = notebooks, 3 = a single sender, 4 = the default filter. */
    data class ShareFilterItem(val filterType: Int, val sender: AttachmentSender?) {
        companion object {
            val DEFAULT = ShareFilterItem(4, null)
        }
    }

    @Inject lateinit var factory: ViewModelProvider.Factory

    @Inject lateinit var mainScheduler: Scheduler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The resolved subcomponent is built around this fragment, and inject fills factory and
        // mainScheduler.
        val builder = ComponentResolver.resolve(this, SubcomponentProvider::class.java)
                .subcomponentBuilder()
        builder.fragment(this)
        builder.build().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.shared_with_me_filter_screen, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // Each emitted state replaces the sender list and shows or hides view-all. observeOn moves
        // this work onto mainScheduler, where the views are touched.
        disposables.add(viewModel.observeState()
                .observeOn(mainScheduler)
                .subscribe {
                    // update shared by list
                    updateSharedByList(it.attachmentSenders)
                    // update the view-all button from the state
                    viewAllButton.setVisibility(if (it.showShowAllButton) View.VISIBLE else View.GONE)
                })

        // Every click becomes a ShowAllClick event, and the view model itself is the subscriber
        // that consumes it.
        disposables.add(viewAllButton.clicks().map(AllFilterSelector).subscribe(viewModel))
    }

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val inflater = LayoutInflater.from(context!!)
        // Inflated with the list as parent only for layout params (attach false), then added as a
        // footer before updateSharedByList sets any adapter.
        val filterTypeContainer = inflater.inflate(R.layout.shared_with_me_filter_types, requireView().findViewById<ListView>(R.id.shared_by_list), false)
        requireView().findViewById<ListView>(R.id.shared_by_list).addFooterView(filterTypeContainer)
        viewAllButton = filterTypeContainer.findViewById<TextView>(R.id.btn_view_all)
        try {
            // The cast fails when the parent does not implement the listener; it is rethrown with
            // a clearer message.
            listener = parentFragment as OnShareFilterSelectedListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Parent Fragment must implement OnShareFilterSelectedListener.")
        }
        requireView().findViewById<ListView>(R.id.shared_by_list).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
                // Any scroll state change hides the keyboard, but only while a hosting activity is
                // present.
                mActivity?.let { KeyboardUtils.hideKeyboard(it, requireView().findViewById<ListView>(R.id.shared_by_list)) }
            }

            override fun onScroll(absListView: AbsListView, i: Int, i1: Int, i2: Int) {}
        })
        // A row tap becomes a type-3 filter for that row's sender. The nullable cast lets a row
        // whose data is null report a null sender.
        requireView().findViewById<ListView>(R.id.shared_by_list).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            listener.onShareFilterSelected(ShareFilterItem(3,
                    requireView().findViewById<ListView>(R.id.shared_by_list).getItemAtPosition(position) as AttachmentSender?))
        }
        // The type buttons report types 1 and 2 with no sender.
        filterTypeContainer.findViewById<LinearLayout>(R.id.btn_notes_filter).setOnClickListener(FilterTypeClickListener(1))
        filterTypeContainer.findViewById<LinearLayout>(R.id.btn_notebooks_filter).setOnClickListener(FilterTypeClickListener(2))
    }

    private fun updateSharedByList(users: List<AttachmentSender>) {
        // Returns early when state arrives while there is no view, such as after the view is
        // destroyed.
        if (view?.findViewById<ListView>(R.id.shared_by_list) == null) return
        val adapter = listAdapter
        // The first call creates and attaches the adapter; later calls swap the items and notify
        // the same adapter.
        if (adapter == null) {
            listAdapter = SharedWithMeAdapter2(context, users)
            view!!.findViewById<ListView>(R.id.shared_by_list).adapter = listAdapter
        } else {
            adapter.setItems(users)
            listAdapter?.notifyDataSetChanged()
        }
    }

    override fun getDialogId(): Int {
        return 5325
    }

    override fun getFragmentName(): String {
        return "SharedWithMeFilterFragment"
    }

    /**
     * The listener reads the listener property at click time, so it needs onViewCreated to have
     * set that property.
     */
    private inner class FilterTypeClickListener (private val mFilterType: Int) : View.OnClickListener {
        override fun onClick(v: View) = listener.onShareFilterSelected(ShareFilterItem(mFilterType, null))
    }

    /**
     * Maps each Unit emitted by clicks() to the single ShowAllClick event object.
     */
    private object AllFilterSelector : (Unit) -> SharedWithMeFilterEvent.ShowAllClick {
        override fun invoke(p1: Unit) : SharedWithMeFilterEvent.ShowAllClick {
            return SharedWithMeFilterEvent.ShowAllClick
        }
    }
}

/*
 * Fragment that shows notebook cover ids in a two-column RecyclerView. onViewCreated builds the
 * adapter from the key_from_home_page argument and the current listener, then loads the
 * key_cover_info list if there is one. showCovers loads later lists the same way. setListener must
 * be called before the view is created, because the adapter is given the listener only once.
 */
package com.obnevio.ralverix.notebook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.messaging.notesoverview.CallbackConsumer
import com.evernote.task.ui.presenter.SwitchObservableOnSubscribe
import com.evernote.ui.EvernoteFragment
import com.obnevio.R
import com.obnevio.ralverix.view.adapter.RalveRixCoverListAdapter
import java.util.ArrayList

class RalveRixCoverListFragment : EvernoteFragment() {

    companion object {
        const val DEFAULT_ID = 0
    }

    private var adapter : RalveRixCoverListAdapter? = null
    private var listener : RalveRixCoverListAdapter.CoverActionListener? = null

    private fun fetchCovers(list: ArrayList<Int>) {
        // Wrapping ObservableCreate in RxJavaPlugins.onAssembly is what Observable.create does.
        // The work runs on the io scheduler, and the result is delivered on the main thread.
        // Errors go to ON_ERROR_MISSING, which reports them through RxJavaPlugins.onError.
        io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.observable.ObservableCreate<Any>(SwitchObservableOnSubscribe(list, 1)))
            .observeOn(
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
            )
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(
                CallbackConsumer({ covers: Any? ->
                    @Suppress("UNCHECKED_CAST") adapter?.setCovers(covers as ArrayList<Int>?)
                }, 8), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    fun showCovers(list: ArrayList<Int>) {
        fetchCovers(list)
    }

    fun setListener(listener: RalveRixCoverListAdapter.CoverActionListener?) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_ralverix_cover_list, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getDialogId(): Int = DEFAULT_ID

    override fun getFragmentName(): String = "RalveRixCoverListFragment"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val isFromHomePageFeatured = arguments?.getBoolean("key_from_home_page", false) ?: false
        adapter = RalveRixCoverListAdapter(
            isFromHomePageFeatured, listener
        )
        // Two columns. In home page featured mode a footer position spans both columns, and every
        // other item takes one.
        val gridLayoutManager = GridLayoutManager(context, 2)
        if (isFromHomePageFeatured) {
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter?.isFooterPosition(position) == true) gridLayoutManager.spanCount else 1
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rcv_cover).run {
            layoutManager = gridLayoutManager
            // Inside run, adapter refers to the RecyclerView's own property, so the fragment's
            // adapter needs the qualified this.
            adapter = this@RalveRixCoverListFragment.adapter
        }

        // Without a key_cover_info list, nothing loads until showCovers is called.
        arguments?.getIntegerArrayList("key_cover_info")?.run {
            fetchCovers(this)
        }
    }
}

/*
 * Shows a vertical list of translated text segments from an activity-scoped
 * TranslateContentViewModel, with a status footer in the last row, and keeps the list in step with
 * playback. onCreate fetches the view model; onViewCreated builds the adapter, feeds it from the
 * view model's LiveData and registers with the RxBus, which onDestroyView undoes. Progress from
 * intLiveData flags every segment whose time range covers it as playing, rebinds all rows and
 * scrolls to the last match. timestampLiveData sends an EventMark payload to each row whose range
 * holds the time. Calling getAdapter before onViewCreated fails because the adapter is lateinit.
 */
package com.obnevio.everscan.ui.translate

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.audio.TimeFormat
import com.obnevio.R
import com.obnevio.everscan.CenterLayoutManager
import com.obnevio.everscan.ui.SimpleEvernoteFragment
import logging3.Timber as AppLogger

class CalraZoProTranslateListFragment : SimpleEvernoteFragment() {

    /**
     * Set only when the inflated layout has a tags list; otherwise it stays null.
     */
    var tagsAdapter: TranslateTagsAdapter? = null
    private lateinit var viewModel: TranslateContentViewModel
    private lateinit var adapter: EvrPinProTranslateListAdapter

    companion object {
        const val DEFAULT_POSITION = 0
    }

    /**
     * Throws UninitializedPropertyAccessException if called before onViewCreated has assigned the
     * adapter.
     */
    fun getAdapter(): EvrPinProTranslateListAdapter {
        return adapter
    }

    fun getViewModel(): TranslateContentViewModel {
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so any other caller using the same activity gets this same view
        // model instance and its LiveData.
        viewModel = ViewModelProviders.of(requireActivity()).get(TranslateContentViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_translate_content, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with com.obnevio.rxbus.RxBus.getDefault().register(this) in onViewCreated, so both run once per view.
        com.obnevio.rxbus.RxBus.getDefault().unregister(this)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        com.obnevio.rxbus.RxBus.getDefault().register(this)
        val layoutManager = CenterLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
        adapter = EvrPinProTranslateListAdapter()
        requireView().findViewById<RecyclerView>(R.id.list).adapter = getAdapter()
        val tags = requireView().findViewById<RecyclerView>(R.id.tags)
        if (tags != null) {
            tags.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            tagsAdapter = TranslateTagsAdapter()
            tags.adapter = tagsAdapter
        }
        // requireArguments throws if the fragment was created without a Bundle; footerTextLiveData
        // may overwrite this starting text later.
        val showFooter = requireArguments().getString("show_footer_view")
        if (showFooter.isNullOrEmpty()) {
            //不显示底部状态
            getAdapter().setFooterText("")
        } else {
            getAdapter().setFooterText(showFooter)
        }

        // The observers below are bound to viewLifecycleOwner, so they are dropped when the view
        // is destroyed and added again for the next view.
        getViewModel().start()
        getViewModel().translateTextsLiveData.observe(viewLifecycleOwner, Observer {
            getAdapter().setItems(it)
        })

        getViewModel().footerTextLiveData.observe(viewLifecycleOwner, Observer {
            getAdapter().setFooterText(it)
        })
        requireView().findViewById<RecyclerView>(R.id.list).smoothScrollToPosition(DEFAULT_POSITION)
        val translateContent = getViewModel().intLiveData
        translateContent.observe(viewLifecycleOwner, Observer { progress ->
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "[SCAN_PEN] - " + ("\n list scroll page =  " + this))
            }
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "[SCAN_PEN] - " + ("\n list scroll progress =  " + progress))
            }
            // -1 means no segment matched. If several match, all are flagged playing, and the last
            // matching index is the one scrolled to.
            var position: Int = -1
            for (item in getAdapter().getItems().withIndex()) {
                // Times are divided by 1000 and truncated before comparing with progress, e.g.
                // beginTime 5400 and endTime 9000 become 5 and 9.
                val itemToHighlight = (item.value.beginTime / 1000).toInt()
                val itemEndTime = (item.value.endTime / 1000).toInt()
                // Handles segments whose start and end truncate to the same value, where the until
                // range below would be empty: begin 5000 and end 5999 both give 5, so only
                // progress 5 matches here.
                if(progress != null && itemToHighlight == progress && itemEndTime == progress) {
                    item.value.playing = true
                    position = item.index
                    if (AppLogger.isLoggable(Log.INFO, null)) {
                        AppLogger.log(Log.INFO, null, null, "[SCAN_PEN] - " + ("\n list scroll case : " + TimeFormat.WITH_HOURS.getTimeString((item.value.beginTime / 1000).toInt()) + " - " + TimeFormat.WITH_HOURS.getTimeString((item.value.endTime / 1000).toInt())))
                    }
                } else if(progress in itemToHighlight until itemEndTime) {
                    item.value.playing = true
                    position = item.index
                    if (AppLogger.isLoggable(Log.INFO, null)) {
                        AppLogger.log(Log.INFO, null, null, "[SCAN_PEN] - " + ("\n list scroll case : " + TimeFormat.WITH_HOURS.getTimeString((item.value.beginTime / 1000).toInt()) + " - " + TimeFormat.WITH_HOURS.getTimeString((item.value.endTime / 1000).toInt())))
                    }
                } else {
                    item.value.playing = false
                }
            }
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "[SCAN_PEN] - " + ("\n list scroll position =  " + position))
            }
            // Full rebind so every row redraws its playing colours; marked rows keep their
            // highlight because the adapter checks item.mark on each bind.
            getAdapter().notifyDataSetChanged()
            if(position != -1) {
                requireView().findViewById<RecyclerView>(R.id.list).smoothScrollToPosition(position)
            }
        })

        val eventMark = getViewModel().timestampLiveData
        // Unlike progress, the time is compared with the raw beginTime and endTime, half-open, and
        // only matching rows get a partial update carrying the EventMark payload.
        eventMark.observe(viewLifecycleOwner, Observer { time ->
            getAdapter().getItems().forEachIndexed { index, translateText ->
                if (time >= translateText.beginTime && time < translateText.endTime) {
                    getAdapter().notifyItemChanged(index, EventMark(time))
                }
            }
        })
    }
}

/*
 * Shows translated text segments from a view model shared with the activity, and keeps the list in
 * step with playback. onViewCreated wires the lists and observers. New texts replace the adapter
 * data and scroll to the last row. Progress in whole seconds marks the playing segments and
 * scrolls to one of them. Progress in milliseconds sends an EventMark payload to each matching
 * row. scrollToItem turns a row's screen position into a scroll distance for the enclosing nested
 * scroll view.
 */
package com.obnevio.everheadset.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.audio.TimeFormat
import com.evernote.ui.long_image.watermark.ObserverDispatcher
import com.obnevio.R
import com.obnevio.discoveryinxiang.ForwardingObserver2
import com.obnevio.everscan.CenterLayoutManager
import com.obnevio.everscan.ui.SimpleEvernoteFragment
import com.obnevio.everscan.ui.translate.EventMark
import com.obnevio.everscan.ui.translate.TranslateContentViewModel
import com.obnevio.everscan.ui.translate.TranslateListAdapter
import com.obnevio.everscan.ui.translate.TranslateTagsAdapter
import com.obnevio.library.bean.TranslateText
import com.obnevio.rxbus.RxBus as MessageBus
import kotlinx.android.synthetic.main.fragment_translate_content.*
import logging3.Timber as Logger
import marker.pen.RalveRixType

class SoldeLioTranslateListFragment : SimpleEvernoteFragment() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    private var nestedScrollTop: Int = 0
    lateinit var tagsAdapter: TranslateTagsAdapter

    lateinit var adapter: TranslateListAdapter
    lateinit var viewModel: TranslateContentViewModel


    /**
     * Scrolls nested_scroll_view so that the row at index reaches its top. It returns quietly when
     * the row has no view yet, for example before layout.
     */
    internal fun scrollToItem(index: Int) {
        try {
            val layoutManager = list.layoutManager ?: return
            val itemView = layoutManager.findViewByPosition(index) ?: return

            //获取itemView 在屏幕的位置
            val locInWindow = IntArray(2)
            itemView.getLocationOnScreen(locInWindow)
            //获取scrollView顶部在屏幕的位置
            //获取 item View 距离scrollView顶部的位置
            if (nestedScrollTop == 0) {
                val nestLoc = IntArray(2)
                nested_scroll_view.getLocationOnScreen(nestLoc)
                nestedScrollTop = nestLoc[1]
            }
            // Example: a row at y 900 on screen under a scroll view whose top is at 200 gives a
            // distance of 700 pixels; a row above the top gives a negative value and scrolls back
            // up.
            val scrollDis = locInWindow[1] - nestedScrollTop

            //让scrollView滑动距离
            nested_scroll_view.fling(scrollDis)
            nested_scroll_view.smoothScrollBy(0, scrollDis)
        } catch (e: Throwable) {
            // scrolling is best effort, failures are ignored
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so other fragments of the same activity get the same view model
        // and the same live data.
        viewModel = ViewModelProviders.of(requireActivity()).get(TranslateContentViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_translate_content, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        MessageBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MessageBus.getDefault().register(this)

        val layoutManager = CenterLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        list.layoutManager = layoutManager
        adapter = TranslateListAdapter(RalveRixType.SoldeLio)
        list.adapter = adapter

        // The synthetic tags view is nullable, so the horizontal tag list is set up only when the
        // layout has it.
        tags?.apply {
            this.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            tagsAdapter = TranslateTagsAdapter()
            adapter = tagsAdapter
        }

        val footer = requireArguments().getString("show_footer_view")
        if (footer.isNullOrEmpty()) {
            adapter.setFooter("")
        } else {
            adapter.setFooter(footer)
        }
        viewModel.translateTextsLiveData.observe(viewLifecycleOwner, Observer<List<TranslateText>> { translateTexts ->
            adapter.setData(translateTexts)
            // A new text list scrolls to its last row; an empty list leaves the scroll position as
            // it is.
            if (adapter.itemCount > 0) {
                scrollToItem(adapter.itemCount - 1)
            }
        })
        viewModel.stringListLiveData.observe(viewLifecycleOwner, ObserverDispatcher(this, 3))
        scrollToItem(DEFAULT_INDEX)

        viewModel.intLiveData.observe(viewLifecycleOwner, Observer<Int> { progressSecond ->

            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - \n list scroll page =  ${this@SoldeLioTranslateListFragment}")
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - \n list scroll progress =  $progressSecond")
            }
            // -1 means no segment covers the current second, and then no scroll is made.
            var scrollToPosition = -1
            adapter.getData().forEachIndexed { index, translate ->
                val beginSecond = (translate.beginTime / 1000).toInt()
                val endSecond = (translate.endTime / 1000).toInt()
                // The equality case catches segments that start and end in the same second, where
                // the until range is empty: 5200 to 5900 gives 5 and 5, so progress 5 still
                // matches.
                if (progressSecond == beginSecond && progressSecond == endSecond ||
                        progressSecond in beginSecond until endSecond) {
                    translate.playing = true
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "[SCAN_PEN] - \n list scroll case : " +
                                TimeFormat.WITH_HOURS.getTimeString((translate.beginTime / 1000).toInt()) +
                                " - " +
                                TimeFormat.WITH_HOURS.getTimeString((translate.endTime / 1000).toInt()))
                    }
                    // With several matches the last one wins, since each later index overwrites
                    // this value.
                    scrollToPosition = index
                } else {
                    translate.playing = false
                }
            }

            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - \n list scroll position =  $scrollToPosition")
            }
            // Every row is redrawn because the playing flag may have changed on any of them.
            adapter.notifyDataSetChanged()
            if (scrollToPosition != -1) {
                scrollToItem(scrollToPosition)
            }
        })

        // Unlike the seconds observer, this one touches only the rows whose [beginTime, endTime)
        // range holds the millisecond value. It hands that value to the adapter as an EventMark
        // payload.
        viewModel.timestampLiveData.observe(viewLifecycleOwner, Observer<Long> { progressMS ->
            adapter.getData().forEachIndexed { index, translate ->
                if (progressMS in translate.beginTime until translate.endTime) {
                    adapter.notifyItemChanged(index, EventMark(progressMS))
                }
            }
        })
        viewModel.tidyupTextLiveData.observe(viewLifecycleOwner, ForwardingObserver2(this, 1))


    }
}

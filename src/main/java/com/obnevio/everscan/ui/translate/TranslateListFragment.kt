/*
 * Shows segments in a vertical list inside a NestedScrollView, plus a horizontal tag strip, all
 * fed by a TranslateContentViewModel shared at activity scope. onViewCreated wires both adapters
 * and then observes the ViewModel. New segment lists go to the adapter. Progress in seconds flags
 * the playing segment and scrolls to it. Millisecond timestamps mark matching rows through
 * EventMark payloads. String lists become tags. The RxBus registration made there is undone in
 * onDestroyView.
 */
package com.obnevio.everscan.ui.translate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.audio.TimeFormat
import com.obnevio.R
import com.obnevio.calrazo.audio.AudioRecorder
import com.obnevio.calrazo.ui.CalraZoCoreActivity
import com.obnevio.everscan.CenterLayoutManager
import com.obnevio.everscan.ui.SimpleEvernoteFragment
import com.obnevio.everscan.ui.transcription.TranscriptionRealTimeActivity
import com.obnevio.library.bean.TranslateText
import com.obnevio.everhub.ObserverDispatcher
import marker.pen.RalveRixType
import logging3.Timber as b_2

class TranslateListFragment : SimpleEvernoteFragment() {

    /**
     * Screen y of the NestedScrollView's top, read on the first scroll that finds its row and then
     * reused; 0 means it has not been read yet.
     */
    private var scrollOffset = 0
    lateinit var adapter: TranslateListAdapter
    lateinit var viewModel: TranslateContentViewModel
    lateinit var tagsAdapter: TranslateTagsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity scope means every fragment of this activity that asks for this class gets the
        // same instance and the same LiveData.
        viewModel = ViewModelProviders.of(requireActivity()).get(TranslateContentViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_translate_content, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the com.obnevio.rxbus.RxBus.getDefault().register(this) call in onViewCreated, once per view lifetime.
        com.obnevio.rxbus.RxBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        com.obnevio.rxbus.RxBus.getDefault().register(this)

        // 创建 CenterLayoutManager 对象，纵向排列
        val layoutManager = CenterLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        // 设置 RecyclerView 的布局管理器和适配器
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
        // Picks the last RalveRixType whose type equals the material_source argument. With no
        // arguments nothing matches, so UN_KNOWN is used. A missing key reads as 0.
        val materialSource = RalveRixType.values().lastOrNull { arguments?.getInt("material_source") == it.type }
            ?: RalveRixType.UN_KNOWN

        adapter = TranslateListAdapter(materialSource)
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter

        // Inside apply, adapter means the RecyclerView's property, so the tag list gets
        // tagsAdapter and the fragment's adapter field is unchanged.
        requireView().findViewById<RecyclerView>(R.id.tags)?.apply {
            this.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            tagsAdapter = TranslateTagsAdapter()
            adapter = tagsAdapter
        }

        // requireArguments throws when the fragment has no arguments. A null or empty value
        // becomes an empty footer, which the adapter hides.
        val showFooterStr = requireArguments().getString("show_footer_view")
        if (showFooterStr.isNullOrEmpty()) {
            adapter.setFooter("")
        } else {
            adapter.setFooter(showFooterStr)
        }

        viewModel.tidyupTextLiveData.observe(viewLifecycleOwner, ObserverDispatcher(this, 3))
        viewModel.translateTextsLiveData.observe(viewLifecycleOwner, Observer { onTranslateListChanged(this, it) })

        scrollToItem(INITIAL_POSITION) // 首先滑动到开头
        // 进度
        viewModel.intLiveData.observe(viewLifecycleOwner, Observer {
            if (b_2.isLoggable(4, null)) {
                b_2.log(4, null, null, "[SCAN_PEN] - \n list scroll page =  $this")
            }
            if (b_2.isLoggable(4, null)) {
                b_2.log(4, null, null, "[SCAN_PEN] - \n list scroll progress =  $it")
            }

            // Progress is in whole seconds and is compared with segment times truncated to
            // seconds. A segment whose start and end fall in the same second plays only at that
            // second. Otherwise the start is inclusive and the end exclusive: 3000–8500 ms plays
            // for progress 3 to 7. If several segments match, position ends at the last one.
            var position = -1
            adapter.getData().forEachIndexed { index, translateText ->
                val startTime = (translateText.beginTime / 1000).toInt()
                val endTime = (translateText.endTime / 1000).toInt()


                if (startTime == it && endTime == it) { // 该段文字的起止时间都等于当前进度
                    translateText.playing = true
                    position = index
                    if (b_2.isLoggable(4, null)) {
                        b_2.log(4, null, null, "[SCAN_PEN] - \n list scroll case : ${TimeFormat.WITH_HOURS.getTimeString((translateText.beginTime / 1000).toInt())} - ${TimeFormat.WITH_HOURS.getTimeString((translateText.endTime / 1000).toInt())}")
                    }
                } else if (it in startTime until endTime) { // 已经进入这段文字
                    translateText.playing = true
                    position = index
                    if (b_2.isLoggable(4, null)) {
                        b_2.log(4, null, null, "[SCAN_PEN] - \n list scroll case : ${TimeFormat.WITH_HOURS.getTimeString((translateText.beginTime / 1000).toInt())} - ${TimeFormat.WITH_HOURS.getTimeString((translateText.endTime / 1000).toInt())}")
                    }
                } else {
                    translateText.playing = false
                }
            }
            if (b_2.isLoggable(4, null)) {
                b_2.log(4, null, null, "[SCAN_PEN] - \n list scroll position =  $position")
            }
            // Redraws every row so the changed playing flags reach the text colors.
            adapter.notifyDataSetChanged()
            if (position != -1) {
                scrollToItem(position)
            }
        })

        // Compared in milliseconds against the raw times, with the start inclusive and the end
        // exclusive. List indices equal adapter positions because the footer comes last.
        viewModel.timestampLiveData.observe(viewLifecycleOwner, Observer {
            adapter.getData().forEachIndexed { index, translateText ->
                if (it >= translateText.beginTime && it < translateText.endTime) {
                    adapter.notifyItemChanged(index, EventMark(it))
                }
            }
        })

        viewModel.stringListLiveData.observe(viewLifecycleOwner, Observer { onThreadChannelDataListChanged(this, it) })
    }

    /**
     * Scrolls the NestedScrollView so the row's top reaches the scroll view's top; a row top at y
     * 900 with scrollOffset 200 gives dy 700. Nothing happens when the row has no laid-out view.
     * runCatching drops any exception, such as one from requireView after the view is gone.
     */
    private fun scrollToItem(position: Int) {
        runCatching {
            val layoutManager = requireView().findViewById<RecyclerView>(R.id.list).layoutManager
            if (layoutManager != null) {
                val targetView = layoutManager.findViewByPosition(position)
                if (targetView != null) {
                    val location = IntArray(2)
                    targetView.getLocationOnScreen(location)
                    // 只在首次时记录列表顶部位置
                    if (scrollOffset == 0) {
                        val listTop = IntArray(2)
                        requireView().findViewById<NestedScrollView>(R.id.nested_scroll_view).getLocationOnScreen(listTop)
                        scrollOffset = listTop[1]
                    }

                    val dy = location[1] - scrollOffset
                    requireView().findViewById<NestedScrollView>(R.id.nested_scroll_view).fling(dy)
                    requireView().findViewById<NestedScrollView>(R.id.nested_scroll_view).smoothScrollBy(0, dy) // 平滑滑动
                }
            }
        }
    }

    private fun onThreadChannelDataListChanged(host: TranslateListFragment, list: List<String>?) {
        val tags = list.orEmpty().filter { it.isNotEmpty() }
        // Empty strings are dropped first. Tags are replaced only when the count changes, so a
        // same-length list leaves the old tags showing. An empty result is passed as null, which
        // gives zero rows.
        if (host.tagsAdapter.itemCount != tags.size) {
            host.tagsAdapter.setTags(tags.takeIf { it.isNotEmpty() })
        }
    }

    private fun onTranslateListChanged(host: TranslateListFragment, list: List<TranslateText>) {
        host.adapter.setData(list)
        // Scrolls to the last row, which is the footer, only during real-time transcription or
        // while AudioRecorder.isCapturing in CalraZoCoreActivity. itemCount always includes the
        // footer.
        if ((host.activity is TranscriptionRealTimeActivity || (host.activity is CalraZoCoreActivity && AudioRecorder.isCapturing)) && host.adapter.itemCount > 0) {
            host.scrollToItem(host.adapter.itemCount - 1)
        }
    }

    companion object {
        const val INITIAL_POSITION = 0

        /** A new list of translated texts, as the fragment's own observer shows it (null changes nothing). */
        @JvmStatic
        fun onLanguageListChanged(fragment: TranslateListFragment, list: List<*>?) {
            // The cast is unchecked, so element types are only checked when items are read as
            // TranslateText.
            @Suppress("UNCHECKED_CAST")
            if (list != null) fragment.onTranslateListChanged(fragment, list as List<TranslateText>)
        }
    }
}

/*
 * Shows the available watermarks in a four-column grid and lets the user select one or open an
 * editor for it. Its data comes from the activity-scoped WatermarkViewModel: list emissions append
 * to the adapter's backing list, and selection emissions record the current watermark and recolor
 * the edit button. A click goes to the view model first, then the fragment refreshes the old and
 * new rows. The edit button pushes EditorWatermarkFragment with the note guid.
 */
package com.evernote.ui.long_image.watermark

import app.sync.SyncUtils as TrackerParams
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.long_image.theme.ThemeViewModel
import com.obnevio.R
import me.drakeet.multitype.MultiTypeAdapter
import common.ThemeIdHelper as AppLogger

class WatermarkSelectorFragment : EvernoteFragment() {

    /**
     * Maps view ids to views of the current hierarchy. getCachedView fills it lazily, and
     * onDestroyView empties it so views from a destroyed hierarchy are never returned.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private val watermarkAdapter = MultiTypeAdapter()
    /**
     * This same list instance is the adapter's items, so appendItems changes what the adapter
     * displays.
     */
    private val items = mutableListOf<Any>()
    private val watermarkViewModel by activityViewModels<WatermarkViewModel>()
    internal val themeViewModel by activityViewModels<ThemeViewModel>()
    /**
     * Reads the note guid from the arguments on first access; a missing value becomes an empty
     * string.
     */
    val guid: String by lazy { requireArguments().getString(ARG_GUID).orEmpty() }

    /**
     * Mirrors the view model's selection and is set only through updateEditColor, so it stays null
     * until the first selection is observed.
     */
    private var selectedWatermark: WatermarkItem? = null

    override fun getFragmentName(): String = WatermarkSelectorFragment::class.simpleName ?: ""

    override fun getDialogId(): Int {
        return 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_watermark, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is activity-scoped and outlives fragment recreation, so groups are loaded
        // only on first creation and not again after a restore.
        if (savedInstanceState == null) {
            watermarkViewModel.loadWatermarkGroups()
        }
        val recyclerView = getCachedView(R.id.recyclerview) as RecyclerView
        recyclerView.apply {
            adapter = watermarkAdapter
            layoutManager = GridLayoutManager(context, 4)
        }
        watermarkAdapter.register(
            WatermarkItem::class.java,
            WatermarkItemBinder(WatermarkClickTracker(this))
        )
        watermarkAdapter.register(
            EmptyWatermark::class.java,
            EmptyWatermarkItemBinder(EmptyWatermarkSelectHandler(this))
        )
        watermarkAdapter.items = items
        (getCachedView(R.id.edit_watermark) as TextView).setOnClickListener { openEditor(this, it) }
        watermarkViewModel.getWatermarkList().observe(
            viewLifecycleOwner, {
                appendItems(it)
            }
        )
        watermarkViewModel.getSelectedWatermark().observe(viewLifecycleOwner, { selectedWatermark ->
            updateEditColor(selectedWatermark)
        })
    }

    fun onWatermarkClicked(watermark: WatermarkItem) {
        // Both indices are taken before selectWatermark so that the previously selected row is
        // still known. If an item is not found, indexOfItem gives 0, and both rows are refreshed
        // even when the view model refuses the selection.
        val selectedWatermarkIndex = indexOfItem(this.selectedWatermark)
        val currentSelectedWatermarkIndex = indexOfItem(watermark)
        watermarkViewModel.selectWatermark(watermark)
        watermarkAdapter.notifyItemChanged(selectedWatermarkIndex)
        watermarkAdapter.notifyItemChanged(currentSelectedWatermarkIndex)
    }

    internal fun updateEditColor(watermarkItem: WatermarkItem) {
        selectedWatermark = watermarkItem
        if (watermarkItem is EmptyWatermark) {
            val textView = (getCachedView(R.id.edit_watermark) as TextView)
            textView.setTextColor(Color.parseColor("#4a00BF66"))
        } else {
            val textView = (getCachedView(R.id.edit_watermark) as TextView)
            textView.setTextColor(resources.getColor(R.color.yxcommon_day_00bf66))
        }
    }

    /**
     * Compares by equality against the adapter's current items and falls back to 0 when nothing
     * matches.
     */
    private fun indexOfItem(selectedWatermark: WatermarkItem?): Int {
        watermarkAdapter.items.forEachIndexed { index, any ->
            if (any == selectedWatermark) {
                return index
            }
        }
        return 0
    }

    /**
     * Each emission is added after the existing items rather than replacing them, and then the
     * whole adapter is refreshed.
     */
    internal fun appendItems(it: List<WatermarkItem>) {
        items.addAll(it)
        watermarkAdapter.notifyDataSetChanged()
    }

    val themeViewModelRO: ThemeViewModel
        get() = themeViewModel

    /**
     * Returns null while the fragment has no view or the id is absent, and only views that are
     * found get cached.
     */
    fun getCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    override fun onDestroyView() {
        // Detaching the adapter, which lives in a field, drops its tie to the destroyed
        // RecyclerView.
        view?.findViewById<RecyclerView>(R.id.recyclerview)?.adapter = null
        super.onDestroyView()
        viewCache.clear()
    }

    companion object {
        private const val ARG_GUID = "extra_guid"

        /** The edit button's click: opens the watermark editor for the selected watermark. */
        fun openEditor(fragment: WatermarkSelectorFragment, view: View?): Unit = with(fragment) {
            val watermark = selectedWatermark
            // The empty watermark has nothing to edit
            if (watermark != null && watermark !is EmptyWatermark) {
                val themeId = AppLogger.getThemeId(themeViewModel.selectedTheme.value).toString()
                val watermarkId = AppLogger.getWatermarkId(selectedWatermark).toString()
                val params = HashMap<String, String>()
                params["theme_id"] = themeId
                params["watermark_id"] = watermarkId
                params["note_id"] = guid
                TrackerParams.putUserId(params, "user_id")
                Tracker.trackEvent("sharing_convert_picture", "watermark_edit", "", null, params)
                // The editor is added on top of R.id.root rather than replacing this screen, and
                // the back-stack entry lets a pop return here.
                parentFragmentManager.beginTransaction()
                    .add(
                        R.id.root, EditorWatermarkFragment().apply {
                            arguments = bundleOf(ARG_GUID to guid)
                        },
                        EditorWatermarkFragment::class.java.simpleName
                    )
                    .addToBackStack(EditorWatermarkFragment::class.java.simpleName)
                    .commit()
            }
        }
    }
}

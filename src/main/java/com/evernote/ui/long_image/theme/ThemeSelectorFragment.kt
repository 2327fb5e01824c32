/*
 * Shows a grid of themes and a horizontal row of theme groups, and sends selections to the
 * activity-scoped ThemeViewModel. Data flows one way. The ViewModel's LiveData fills the local
 * themes list and the group adapter, taps call selectTheme, and the selectedTheme observer copies
 * the result back into a field. Every change refreshes the whole grid with notifyDataSetChanged.
 */
package com.evernote.ui.long_image.theme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.long_image.watermark.WatermarkViewModel
import com.obnevio.R
import com.obnevio.material.vip.common.bean.LargeImageTheme
import com.obnevio.material.vip.common.bean.MaterialVip
import app.vip.group.GroupSelection
import me.drakeet.multitype.MultiTypeAdapter

class ThemeSelectorFragment : EvernoteFragment() {

    internal val themeViewModel: ThemeViewModel by activityViewModels()
    private val watermarkViewModel: WatermarkViewModel by activityViewModels()
    /**
     * Read on first access. If the "extra_guid" argument is missing, that access throws
     * IllegalArgumentException.
     */
    private val guid by lazy {
        requireArguments().getString("extra_guid")
            ?: throw IllegalArgumentException("guid is null")
    }
    private val themeAdapter = MultiTypeAdapter()
    private val tagAdapter = MultiTypeAdapter()

    private var selectedTheme: ThemeData? = null
    /**
     * This same list object is given to themeAdapter as its items, so the observer and setThemes
     * change the adapter's data in place.
     */
    private val themes = ArrayList<Any>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_theme, container, false)
    }

    override fun onDestroyView() {
        // Both adapters are detached when the view goes away, because the adapters live on with
        // the fragment while the RecyclerViews do not.
        view?.findViewById<RecyclerView>(R.id.theme_selector_view)?.adapter = null
        view?.findViewById<RecyclerView>(R.id.theme_tag_list)?.adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 清除已选主题
        requireView().findViewById<ImageView>(R.id.clear_theme_btn).setOnClickListener {
            // The cleared state is a new EmptyThemeItem over a MaterialVip with id 0 and not
            // selected, passed to the ViewModel like any other theme.
            val emptyTheme = EmptyThemeItem(
                MaterialVip<LargeImageTheme>().apply { id = 0 },
                false
            )
            val previousTheme = selectedTheme
            val currPosition = indexOfTheme(previousTheme)
            val newPosition = indexOfTheme(emptyTheme)
            themeViewModel.selectTheme(emptyTheme)
            themeAdapter.notifyDataSetChanged()
        }
        val themeList = requireView().findViewById<RecyclerView>(R.id.theme_selector_view)
        themeList.adapter = themeAdapter
        themeList.layoutManager = GridLayoutManager(themeList.context, 4)
        // 给RecyclerView加上各个主题类型的Binder
        themeAdapter.register(ThemeData::class.java, ThemeItemBinder { theme, _ -> onThemeSelected(theme) })
        themeAdapter.register(EmptyThemeItem::class.java, EmptyThemeItemBinder { onThemeSelected(it) })
        // Registration happens before items are set, so every type in the list already has a
        // binder when the adapter first binds.
        themeAdapter.items = themes

        val tagList = requireView().findViewById<RecyclerView>(R.id.theme_tag_list)
        tagList.adapter = tagAdapter
        tagList.layoutManager = LinearLayoutManager(tagList.context, LinearLayoutManager.HORIZONTAL, false)
        tagAdapter.register(GroupSelection::class.java, ThemeTagItemBinder(ThemeSelectorGroupHandler(this)))

        // 监听主题列表
        themeViewModel.themeList.observe(viewLifecycleOwner) { themeList ->
            themes.clear()
            themes.addAll(themeList)
            themeAdapter.notifyDataSetChanged()
        }

        // 监听选中的主题变换
        themeViewModel.selectedTheme.observe(viewLifecycleOwner) { theme ->
            selectedTheme = theme
        }

        // 监听主题分组列表
        themeViewModel.groupList.observe(viewLifecycleOwner) { groupList ->
            tagAdapter.apply {
                // A null group list returns from the observer and leaves the previous tags on
                // screen.
                this.items = groupList ?: return@observe
                notifyDataSetChanged()
            }
        }
        // Groups are requested only on first creation. After recreation the activity-scoped
        // ViewModel's LiveData replays its last value instead.
        if (savedInstanceState == null) {
            themeViewModel.loadGroups()
        }
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun getFragmentName(): String {
        return ThemeSelectorFragment::class.simpleName ?: ""
    }

    /**
     * The grid is fully refreshed after selection because the tapped item and the one that was
     * selected before both need new overlays.
     */
    internal fun onThemeSelected(theme: ThemeData) {
        val currPosition = indexOfTheme(selectedTheme)
        val newPosition = indexOfTheme(theme)
        themeViewModel.selectTheme(theme)
        themeAdapter.notifyDataSetChanged()
    }

    /**
     * Matching uses ==, the first equal item wins, and 0 is returned when nothing matches. So a
     * missing theme, such as a new EmptyThemeItem, looks the same as position 0.
     */
    private fun indexOfTheme(theme: ThemeData?): Int {
        themeAdapter.items.forEachIndexed { index, item ->
            if (item == theme) {
                return index
            }
        }
        return 0
    }

    companion object {
        /** What the theme list observer does, for FragmentLiveDataObserver(fragment, 0). */
        @JvmStatic
        fun setThemes(fragment: ThemeSelectorFragment, themeList: List<ThemeData>) {
            fragment.themes.clear()
            fragment.themes.addAll(themeList)
            fragment.themeAdapter.notifyDataSetChanged()
        }
    }
}

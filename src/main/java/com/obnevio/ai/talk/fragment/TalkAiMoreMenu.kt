/*
 * Builds and shows a modal popup menu of four entries anchored to a given view. showMoreMenu wires
 * a MoreMenuAdapter over MENU_ITEMS to a MenuItemClickListener. The adapter reports each entry's
 * resource id as its item id, and the listener passes that id to the click lambda and then
 * dismisses the popup. The lambda matches the id against menu resource ids to call activity
 * actions such as refreshing data, loading history or opening the plugin selector. It also records
 * a tracking event for several of those entries.
 */
package com.obnevio.ai.talk.fragment

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.obnevio.R
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.chat.databinding.TalkaiItemMoreMenuBinding
import com.obnevio.ai.talk.TalkAIActivity
import com.obnevio.jalnolix.ui.JalnoLixActivity
import logging3.Timber as DebugLogger
import app.ai.AiTextHelper

// 更多菜单管理类（单例模式）
object TalkAiMoreMenu {
    // 菜单项定义
    private val MENU_ITEMS = arrayListOf(
        Pair(R.id.menu_plugin, R.string.talkai_menu_plugin_note),
        Pair(R.id.menu_generate_note, R.string.talkai_menu_generate_note),
        Pair(R.id.menu_clear_all, R.string.talkai_menu_clear_all),
        Pair(R.id.menu_use_help, R.string.talkai_menu_use_help),
    )

    fun showMoreMenu(talkActivity: TalkAIActivity, anchorView: View) {
        // Receives the hosting activity and the clicked item's resource id; an id with no matching
        // branch does nothing.
        val onItemClickListener: (AppCompatActivity, Int) -> Unit = { activity, itemId ->
            when (itemId) {
                R.id.menu_generate_note -> {
                    talkActivity.refreshData()
                    // Tracked after the action runs, so an action that throws skips the event.
                    AppInitHelper.trackerService.trackEvent(
                        "yx_ai_assistant",
                        "Upper_right_setting",
                        "all_insert"
                    )
                    DebugLogger.d { "trackEvent: Upper_right_setting, all_insert" }
                }

                R.id.menu_clear_all -> {
                    talkActivity.loadHistory()
                    AppInitHelper.trackerService.trackEvent(
                        "yx_ai_assistant",
                        "Upper_right_setting",
                        "clean"
                    )
                    DebugLogger.d { "trackEvent: Upper_right_setting, clean" }
                }

                // Differs from the next branch only in the integer passed to
                // JalnoLixActivity.start.
                R.id.menu_recommendation -> {
                    // 导航服务未初始化时抛出异常
                    AppInitHelper.navigationService
                    JalnoLixActivity.start(
                        activity,
                        1,
                        activity.supportFragmentManager
                    )
                }

                R.id.menu_bidi_link -> {
                    // 导航服务未初始化时抛出异常
                    AppInitHelper.navigationService
                    JalnoLixActivity.start(
                        activity,
                        2,
                        activity.supportFragmentManager
                    )
                }

                R.id.menu_use_help -> {
                    // 导航服务未初始化时抛出异常
                    AppInitHelper.navigationService
                    // Opens the help page through AiFeatureGate with the clicked activity as
                    // context.
                    AiFeatureGate.openAiUrl(
                        activity,
                        "https://www.notes.example/l/yaQ"
                    )
                    AppInitHelper.trackerService.trackEvent(
                        "yx_ai_assistant",
                        "Upper_right_setting",
                        "help"
                    )
                    DebugLogger.d { "trackEvent: Upper_right_setting, help" }
                }
                R.id.menu_plugin ->{
                    talkActivity.openPluginSelector()
                    AppInitHelper.trackerService.trackEvent(
                        "yx_ai_assistant",
                        "click_plugin",
                        "open_selectplugin"
                    )
                    DebugLogger.d { "trackEvent: click_plugin, open_selectplugin" }
                }
            }
        }

        // Creates a new popup on every call; nothing from earlier calls is kept.
        ListPopupWindow(talkActivity).apply {
            // The width is 160 as converted by AiTextHelper.dpToPx, and the height wraps the rows.
            width = AiTextHelper.dpToPx(talkActivity, 160)
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(
                ContextCompat.getDrawable(
                    talkActivity,
                    R.drawable.talkai_bg_more_menu
                )
            )
            // Right-aligns the drop-down with the anchor.
            setDropDownGravity(Gravity.RIGHT)
            // Modal, so touches outside are consumed and dismiss the popup instead of reaching
            // views behind it.
            isModal = true
            setAdapter(MoreMenuAdapter(talkActivity, MENU_ITEMS))
            // Passes this popup so the listener can dismiss it after each selection.
            setOnItemClickListener(
                MenuItemClickListener(
                    onItemClickListener,
                    talkActivity,
                    this
                )
            )
            anchorView.apply {
                // The anchor must be set before show, because show positions the popup relative to
                // it.
                setAnchorView(this)
                show()
            }
        }
    }

    // 菜单适配器
    class MoreMenuAdapter(
        context: Context,
        private val items: ArrayList<Pair<Int, Int>>,
    ) : BaseAdapter() {
        /**
         * Created once from the adapter's context and reused for every newly inflated row.
         */
        private val inflater = LayoutInflater.from(context)

        override fun getCount() = items.size
        override fun getItem(position: Int) = items[position]
        /**
         * Returns the menu resource id, which MenuItemClickListener forwards as the selected item.
         */
        override fun getItemId(position: Int) = items[position].first.toLong()

        /**
         * Reuses convertView when one is given and reads its holder from the view tag set at first
         * inflation. New rows are inflated without attaching to parent, since the list adds them
         * itself.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: MenuItemViewHolder?
            val view: View
            if (convertView == null) {
                val binding = TalkaiItemMoreMenuBinding.inflate(
                    inflater,
                    parent,
                    false
                )
                view = binding.root
                holder = MenuItemViewHolder(binding)
                view.tag = holder
            } else {
                view = convertView
                // A null tag leaves holder null, so the title and divider updates below are
                // skipped.
                holder = convertView.tag as MenuItemViewHolder?
            }

            // 设置标题
            holder?.binding?.title?.setText(items[position].second)
            // 设置分割线（非最后一项显示）
            holder?.binding?.divider?.visibility =
                if (position == items.size - 1) View.GONE else View.VISIBLE
            // With four items, rows 0 to 2 show a divider and row 3 hides it. The divider is set
            // on every bind because recycled rows keep their old visibility.
            return view
        }

        // ViewHolder模式
        inner class MenuItemViewHolder(val binding: TalkaiItemMoreMenuBinding) {

        }
    }
}
